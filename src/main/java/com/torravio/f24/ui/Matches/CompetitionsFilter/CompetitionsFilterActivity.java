/*
 * Screen holding the two competition-filter tabs, today first and all second, in a ViewPager under
 * a TabLayout, plus toolbar buttons for remove-all, add-all and close. init wires the tabs and
 * links the fragments. The today fragment gets the tab builder so its adapter can retitle the
 * first tab, and the all fragment gets the today fragment so its changes rebuild the today list.
 * Add-all and remove-all clicks are disabled and broadcast to the fragments through notifyClick.
 * Close or back saves the filter and returns a result.
 */
package com.torravio.f24.ui.Matches.CompetitionsFilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torravio.f24.R;
import com.google.android.material.tabs.TabLayout;

import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.tabs.TabPagerController;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;

public class CompetitionsFilterActivity extends FragmentActivity implements View.OnClickListener {

	ViewPager viewPager;

	TabPagerController tabManager;

    DayTabAdapter tabBuilder;

	TabLayout   tabLayout;

    AllCompetitionsFilterFragment allFragment;
    TodayCompetitionsFilterFragment todayFragment;

	public void init() {

		setContentView(R.layout.comps_filter_view);

		// The save spinner starts hidden and is shown only by closeFilter.
		RelativeLayout progress = (RelativeLayout) findViewById(R.id.saveProgress);
		progress.setVisibility(View.GONE);

		tabLayout = (com.google.android.material.tabs.TabLayout) findViewById(R.id.tabs);

		// <--SLIDING TABS setup -->
		viewPager = (ViewPager) findViewById(R.id.pagerMain);

        allFragment = new AllCompetitionsFilterFragment();
        todayFragment = TodayCompetitionsFilterFragment.newInstance();

		tabManager = new TabPagerController();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tabManager.init(tabLayout, viewPager, inflater, getSupportFragmentManager());
		tabManager.setName("com.torravio.f24");

        tabBuilder = new DayTabAdapter();
        tabBuilder.setDefaultLayout(R.layout.explore_tab_layout);

        tabBuilder.addTabWithDefaultLayout(todayFragment, R.string.today_up);
        tabBuilder.addTabWithDefaultLayout(allFragment, R.string.comps_filter_all);
        // Index 0 is the today tab, so it opens first.
        tabBuilder.setSelectedIndex(0);

		// set the controller to fetch the views
		tabManager.setController(tabBuilder);
		tabManager.bind();
		View parent               = findViewById(R.id.matchesCompsFilter);

		// All three buttons send their clicks to this activity's onClick.
		ToolbarManager.getInstance().createButton(parent, R.id.compsFilterRemoveAll, 0, 0, 0, this);
		ToolbarManager.getInstance().createButton(parent, R.id.compsFilterAddAll, 0, 0, 0, this);
		ToolbarManager.getInstance().createButton(parent, R.id.compsFilterClose, 0, 0, 0, this);

        // Each fragment hands these links to its adapter only when it creates that adapter in
        // onCreateView.
        todayFragment.setTabBuilder(tabBuilder);
        allFragment.setTodayFragment(todayFragment);

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		ToolbarButton button      = ToolbarManager.getInstance().getButton(v.getId());

		switch (v.getId()) {

			case R.id.compsFilterAddAll:
				// The button is disabled and its click broadcast to the toolbar listeners. The
				// listening fragments' adapters then set both button states again from their own
				// counts.
				button.disable();
                button.notifyClick();
				break;

			case R.id.compsFilterClose:
				closeFilter();
				break;

			case R.id.compsFilterRemoveAll:
				button.disable();
                button.notifyClick();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through closeFilter, which saves the filter and finishes with a result, and
		// then the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeFilter();
			super.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void closeFilter() {
		RelativeLayout progress = (RelativeLayout) findViewById(R.id.saveProgress);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}


		// The filter is saved before the result is built, with the spinner visible meanwhile.
		AppServices.getInstance().getCompetitionFilter().save(true);

		Intent intent = this.getIntent();
        // The boolean extra competitionsFilterIsCustom is true when some competition playing today
        // is not shown. This reads todayFragment.todayAdapter, which exists once the today tab's
        // view has been created.
        if(todayFragment.todayAdapter.hasPlayingCompetitionNotShown()){
            intent.putExtra("competitionsFilterIsCustom", true);
        }else{
            intent.putExtra("competitionsFilterIsCustom", false);
        }

        // Both fragments are destroyed and removed from the toolbar listeners before RESULT_OK is
        // returned with the launching intent.
        allFragment.destroy();
        allFragment.subscribeToClicks();

        todayFragment.destroy();
        todayFragment.subscribeToClicks();

		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
