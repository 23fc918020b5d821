/*
 * Holds the advertising identifier that ApplicationInfo.getAdId returns.
 */
package com.torravio.f24.data.model;

class AdInfo {
    String id;
}
