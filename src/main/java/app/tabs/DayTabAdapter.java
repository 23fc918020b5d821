/*
 * Process-wide singleton that keeps an ordered list of TabPage entries and a selected index, and
 * builds or decorates TabLayout tabs from them. Pages are registered through the add and insert
 * methods, and the first one added moves the selection from -1 to 0. addTabsTo, attachTabView or
 * bindTabsTo then inflate and bind each page's view, and TabPagerController reads counts, titles
 * and fragments by position. The selection is shared state written by highlightTab, selectTab and
 * setSelectedIndex, and many methods use it as a list index, so it must point at an existing page.
 * Each page holds a stack of content, and the fragment shown for a position is the top of that
 * stack.
 */
package app.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.AppHolder;
import app.util.AppUtils;

import com.torravio.f24.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class DayTabAdapter {

    private static DayTabAdapter instance;
    /**
     * Holds TabPage entries. Index i is paired with tab i of the TabLayout in bindTabsTo and with
     * page i of the pager.
     */
    private ArrayList tabs = new ArrayList();
    /**
     * Stays -1 until the first page is added, so methods that index the list with it need at least
     * one page first.
     */
    int selectedIndex = -1;
    /**
     * Copy of the selection last set through setSelectedIndex.
     */
    int restoredIndex = 0;
    /**
     * Layout resource used by the default-layout add methods. It stays 0 until setDefaultLayout is
     * called, so call that first.
     */
    int defaultLayout;

    /**
     * Returns the singleton without creating it, so the result is null before the first
     * getInstance.
     */
    public synchronized static DayTabAdapter peekInstance() {
        return instance;
    }

    /**
     * Creates the instance on first use. Synchronized so concurrent callers share one instance.
     */
    public synchronized static DayTabAdapter getInstance() {
        if (instance == null) {
            instance = new DayTabAdapter();
        }
        return instance;
    }

    /**
     * Shows the tabIndicator view only in the tab at pos and hides it in every other tab. Pages
     * without a bound view or without an indicator are skipped. For example, with three tabs and
     * pos 1, tab 1 becomes VISIBLE and tabs 0 and 2 become GONE.
     */
    public void highlightTab(int pos) {
        for (int i=0;i<tabs.size();i++) {
            View tabView = null;
            if (((TabPage)tabs.get(i)).view != null) {
                tabView = ((TabPage)tabs.get(i)).view.findViewById(R.id.tabIndicator);
                if (tabView != null) {
                    if (i == pos) {
                        tabView.setVisibility(View.VISIBLE);
                    } else {
                        tabView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Stored even when pos matches no page, since the loop never checks it.
        selectedIndex = pos;
    }

    public void setDefaultLayout(int layoutResId) {
        defaultLayout = layoutResId;
    }

    /**
     * Changes only the stored selection and touches no view, unlike highlightTab and selectTab.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.restoredIndex = this.selectedIndex;
    }

    /**
     * Replaces a page's string titles and redraws its existing view. A page with no view yet keeps
     * its old titles, because setTitles is skipped too.
     */
    public void setTexts(int tabIndex, String[] titles) {
        TabPage tab;

        tab = (TabPage)tabs.get(tabIndex);
        if (tab.view != null) {
            tab.setTitles(titles);
            tab.bindView(tab.view);
        }
    }

    /**
     * Inflates each page's own layout, binds its titles and icon, and appends it as an unselected
     * custom tab in list order.
     */
    public void addTabsTo(TabLayout tabs, LayoutInflater inflater) {
        TabLayout.Tab tabrow;

        // The list is raw, so this cast assumes every entry is a TabPage.
        for (TabPage tab : (ArrayList<TabPage>)this.tabs) {

            tabrow = tabs.newTab();
            // Inflated without a parent. layoutRes must name a real layout, because 0 fails to
            // inflate here.
            View v = inflater.inflate(tab.layoutRes, null);
            tab.bindView(v);
            tabrow.setCustomView(v);
            tabs.addTab(tabrow, false);
        }
        ((TabPage)this.tabs.get(selectedIndex)).showUnselectedIcon();
    }

    /**
     * Decorates tabs already present in the TabLayout, such as those created by
     * setupWithViewPager, from the page at the same position. It sets the selected icon, then
     * either builds a custom view once from layoutRes or, when there is no layout, shows the first
     * title as plain text. The loop runs over the TabLayout's count, so the page list needs at
     * least that many entries.
     */
    public void bindTabsTo(TabLayout tabLayout, LayoutInflater inflater) {
        TabPage tab;
        int iconId;
        int layoutRes;

        for (int i = 0; i < tabLayout.getTabCount();i++) {
            iconId = ((TabPage)tabs.get(i)).selectedIconRes;

            // Only positive ids set an icon, and 0 means the page has none.
            if (iconId > 0) {
                tabLayout.getTabAt(i).setIcon(iconId);
            }
            tab = ((TabPage)tabs.get(i));

            layoutRes = tab.layoutRes;
            if (layoutRes != 0) {

                // A page that already has a view is left as it is, so repeated binds never replace
                // its custom view.
                if (tab.view == null) {
                    View view = inflater.inflate(layoutRes, null);

                    tab.view = view;

                    // Add single title
                    if (tab.titleResIds != null) {
                        // Title ids fill views named tabText1, tabText2 and so on, looked up by
                        // name in the app's package. For example, two ids go to tabText1 and
                        // tabText2. A layout missing one of those views just skips that title.
                        for (Integer idx=0;idx<tab.titleResIds.length;idx++) {
                            String id = String.valueOf(idx + 1);
                            int resid = view.getResources().getIdentifier("tabText"+id, "id", AppHolder.getInstance().packageInfo.packageName);

                            if (resid > 0) {
                                TextView titleView = (TextView)view.findViewById(resid);
                                if (titleView != null) {
                                    titleView.setText(tab.titleResIds[idx.intValue()]);
                                }
                            }
                        }
                    }

                    // Add multiple titles if set
                    if (tab.titles != null) {
                        // String titles are written after the ids into the same tabText views, so
                        // they win where a page has both.
                        for (Integer idx=0;idx<tab.titles.length;idx++) {
                            String id = String.valueOf(idx + 1);
                            int resid = view.getResources().getIdentifier("tabText"+id, "id", AppHolder.getInstance().packageInfo.packageName);

                            if (resid > 0) {
                                TextView titleView = (TextView)view.findViewById(resid);
                                if (titleView != null) {
                                    titleView.setText(tab.titles[idx.intValue()]);
                                }
                            }
                        }
                    }

                    tabLayout.getTabAt(i).setCustomView(view);
                }
            } else {
                 // Without a custom layout, strings take precedence over resource ids, and only
                 // the first entry is shown.
                 if (tab.titles != null && tab.titles.length > 0) {
                     tabLayout.getTabAt(i).setText(tab.titles[0]);
                 } else if (tab.titleResIds != null && tab.titleResIds.length > 0) {
                     tabLayout.getTabAt(i).setText(tab.titleResIds[0]);
                 }
            }

        }
    }

    /**
     * Appends a page built from one title id, where a title id of 0 or less gives no title. The
     * first page ever added sets the selection to 0.
     */
    public void addTab(TabCallback callback, int titleId, int selectedIconId, int unselectedIconId, int layoutId) {
        TabPage tabPage = new TabPage(callback, titleId, selectedIconId, unselectedIconId, layoutId);

        tabs.add(tabPage);
        AppUtils.logTrace("TABS main: add "+callback+" - lyout "+layoutId);
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    /**
     * Same as addTab, but titles are given as strings.
     */
    public void addTabWithTexts(TabCallback callback, String[] titles, int selectedIconId, int unselectedIconId, int layoutId) {
        TabPage tabPage = new TabPage(callback, titles, selectedIconId, unselectedIconId, layoutId);

        tabs.add(tabPage);
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    /**
     * Inserts at postion and shifts later pages right. The selection is not adjusted, so an insert
     * at or before it changes which page the selection points to.
     */
    public void insertTab(TabCallback callback, int titleId, int selectedIconId, int unselectedIconId, int layoutId, int postion) {
        TabPage tabPage = new TabPage(callback, titleId, selectedIconId, unselectedIconId, layoutId);

        tabs.add(postion, tabPage);
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    /**
     * Pushes content onto the selected page's stack. getFragment returns it for that position
     * until it is popped.
     */
    public void addToSelected(TabCallback callback) {
        TabPage page = (TabPage) tabs.get(selectedIndex);

        page.addContent(callback);
    }

    /**
     * Uses defaultLayout with no icons.
     */
    public void addTabWithDefaultLayout(TabCallback domainsTabFragment, int titleId) {

        addTab(domainsTabFragment, titleId, 0, 0, defaultLayout);
    }

    /**
     * Builds the custom view for one page already in the list and inserts it into the TabLayout at
     * the same position.
     */
    public void attachTabView(TabLayout tabs, LayoutInflater inflater, int position) {
        TabLayout.Tab tabrow;
        TabPage tab = (TabPage)this.tabs.get(position);

        tabrow = tabs.newTab();
        View v = inflater.inflate(tab.layoutRes, null);
        tab.bindView(v);
        tabrow.setCustomView(v);
        tabs.addTab(tabrow, position);

    }

    /**
     * Appends at the end. The layoutId argument becomes the title resource id, and defaultLayout
     * becomes the layout.
     */
    public void addTabAtPosition(TabCallback callback, int layoutId, int selectedIconId, int unselectedIconId) {
        addTab(callback, layoutId, selectedIconId, unselectedIconId, defaultLayout);
    }

    /**
     * Inserts at pos. As in addTabAtPosition, layoutId is used as the title id and defaultLayout
     * as the layout.
     */
    public void insertTabAtPosition(TabCallback callback, int layoutId, int selectedIconId, int unselectedIconId, int pos) {
        insertTab(callback, layoutId, selectedIconId, unselectedIconId, defaultLayout, pos);
    }

    /**
     * A title id of -1 leaves the page without title ids, because TabPage keeps only positive ids.
     */
    public void addTabWithTitle(TabCallback callback, int layoutId) {
        AppUtils.logTrace("TABS: add "+callback+" - lyout "+layoutId);
        addTab(callback, -1, 0, 0, layoutId);
    }

    /**
     * Appends a page with a title id and layout but no icons.
     */
    public void addTabAt(TabCallback callback, int layoutId, int title) {
        addTab(callback, title, 0, 0, layoutId);
    }

    /**
     * Wraps the single string in a one-element array so it follows the string-title path.
     */
    public void addTabWithSingleTitle(TabCallback callback, int layoutId, String title) {
        String[] _titles;
        _titles = new String[1];
        _titles[0] = title;
        addTabWithTexts(callback, _titles, 0, 0, layoutId);
    }

    /**
     * Appends a page with string titles and no icons.
     */
    public void addTabWithTitles(TabCallback callback, int layoutId, String[] titles) {
        AppUtils.logTrace("TABS: add "+callback+" - lyout "+layoutId);
        addTabWithTexts(callback, titles, 0, 0, layoutId);
    }

    public int getCount() {
        return tabs.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the top of the page's content stack, which is the root content until more is pushed.
     */
    public Object getFragment(int pos) {
        return (((TabPage)tabs.get(pos)).getTopContent());
    }

    public TabPage getTab(int position) {
        return (TabPage)tabs.get(position);
    }

    public int getTitleResource(int pos) {
        return (((TabPage)tabs.get(pos)).getTitleRes());
    }

    /**
     * TabPage.getLabel returns an empty string, so every title read here is "".
     */
    public String getTitle(int pos) {
        return (((TabPage)tabs.get(pos)).getLabel());
    }

    public Object getSelectedFragment() {
        return (((TabPage)tabs.get(selectedIndex)).getTopContent());
    }

    /**
     * True when the selected page holds only its root content.
     */
    public boolean isSingleContent() {
        return (((TabPage)tabs.get(selectedIndex)).isSingle());
    }

    /**
     * Destroys and drops the selected page's top content. A page that holds only its root is left
     * unchanged.
     */
    public void popSelected() {
        ((TabPage)tabs.get(selectedIndex)).popContent();
    }

    /**
     * Same as popSelected, but for the page at index.
     */
    public void popAt(int index) {
        ((TabPage)tabs.get(index)).popContent();
    }

    /**
     * Removes the tab only from the TabLayout. The page list is unchanged, so the caller must keep
     * the two in step.
     */
    public void removeTab(TabLayout tabs, int position) {
        tabs.removeTabAt(position);

    }

    /**
     * Updates the icons of the previous and the new selection, then stores index. Both pages need
     * bound views.
     */
    public void selectTab(int index) {
        ((TabPage)tabs.get(selectedIndex)).showSelectedIcon();
        ((TabPage)tabs.get(index)).showUnselectedIcon();
        selectedIndex = index;
    }
}
