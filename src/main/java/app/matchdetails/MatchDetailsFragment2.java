/*
 * Shows the full match details screen: a header with teams, score, status and countdown, toolbar
 * back, favorite and notification toggles, an odds web view, and a pager whose single overview tab
 * is the MatchDetailsFragment presenter. setMatch must run before the view is created, since it
 * stores the match and builds the presenter that onCreateView wires into the pager. setIndex
 * receives codes that rebind the header or toolbar, refresh the notification toggle or scroll the
 * list. bindActions and bindDetails read rootView and match, and destroy undoes the toolbar
 * registrations, timer and listener set up along the way.
 */
package app.matchdetails;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.PlacementData;
import com.google.android.material.tabs.TabLayout;

import app.core.AppConfig;
import app.core.AppHolder;
import app.dialogs.MessageDialog;
import display.ResultInfo;
import app.listing.MatchesActionCodes;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.tabs.TabCallback;
import app.tabs.TabPagerController;
import app.team.TeamFragment;
import ui.button.ButtonEvent;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.util.AppUtils;
import competition.table.CompetitionTableFragment;

public class MatchDetailsFragment2 extends Fragment implements TabCallback, View.OnClickListener, AppConfig.AdLifecycleListener
{
    View rootView;

    TabLayout tabs;
    ViewPager pager;
    TabPagerController tabController;

    MatchData match;
    WebView oddsWebView = null;

    TextView resultText;
    TextView periodText;
    TextView fullPeriodText;
    ToolbarButton notifyButton;
    ToolbarButton favoriteButton = null;
    boolean active = true;
    /**
     * Set once in bindActions when each toggle is first made, from the match id and the creation
     * second; destroy needs them to find the toggles again.
     */
    String favoriteKey;
    String notifyKey;

    LinearLayout oddsBox;

    DayTabAdapter tabPage;
    MatchDetailsFragment presenter;
    /**
     * Only one countdown runs at a time: bindDetails cancels the previous timer before replacing
     * or dropping it, and destroy cancels the last one.
     */
    CountDownTimer countDownTimer;
    /**
     * Guards refreshLive so the switch to a playing match triggers it once from setIndex, not on
     * every details update.
     */
    boolean liveStarted = false;

    @Override
    public void refresh()
    {
        presenter.refresh();
    }

    /**
     * Removes the toolbar entries this fragment registered, stops the presenter and countdown,
     * then reports the leaving ad placement. The toggle keys here are the keys the toggles are
     * registered under.
     */
    @Override
    public void destroy()
    {
        ToolbarManager.getInstance().removeButton(R.id.mdBack);
        // The removal key is the registration key: favoriteKey (or notifyKey) followed by the
        // toggle's id.
        ToolbarManager.getInstance().removeButtonByKey(favoriteKey + R.id.mdFavorite);
        ToolbarManager.getInstance().removeButtonByKey(notifyKey + R.id.mdPush);

        if(presenter != null)
            presenter.destroy();
        presenter = null;

        // Cancelling stops ticks from writing into the header after the fragment is gone.
        if(countDownTimer != null)
            countDownTimer.cancel();

        // Removing the listener stops AppConfig from calling onBecameForeground on this fragment.
        AppConfig.getInstance().removeListener(this);

        AppServices.getInstance().getAdManager().showInterstitial(PlacementData.POS_FULL_DETAILS_BACK);
    }

    @Override
    public void setIndex(int code)
    {
        // UPDATE_HEADER only redraws the title and toolbar toggles; listeners are not added again
        // because false is passed.
        if(code == MatchesActionCodes.UPDATE_HEADER)
        {
            bindActions(false);
        }
        else if(code == MatchesActionCodes.UPDATE_DETAILS)
        {
            // bindDetails(false) redraws names, score, status and countdown but skips reloading
            // the team logos; bindActions(false) skips the back-button and competition-info
            // listeners.
            bindDetails(false);
            bindActions(false);

            // A match seen as playing for the first time starts live updating once; liveStarted
            // stays true afterwards.
            if(!liveStarted && match != null && match.isPlaying())
            {
                liveStarted = true;
                refreshLive();
            }
        }
        else if(code == 111)
        {
            notifyButton.disable();
        }
        else if(code == 112)
        {
            // The notify toggle follows the match's notification status: above 0 it is active,
            // exactly 0 disables it, and below 0 makes it inactive; for example a status of 3
            // lights it and -1 shows it inactive.
            int count = AppServices.getInstance().getNotificationsManager().getMatchStatus(match);
            if (count > 0) {
                notifyButton.setActiveState();
            } else if(count == 0) {
                notifyButton.disable();
            } else {
                notifyButton.setInactiveState();
            }
        }
        else if(code == 1000)
        {
            // scroll the list back to its first section
            presenter.getListView().setSelection(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle)
    {
        // The view tree is built only once and only after setMatch has supplied a presenter; a
        // later call returns the same rootView, while refreshLive and the enter interstitial run
        // on every call.
        if(rootView == null && presenter != null)
        {
            presenter.setListener(this);
            rootView = layoutInflater.inflate(R.layout.match_details_view, null, false);

            // Both pass true on this first pass, which registers the toolbar back buttons and
            // competition-info listener and loads the team logos.
            bindActions(true);
            bindDetails(true);

            tabs = rootView.findViewById(R.id.mdTabs);
            pager = rootView.findViewById(R.id.mdPager);
            tabPage = new DayTabAdapter();
            tabController = new TabPagerController();
            tabController.initWithFragment(tabs, pager, this);
            tabController.setName("com.torravio.f24");

            tabPage.setDefaultLayout(R.layout.match_details_tab_layout);
            // The pager holds a single overview tab backed by the presenter, selected at index 0.
            tabPage.addTabAt(presenter, R.layout.match_details_tab_layout, R.string.match_details_tab_overview);
            tabPage.setSelectedIndex(0);

            tabController.setController(tabPage);
            tabController.bind();

            oddsBox = rootView.findViewById(R.id.oddsBox);
            oddsBox.setVisibility(View.GONE);

            // Registering here pairs with removeListener in destroy, so foreground events reach
            // refreshLive while the screen lives.
            AppConfig.getInstance().addListener(this);
        }

        refreshLive();
        AppServices.getInstance().getAdManager().showInterstitial(PlacementData.POS_FULL_DETAILS_ENTER);

        return rootView;
    }

    public void bindDetails(boolean enableFlags)
    {
        // The two team areas get this fragment as click listener on every call, whatever
        // enableFlags is; onClick opens the matching team page.
        RelativeLayout homeTeam = (RelativeLayout) rootView.findViewById(R.id.homeTeamSelection);
        homeTeam.setOnClickListener(this);
        RelativeLayout guestTeam = (RelativeLayout) rootView.findViewById(R.id.homeGuestSelection);
        guestTeam.setOnClickListener(this);

        TextView competitionName = (TextView) rootView.findViewById(R.id.mdCompetitionName);
        TextView teamHome = (TextView) rootView.findViewById(R.id.mdTeamHome);
        TextView homeCountry = (TextView) rootView.findViewById(R.id.mdTeamHomeCountry);
        SimpleDraweeView homeFlag = (SimpleDraweeView) rootView.findViewById(R.id.mdTeamHomeFlag);
        TextView teamGuest = (TextView) rootView.findViewById(R.id.mdTeamGuest);
        TextView guestCountry = (TextView) rootView.findViewById(R.id.mdTeamGuestCountry);
        SimpleDraweeView guestFlag = (SimpleDraweeView) rootView.findViewById(R.id.mdTeamGuestFlag);
        resultText = (TextView) rootView.findViewById(R.id.mdResult);
        periodText = (TextView) rootView.findViewById(R.id.mdPeriod);
        fullPeriodText = (TextView) rootView.findViewById(R.id.mdFullPeriod);
        TextView aggregateText = (TextView) rootView.findViewById(R.id.mdAggregate);
        TextView extraInfoText = (TextView) rootView.findViewById(R.id.mdExtraInfo);
        ImageView teamHomeFav = (ImageView) rootView.findViewById(R.id.mdTeamHomeFav);
        ImageView teamGuestFav = (ImageView) rootView.findViewById(R.id.mdTeamGuestFav);
        SimpleDraweeView compLeagueIcon = (SimpleDraweeView)rootView.findViewById(R.id.countryFlag);

        //COMPETITION AND COUNTRY NAME/ICON
        if(match.competition != null)
        {
            // The line reads country name, " - ", competition name and, when the league's display
            // name differs, ", " and that name: Spain, Cup and league Group A give "Spain - Cup,
            // Group A", while a league also named Cup gives "Spain - Cup".
            String title = " - " + match.competition.name;

            if(match.league != null && !match.league.dname.equals(match.competition.name))
            {
                title+= ", " + match.league.dname;
            }
            competitionName.setText(match.competition.country.name + title);

            if (match.competition.country.getFlag() != null)
            {
                compLeagueIcon.setImageURI(Uri.parse(match.competition.country.getFlag()));
            }
        }
        else
        {
            competitionName.setText("");
        }

        //HOME TEAM NAME
        if(match.teamHome != null)
        {
            teamHome.setText(match.teamHome.fitName);

            // A missing country id sets an empty country line rather than leaving the text alone.
            if(match.teamHome.country_id != null)
            {
                homeCountry.setText(AppServices.getInstance().getCountryStore().getCountry(match.teamHome.country_id.intValue()).name);
            }
            else
            {
                homeCountry.setText("");
            }

            //HOME TEAM FAVORITE ICON
            if(match.teamHome.isFavorite())
            {
                teamHomeFav.setBackgroundResource(R.drawable.ico_row_fav_on_20);
            }
            else
            {
                teamHomeFav.setBackgroundResource(R.drawable.ico_row_fav_off_20);
            }

            // Logos load only when enableFlags is true, which onCreateView passes; updates from
            // setIndex pass false and keep the logo already shown.
            if(enableFlags && match.teamHome.getFlag() != null)
            {
                AppUtils.loadBlurredLogo(homeFlag, match.teamHome.getFlag(), getContext());
            }
        }

        //GUEST TEAM NAME
        if(match.teamGuest != null)
        {
            teamGuest.setText(match.teamGuest.fitName);

            if(match.teamGuest.country_id != null)
            {
                guestCountry.setText(AppServices.getInstance().getCountryStore().getCountry(match.teamGuest.country_id.intValue()).name);
            }
            else
            {
                guestCountry.setText("");
            }

            //GUEST TEAM FAVORITE ICON
            if(match.teamGuest.isFavorite())
            {
                teamGuestFav.setBackgroundResource(R.drawable.ico_row_fav_on_20);
            }
            else
            {
                teamGuestFav.setBackgroundResource(R.drawable.ico_row_fav_off_20);
            }

            if(enableFlags && match.teamGuest.getFlag() != null)
            {
                AppUtils.loadBlurredLogo(guestFlag, match.teamGuest.getFlag(), getContext());
            }
        }

        //AGGREGATE TEXT
        String aggregate = match.getAggregateText();
        // A null aggregate or extra info hides its view with GONE instead of showing empty text.
        if(aggregate != null)
        {
            aggregateText.setText(aggregate);
        }
        else
        {
            aggregateText.setVisibility(View.GONE);
        }

        //EXTRA INFO
        if(match.info_en != null)
        {
            extraInfoText.setText(match.info_en);
        }
        else
        {
            extraInfoText.setVisibility(View.GONE);
        }

        //MATCH RESULT AND STATUS
        ResultInfo result = match.getResultDetail();
        ResultInfo matchStatus = match.getStatusDetails();
        ResultInfo matchTimeStatus = match.getPastResult();
        // Three ResultInfo values drive the header: the result detail gives the score text, the
        // status detail gives the period label's text, text color, visibility and background, and
        // the past-result value gives the full-period line's color and, through timeLeft, its
        // countdown.
        resultText.setText(result.text);
        periodText.setText(matchStatus.text);
        periodText.setTextColor(getResources().getColor(matchStatus.secondaryColor));
        periodText.setVisibility(matchStatus.visibility);
        periodText.setBackgroundResource(matchStatus.color);
        AppHolder.getInstance();
        fullPeriodText.setTextColor(AppHolder.resources.getColor(matchTimeStatus.color));

        // timeLeft picks the full-period text: null shows the status text and stops any running
        // countdown, zero or less shows the starting-soon string, and a positive value starts a
        // one-second countdown lasting that many milliseconds.
        if(matchTimeStatus.timeLeft == null)
        {
            if(countDownTimer != null)
                countDownTimer.cancel();

            fullPeriodText.setText(matchTimeStatus.text);
        }
        else if(matchTimeStatus.timeLeft <= 0)
        {
            fullPeriodText.setText(R.string.matches_starting_soon);
        }
        else
        {
            final TextView countdownView = fullPeriodText;

            if(countDownTimer != null)
                countDownTimer.cancel();

            // The timer only paces the ticks and ends the countdown; any earlier timer is
            // cancelled first so two never write to the same view.
            countDownTimer = new CountDownTimer(matchTimeStatus.timeLeft, 1000) {

                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Each tick recomputes the seconds left from start_date against the current
                    // time in seconds; if start_date lies 125 seconds ahead, formatDuration
                    // receives 125.
                    long remaining = match.start_date - (System.currentTimeMillis() / 1000);
                    countdownView.setText(AppUtils.formatDuration(remaining));
                }

                @Override
                public void onFinish() {
                    countdownView.setText(R.string.matches_starting_soon);
                }
            }.start();
        }

        // The odds web view is set up and loaded only on the first bind; later calls find
        // oddsWebView set and leave the loaded page alone.
        if(oddsWebView == null) {
            WebView wv = rootView.findViewById(R.id.oddsWebView);

            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setAllowContentAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Remote debugging of web contents is switched on only when the app is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((wv.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            wv.setVerticalScrollBarEnabled(true);
            wv.setHorizontalScrollBarEnabled(true);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    System.out.println("WEBVIEW URL : " + url);
                    if (url != null && url.startsWith(AppServices.getInstance().getApplicationInfo().oddsClickUrl())) {
                        AppUtils.openUrl(url);
                        return true;
                    }
                    return false;
                }
            });

            // The page wraps one ins element in a styled div; its data attributes carry the
            // configured odds key, the competition id or an empty string when there is no
            // competition, and the match id, and the external script loads into the same div.
            String match_data =
                    "<html><head><style>body {" +
                    "margin: 0;" +
                    "padding: 0;} div {" +
                    " background-color: #16805e; color: white;} </style></head><div>" +
                    "<ins class=\"eccc554d\" data-key=\"" + AppServices.getInstance().getApplicationInfo().oddsKey() + "\" data-cp-competition=\"" + (match.competition != null ? String.valueOf(match.competition.id) : "") + "\" data-cp-match=\"" + match.id + "\"></ins>" +
                    "<script async src=\"https://cdn77.v1.oddsserve.com/9b12c500.js\"></script>" +
                    "</div>";

            wv.loadDataWithBaseURL(null, match_data, "text/html", "UTF-8", null);
            oddsWebView = wv;
        }

    }

    public void bindActions(boolean enableListeners)
    {
        //TITLE
        TextView title = (TextView) rootView.findViewById(R.id.mdTitle);

        // The title follows match state: scheduled shows the prematch title, playing the live
        // title and anything else the info title.
        if(match.isScheduled())
            title.setText(R.string.match_details_title_prematch);
        else if(match.isPlaying())
            title.setText(R.string.match_details_title_live);
        else
            title.setText(R.string.match_details_title_info);

        //TOOLBAR
        if(enableListeners)
        {
            // Back buttons and the competition-info listener are only set when enableListeners is
            // true, so repeated updates do not register them again.
            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.mdBackArea, 0,0,0,this);
            ToolbarManager.getInstance().createButton(rootView, R.id.mdBack, 0,0,0,this);
        }

        // Each toggle is created once per fragment; its key joins a prefix, the match id and the
        // creation second, so match 42 created at second 5000 gets "matchf_42_5000".
        if(favoriteButton == null)
        {
            long time = System.currentTimeMillis() / 1000;
            favoriteKey = "matchf_" + match.id + "_" + time;

            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.mdFavoriteArea, 0,0,0,this);
            favoriteButton = ToolbarManager.getInstance().createPrefixedButton(rootView, favoriteKey, R.id.mdFavorite, R.drawable.ico_nav_fav_on_24, R.drawable.ico_nav_fav_off_24, R.drawable.ico_nav_fav_off_24, this);
        }

        // The toggle state is refreshed on every call, after creation, from the match's current
        // favorite flag.
        if(match.isFavorite())
            favoriteButton.setActiveState();
        else
            favoriteButton.setInactiveState();

        if(notifyButton == null)
        {
            long time = System.currentTimeMillis() / 1000;
            notifyKey = "matchn_" + match.id + "_" + time;

            ToolbarManager.getInstance().createRelativeLayoutButton(rootView, R.id.mdPushArea, 0,0,0,this);
            notifyButton = ToolbarManager.getInstance().createPrefixedButton(rootView, notifyKey, R.id.mdPush, R.drawable.ico_nav_notify_on_24, R.drawable.ico_nav_notify_off_24, R.drawable.ico_nav_notify_disabled, this);
        }

        // Same mapping as code 112 in setIndex: positive status is active, 0 disabled, negative
        // inactive.
        int count = AppServices.getInstance().getNotificationsManager().getMatchStatus(match);
        if(count > 0)
            notifyButton.setActiveState();
        else if(count == 0)
            notifyButton.disable();
        else
            notifyButton.setInactiveState();

        if(enableListeners)
        {
            RelativeLayout compInfo = (RelativeLayout) rootView.findViewById(R.id.mdCompetitionInfo);
            compInfo.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.homeGuestSelection:
            {
                ToolbarManager.getInstance().onButtonClick(view.getId());
                // The team areas open a TeamFragment in frame_container on the back stack, after
                // telling ToolbarManager about the click and registering the fragment with the
                // selected day tab.
                TeamFragment fragment = TeamFragment.newInstance(match.guest.team_id);
                DayTabAdapter.getInstance().addToSelected(fragment);
                getFragmentManager().beginTransaction().replace(R.id.frame_container,fragment).addToBackStack("").commit();
                break;
            }

            case R.id.homeTeamSelection:
            {
                ToolbarManager.getInstance().onButtonClick(view.getId());
                TeamFragment fragment = TeamFragment.newInstance(match.home.team_id);
                DayTabAdapter.getInstance().addToSelected(fragment);
                getFragmentManager().beginTransaction().replace(R.id.frame_container,fragment).addToBackStack("").commit();
                break;
            }

            case R.id.mdBackArea:
            case R.id.mdBack:
                AppMenu.getInstance().goBack();
                break;

            case R.id.mdCompetitionInfo:
            {
                ToolbarManager.getInstance().onButtonClick(view.getId());

                // Without a competition the click is reported to ToolbarManager but nothing opens.
                if(match.competition != null)
                {
                    CompetitionTableFragment fragment = CompetitionTableFragment.newInstance(match.competition.id);
                    DayTabAdapter.getInstance().addToSelected(fragment);
                    getFragmentManager().beginTransaction().replace(R.id.frame_container,fragment).addToBackStack("").commit();
                }
                break;
            }

            case R.id.mdFavoriteArea:
            case R.id.mdFavorite:
            {
                // State 1 is read as favorite on. Unsetting the favorite clears the match's
                // notifications and flips the toggle; when setFavorite(false) returns false the
                // toggle stays and a message dialog is shown, replacing any fragment tagged
                // dialog.
                if(favoriteButton.getState() == 1)
                {
                    if(match.setFavorite(false))
                    {
                        AppServices.getInstance().getNotificationsManager().setMatchNotifications(match.id, 0);
                        favoriteButton.toggleState();
                    }
                    else
                    {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("dialog");

                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        MessageDialog.newInstance(AppUtils.getString(R.string.match_favorite_is_team_or_comp), 0, R.string.dialog_ok, 0).show(ft,"dialog");
                    }
                }
                else
                {
                    // Setting the favorite turns on notifications with the id from
                    // getNotifications before flipping the toggle; a failed set changes nothing.
                    boolean success = match.setFavorite(true);

                    if(success)
                    {
                        int notifyId = AppServices.getInstance().getNotificationsManager().getNotifications(0, match.id, true);
                        AppServices.getInstance().getNotificationsManager().setMatchNotifications(match.id, notifyId);
                        favoriteButton.toggleState();
                    }
                }
                break;
            }

            case R.id.mdPushArea:
            case R.id.mdPush:
            {
                // A positive status switches the match's notifications off; otherwise the match is
                // also marked favorite and notifications are set from getNotifications. The toggle
                // itself is not changed here.
                int count = AppServices.getInstance().getNotificationsManager().getMatchStatus(match);

                if(count > 0)
                {
                    AppServices.getInstance().getNotificationsManager().setMatchNotifications(match.id, 0);
                }
                else
                {
                    match.setFavorite(true);
                    int notifyId = AppServices.getInstance().getNotificationsManager().getNotifications(0, match.id, true);
                    AppServices.getInstance().getNotificationsManager().setMatchNotifications(match.id, notifyId);
                }
            }
            break;
        }
    }

    @Override
    public void onBecameBackground() {

    }

    @Override
    public void onBecameForeground() {
        // Returning to the foreground asks for live updates again.
        refreshLive();
    }

    public void setMatch(MatchData match)
    {
        this.match = match;
        // The presenter is built from the match id, so setMatch has to come before onCreateView
        // for the view to be built.
        presenter = MatchDetailsFragment.newInstance(match.id);
        presenter.setListener(this);
    }

    /**
     * live updating
     */
    void refreshLive()
    {

    }

}
