/*
 * Shows one team's page: its name, country and a blurred team logo, a toolbar with back, favorite
 * and notification buttons, and a single fixtures tab hosted by a child TeamFixtureFragment.
 * newInstance stores the team id in the arguments, and onCreateView reads it, looks the team up
 * through the AppServices file manager, then builds and caches the view. Toolbar buttons are
 * registered with the shared ToolbarManager under keys that setIndex and destroy later use to find
 * them, so onCreateView must run before either. onClick changes favorite and notification state,
 * and setIndex, a TabCallback method, repaints a button's active or inactive look from that state.
 */
package app.team;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.TorravioLibs.ui.container.GViewPager;
import com.torravio.f24.R;
import com.torravio.f24.data.model.TeamData;
import com.google.android.material.tabs.TabLayout;

import app.list.section.Competition;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.tabs.TabPagerController;
import app.util.AppUtils;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;

public class TeamFragment extends Fragment implements TabCallback, View.OnClickListener {
    /**
     * Tab strip, pager, controller and adapter are created together in onCreateView and hold the
     * single fixtures tab.
     */
    GViewPager   pager;
    TabLayout    tabLayout;
    TabPagerController tabController;
    DayTabAdapter pageSetup;

    /**
     * Child page for the fixtures tab, created once and given this fragment as its listener.
     */
    TeamFixtureFragment teamFixture;

    int teamId;
    /**
     * Toolbar keys for the favorite and push buttons, each holding the extended key assigned in
     * onCreateView.
     */
    String favoriteTag;
    String pushTag;
    /**
     * The id goes into the arguments bundle as "team" because onCreateView reads it from there;
     * the field assignment alone is lost when the system recreates the fragment.
     */
    public static TeamFragment newInstance(int teamId) {
        TeamFragment f = new TeamFragment();
        f.teamId = teamId;
        Bundle args = new Bundle();
        args.putInt("team", teamId);
        f.setArguments(args);
        return f;
    }


    @Override
    public void refresh(){
    }

    /**
     * Unregisters the three toolbar buttons this fragment added, using the stored keys, then tears
     * down the fixtures child if it exists.
     */
    @Override
    public void destroy(){
        ToolbarManager.getInstance().removeButton(R.id.gBack);
        ToolbarManager.getInstance().removeButtonByKey(this.favoriteTag);
        ToolbarManager.getInstance().removeButtonByKey(this.pushTag);
        if(teamFixture!= null)
            teamFixture.destroy();
    }


    @Override
    public void setIndex(int id){
        switch(id){
            case 111:
                ToolbarManager.getInstance().getButtonByKey(this.pushTag).disable();
                break;

            case R.id.cTbPush:
                Competition competition = AppServices.getInstance().getFileManager().getTeam(teamId);
                ToolbarButton pushButton = ToolbarManager.getInstance().getButtonByKey(this.pushTag);
                if(AppServices.getInstance().getNotificationsManager().isTeamEnabled(competition.id)){
                    pushButton.setActiveState();
                }else{
                    pushButton.setInactiveState();
                }
                break;

            case R.id.cTbFavorite:
                TeamData team = AppServices.getInstance().getFileManager().getTeam(teamId);
                ToolbarButton button = ToolbarManager.getInstance().getButtonByKey(this.favoriteTag);

                if(team.isFavorite()){
                    button.setActiveState();
                }else{
                    button.setInactiveState();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Cached view, so the layout and toolbar buttons are built only on the first onCreateView and
     * later calls return the same view.
     */
    View rootView = null;


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gBackArea:
            case R.id.gBack:
                AppMenu.getInstance().goBack();
            break;

            case R.id.cTbFavoriteArea:
            case R.id.cTbFavorite:
                TeamData team = AppServices.getInstance().getFileManager().getTeam(teamId);

                // Removing a favorite also sets the team's notifications to 0; adding one leaves
                // notifications untouched.
                if(team.isFavorite()){
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(teamId, 0);
                    team.setFavorite(false);
                }else{
                    team.setFavorite(true);
                }
                break;

            case R.id.cTbPushArea:
            case R.id.cTbPush:
                // Toggles notifications: enabled sets them to 0, disabled sets them to the value
                // getNotifications(1, teamId, true) returns.
                if(AppServices.getInstance().getNotificationsManager().isTeamEnabled(teamId)){
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(teamId, 0);
                }else{
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(teamId, AppServices.getInstance().getNotificationsManager().getNotifications(1, teamId, true));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            // Falls back to id 0 when the arguments carry no "team" entry.
            this.teamId = getArguments().getInt("team", 0);
            TeamData team = AppServices.getInstance().getFileManager().getTeam(this.teamId);

            if (teamFixture == null) {
                teamFixture = TeamFixtureFragment.newInstance(this.teamId);
                teamFixture.setListener(this);
            }

            rootView = inflater.inflate(R.layout.team_view, null, false);
            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.gBackArea, 0, 0, 0, this);
            ToolbarManager.getInstance().createButton(rootView, R.id.gBack,0, 0, 0, this);
            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.cTbFavoriteArea, 0, 0, 0, this);
            // The prefix is "tm_f_" plus epoch seconds, so a clock reading of 42 seconds gives
            // "tm_f_42".
            this.favoriteTag = "tm_f_"+(System.currentTimeMillis()/1000);
            ToolbarButton favoriteButton = ToolbarManager.getInstance().createPrefixedButton(rootView,this.favoriteTag, R.id.cTbFavorite, R.drawable.ico_nav_fav_on_24, R.drawable.ico_nav_fav_off_24, R.drawable.ico_nav_fav_off_24, this);

            // The initial look comes from the stored favorite flag, the same rule setIndex applies
            // later.
            if(team.isFavorite()){
                favoriteButton.setActiveState();
            }else{
                favoriteButton.setInactiveState();
            }

            // Later lookups and removal use this extended key (prefix plus the button id's decimal
            // value, as createPrefixedButton stores it), not the prefix given to createPrefixedButton.
            this.favoriteTag = this.favoriteTag + R.id.cTbFavorite;
            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.cTbPushArea, 0, 0, 0, this);
            // Built the same way as the favorite key, with prefix "tm_p_".
            this.pushTag = "tm_p_"+(System.currentTimeMillis()/1000);
            ToolbarButton pushButton = ToolbarManager.getInstance().createPrefixedButton(rootView,this.pushTag, R.id.cTbPush, R.drawable.ico_nav_notify_on_24, R.drawable.ico_nav_notify_off_24, R.drawable.ico_nav_notify_disabled, this);

            if(AppServices.getInstance().getNotificationsManager().isTeamEnabled(team.id)){
                pushButton.setActiveState();
            }else{
                pushButton.setInactiveState();
            }

            // Extended like the favorite key so that setIndex and destroy find the push button.
            this.pushTag = this.pushTag + R.id.cTbPush;

            SimpleDraweeView countryFlag = (SimpleDraweeView) rootView.findViewById(R.id.countryFlag);
            TextView countryName = (TextView) rootView.findViewById(R.id.cTbCountryName);


            SimpleDraweeView teamFlag = (SimpleDraweeView) rootView.findViewById(R.id.teamFlag);

            if(team.getFlag() != null){
                AppUtils.loadBlurredLogo(teamFlag, team.getFlag(), getContext());
            }


            TextView teamName = (TextView) rootView.findViewById(R.id.cTeamName);

            // Without a country the name is blanked. With a country but no flag, the country flag
            // view is left as inflated.
            if(team.country != null) {
                countryName.setText(team.country.name);

                if(team.country.getFlag() != null) {
                    countryFlag.setImageURI(Uri.parse(team.country.getFlag()));
                }

            }else{
                countryName.setText("");
            }

            teamName.setText(team.fitName);

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

            pager = (GViewPager) rootView.findViewById(R.id.pagerMain);


            // Swiping between pages is turned off, so tabs change only through the tab strip.
            pager.setPagingEnabled(false);

            tabController = new TabPagerController();

            // The controller is set up with the strip and pager first, and bind runs only after
            // the adapter holding the fixtures tab, selected at index 0, has been attached.
            tabController.initWithFragment(tabLayout, pager, this);
            tabController.setName("com.torravio.f24");
            pageSetup = new DayTabAdapter();
            pageSetup.setDefaultLayout(R.layout.explore_tab_layout);
            pageSetup.addTabAt(teamFixture, R.layout.explore_tab_layout, R.string.competition_tab_fixtures);

            pageSetup.setSelectedIndex(0);
            tabController.setController(pageSetup);
            tabController.bind();
        }

        return rootView;
    }

}
