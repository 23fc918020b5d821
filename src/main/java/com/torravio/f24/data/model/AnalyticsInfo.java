/*
 * Holds the analytics identifier that ApplicationInfo.getAnalyticsId returns.
 */
package com.torravio.f24.data.model;

class AnalyticsInfo {
    String id;
}
