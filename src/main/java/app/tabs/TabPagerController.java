/*
 * Connects a ViewPager and a TabLayout to a DayTabAdapter. The pager shows each position's top
 * content as a fragment, and tab events are forwarded to that content as a SelectableTab. Call
 * setController and one of the init methods before bind. bind attaches the adapter, links the tabs
 * to the pager, adds the selection listener, decorates the tabs from the adapter, and then moves
 * everything to its selected index.
 */
package app.tabs;

import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;

public class TabPagerController {

    String name;
    private DayTabAdapter controller;
    LayoutInflater inflater;
    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    private void highlightTab(int position) {
        controller.highlightTab(position);
    }

    /**
     * Changes the pager page, and after bind the linked TabLayout follows it.
     */
    public void selectPage(int pos) {
        viewPager.setCurrentItem(pos);
    }

    public void setController(DayTabAdapter controller) {
        this.controller = controller;
    }

    /**
     * Stores the views and builds the pager adapter on the given fragment manager.
     */
    public void init(TabLayout tabs, ViewPager pager, LayoutInflater inflater, FragmentManager fragmentManager) {
        this.tabLayout = tabs;
        this.viewPager = pager;
        this.inflater = inflater;
        this.pagerAdapter = new TabPagerAdapter(fragmentManager);
    }

    /**
     * Takes the inflater and the manager from the fragment, so the fragment must be attached to an
     * activity.
     */
    public void initWithFragment(TabLayout tabs, ViewPager pager, Fragment fragment) {
        this.tabLayout = tabs;
        this.viewPager = pager;
        this.inflater = fragment.getActivity().getLayoutInflater();
        this.pagerAdapter = new TabPagerAdapter(fragment.getFragmentManager());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void bind() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The superclass calls move the pager when a tab is tapped, and the overrides add
        // highlighting and content callbacks. Every top content must implement SelectableTab, or
        // these casts throw.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                highlightTab(tab.getPosition());
                ((SelectableTab)controller.getFragment(tab.getPosition())).onReselected();
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                AppUtils.logTrace("TAB select "+tab.toString());

                highlightTab(tab.getPosition());
                ((SelectableTab)controller.getFragment(tab.getPosition())).onSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ((SelectableTab)controller.getFragment(tab.getPosition())).onUnselected();
            }

        });

        // Runs after setupWithViewPager has created the tabs from the pager adapter, so the custom
        // views and icons land on those tabs.
        controller.bindTabsTo(tabLayout, inflater);
        // The tab strip, the pager and the indicator are all moved to the same stored selection,
        // so they agree at start.
        tabLayout.setScrollPosition(controller.getSelectedIndex(), 0f, true);
        viewPager.setCurrentItem(controller.getSelectedIndex());
        highlightTab(controller.getSelectedIndex());
    }

    /**
     * Reads the count, fragments and titles live from the controller at each call.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return controller.getCount();
        }

        @Override
        public Fragment getItem(int position) {
            return ((Fragment) controller.getFragment(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null titles fall back to an empty string, and TabPage.getLabel already returns an
            // empty string.
            return controller.getTitle(position)!=null ? controller.getTitle(position) : "";
        }
    }
}
