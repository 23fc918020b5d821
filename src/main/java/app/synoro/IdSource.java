/*
 * Lists where the user identifier came from, chosen when ConsentData is constructed.
 */
package app.synoro;

public enum IdSource {UNKNOWN, ADVERTISING_ID, CUSTOM_ID}
