/*
 * Holds the HeadersStore it is constructed with; only package code can construct it.
 */
package rest;

/**
 * Gives read access to the headers of a store.
 */
public class HeaderReader {
    private final HeadersStore store;

    HeaderReader(HeadersStore store) {
        this.store = store;
    }
}
