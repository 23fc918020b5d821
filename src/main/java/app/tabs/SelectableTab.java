/*
 * Tab content that TabPagerController notifies on select, reselect and unselect, with added title,
 * type and show or hide hooks.
 */
package app.tabs;

public interface SelectableTab extends TabCallback {

    void setTitle(String title);

    void onReselected();

    void onSelected();

    void setTabType(Enum type);

    void onShow();

    void onHide();

    void onUnselected();
}
