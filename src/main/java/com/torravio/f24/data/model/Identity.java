/*
 * Holds a single token string in its one public field.
 */
package com.torravio.f24.data.model;

public class Identity {

    public String token;
}
