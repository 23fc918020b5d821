/*
 * Exposes two R.layout resource IDs as public integer constants.
 */
package ui.resources;

/**
 * Layout resource IDs.
 */
public abstract class LayoutResources {

    public static final int firstLayoutId = R.layout.style_premium_list_header;
    public static final int secondLayoutId = R.layout.style_premium_list_item;

}
