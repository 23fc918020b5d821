/*
 * Defines single-bit filter flags that can be OR'd into one mask, for example FILTER_TODAY |
 * FILTER_FAVORITE = 0x180; no flag uses 0x001.
 */
package com.torravio.f24.data.model;

public class ListFilter {

    public static final int FILTER_POPULAR_COMPS =  0x002;
    public static final int FILTER_SELECTED_COMP =  0x004;
    public static final int FILTER_EVENTS_GOAL =    0x008;
    public static final int FILTER_EVENTS_CARD  =   0x010;
    public static final int FILTER_EVENTS_TIME  =   0x020;
    public static final int FILTER_SEARCH       =   0x040;
    public static final int FILTER_TODAY        =   0x080;
    public static final int FILTER_FAVORITE     =   0x100;
    public static final int FILTER_STARTING_SOON = 0x200;
}
