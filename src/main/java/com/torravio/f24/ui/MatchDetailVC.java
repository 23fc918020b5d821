/*
 * Shows one match's detail screen: a header with league, teams, flags, start time, score and
 * status, a list of match actions, and a bar chart of home/draw/away advice counts.
 * setupWithMatchId stores the id, draws the header and registers one Handler with F24.dataManager.
 * Each message with what 2000 that marks this match as changed redraws the header and, through
 * refreshExtra, the actions and advices. Those two sections stay hidden until that first message
 * arrives. The handler is removed when the view disappears and registered again in viewWillAppear,
 * which reuses the stored matchId.
 */
package com.torravio.f24.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.C;
import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.DataUpdated;
import com.torravio.f24.data.ads.AdsResource;
import com.torravio.f24.data.objects.DataCountry;
import com.torravio.f24.data.objects.DataLeague;
import com.torravio.f24.data.objects.DataMatch;
import com.torravio.f24.data.objects.DataMatchAction;
import com.torravio.f24.data.objects.DataTeam;
import com.torravio.f24.net.TorravioC2DMReceiver;
import com.torravio.f24.net.NetworkManager;
import com.libs.ui.ViewController;
import com.libs.utils.Utils;

import java.text.DecimalFormat;

public class MatchDetailVC extends ViewController  {
    /**
     * Last actions and advices update times that triggered a details request. They start at -1 so
     * the first check against any match time of 0 or more sends a request.
     */
    private long actionsUpdateTime = -1;
    private long advicesUpdateTime = -1;
    private String matchId;
    /**
     * Null whenever no handler is registered with the data manager, so setupWithMatchId can tell
     * whether to register one.
     */
    private Handler handler;

    public MatchDetailVC()
    {
        super(R.layout.match_detail);

        // Both sections start hidden; refreshExtra shows them once the first matching update
        // arrives.
        LinearLayout actionsLayout = (LinearLayout)view.findViewById(R.id.ActionsLayout);
        View advicesView = view.findViewById(R.id.AdvicesLayout);
        actionsLayout.setVisibility(View.INVISIBLE);
        advicesView.setVisibility(View.INVISIBLE);

        setTitle(Utils.getLocalizedText(R.string.MatchDetail));
    }

    @Override
    public void viewDidDisappear()
    {
        super.viewDidDisappear();
        // Disappearing unregisters the handler. Updates stop until the view appears again, when
        // viewWillAppear registers a fresh one through setupWithMatchId.
        release();
    }

    @Override
    public void viewWillAppear()
    {
        super.viewWillAppear();
        // Registers the handler again after viewDidDisappear released it, using the match id kept
        // from the last setup.
        setupWithMatchId(matchId);
    }

    public void setupWithMatchId(String mid)
    {
        matchId = mid;
        refreshMainDetails();
        // Repeated setups only refresh the header, so the data manager never holds two handlers
        // for this controller.
        if (handler == null) {
            // A Handler built without a Looper uses the creating thread's looper, so onMessage
            // runs on that thread.
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    MatchDetailVC.this.onMessage(msg);
                }
            };

            F24.dataManager.addMessageHandler(handler);
        }
    }

    @Override
    public void release()
    {
        // Nulling the field lets the next setupWithMatchId register a new handler.
        F24.dataManager.removeMessageHandler(handler);
        handler = null;
    }

    //----Manage data update--------//
    protected void onMessage(Message msg)
    {
        DataUpdated dataUpdated = (DataUpdated)msg.obj;
        // The payload is cast to DataUpdated before the check. A redraw happens only when what is
        // 2000 and the payload reports this match as changed.
        if (msg.what == 2000 && dataUpdated.isMatchChanged(matchId)) {
            refreshMainDetails();
            refreshExtra();
        }
    }

    private void refreshMainDetails()
    {
        DataMatch match = F24.dataManager.getMatch(matchId);

        // A details request is sent only when either timestamp has moved past the stored one.
        // Storing the new values stops repeat requests: stored -1 and match 120 sends one and
        // stores 120, and a later call still at 120 sends nothing.
        if (match.actionsUpdateTime > actionsUpdateTime || match.advicesUpdateTime > advicesUpdateTime) {
            F24.dataManager.refreshMatchDetails(matchId);
            actionsUpdateTime = match.actionsUpdateTime;
            advicesUpdateTime = match.advicesUpdateTime;
        }

        ImageButton betButton = (ImageButton)view.findViewById(R.id.btn_bet);
        // The ad resource depends on the match's provider id. A null result leaves the bet button
        // hidden.
        AdsResource buttonResource = F24.adsManager.getButtonResource(match.advProvidersId);
        // A final copy so the click listener can capture it.
        final AdsResource resource = buttonResource;

        if (buttonResource != null) {
            // Unregistering and then registering on every refresh keeps the button tied to the
            // current resource before its image is requested.
            buttonResource.unregisterImageView(betButton);
            betButton.setOnClickListener(new View.OnClickListener()     {
                @Override
                public void onClick(View v)
                {
                    resource.doAction();
                }
            });

            buttonResource.registerImageView(betButton);
            buttonResource.requestImageForView(betButton);
        }

        betButton.setVisibility(buttonResource != null ? View.VISIBLE : View.GONE);

        //----Notification button---------//
        final Button pushButton = (Button)view.findViewById(R.id.btn_push);
        // The listener is replaced on every refresh. If push is on for this match, a click turns
        // it off. Otherwise it turns push on only when the push preference is set and the receiver
        // is registered, and in other cases shows an info dialog.
        pushButton.setOnClickListener(new View.OnClickListener()     {
            @Override
            public void onClick(View v)
            {
                if (F24.pushManager.isMatchEnabled(matchId)) {
                    // The button stays disabled while the request runs; a later refresh enables it
                    // again once isWorkingOnMatch returns false.
                    pushButton.setEnabled(false);
                    F24.pushManager.disableMatch(matchId);
                } else {
                    if (Utils.getBoolPref(F24.instance, "preference_push_enablepush", false)) {
                        if (TorravioC2DMReceiver.isRegistered()) {
                            pushButton.setEnabled(false);
                            F24.pushManager.enableMatch(matchId);
                        } else
                            Utils.showInfoDialog(F24.instance, R.string.AlertTitleInfo, R.string.AlertTextPushNotYetRegistered, null);
                    } else {
                        Utils.showInfoDialog(F24.instance, R.string.AlertTitleInfo, R.string.AlertTextPleaseEnablePush, null);
                    }
                }
            }
        });

        // The button is disabled while a push request is pending, or when the match has both
        // started and ended. Traced: started and ended gives (!true || !true), which is false, so
        // it is disabled; a match not yet started is enabled.
        boolean btnEnabled = !F24.pushManager.isWorkingOnMatch(matchId) && (!match.isEnded() || !match.isStarted());

        // Selected requires enabled, so a finished match never shows as subscribed.
        boolean selected = btnEnabled && F24.pushManager.isMatchEnabled(matchId);

        pushButton.setEnabled(btnEnabled);
        pushButton.setSelected(selected);

        View headerView = view.findViewById(R.id.HeaderLayout);
        fillInMatchDetails(headerView);

        view.invalidate();
    }

    private void refreshExtra()
    {
        // Hides the loading spinner for good once extras have been filled.
        ProgressBar spinner = (ProgressBar)view.findViewById(R.id.ProgressBar);
        spinner.setVisibility(View.GONE);

        LinearLayout actionsLayout = (LinearLayout)view.findViewById(R.id.ActionsLayout);
        View advicesView = view.findViewById(R.id.AdvicesLayout);
        actionsLayout.setVisibility(View.VISIBLE);
        advicesView.setVisibility(View.VISIBLE);

        fillInActions(actionsLayout);
        fillInAdvices(advicesView);

        view.invalidate();
    }

    //------setup view---------//
    private View addAction(LinearLayout layout, DataMatchAction action)
    {
        LayoutInflater vi = (LayoutInflater) F24.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Team "H" uses the home row layout, and any other value uses the other layout.
        int layoutXml = action.team.equals("H") ? R.layout.match_detail_action_h : R.layout.match_detail_action_g;
        String minuteString = action.minute + "'";

        // Stoppage time is appended, so minute 90 with offset 3 shows "90'+3'".
        if (action.minuteOffset > 0) {
            minuteString += "+" + action.minuteOffset + "'";
        }

        View actionView = vi.inflate(layoutXml, null);

        ImageView image = (ImageView)actionView.findViewById(R.id.image);
        TextView text = (TextView)actionView.findViewById(R.id.event);
        TextView minute = (TextView)actionView.findViewById(R.id.minute);

        image.setImageResource(action.getIconResourceId());
        minute.setText(minuteString);

        // An empty extra falls back to the action type's generic text in light grey; otherwise the
        // extra text is shown in black.
        if (action.extra.equals("")) {
            text.setText(action.getTextResourceId());
            text.setTextColor(actionView.getResources().getColor(R.color.light_gray2));
        } else {
            text.setText(action.extra);
            text.setTextColor(actionView.getResources().getColor(R.color.black));
        }

        layout.addView(actionView);

        // A 1-pixel divider follows every action row, the last one included.
        View divider = new View(actionView.getContext());
        divider.setBackgroundResource(R.color.light_gray);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        layout.addView(divider);

        return actionView;
    }

    private void fillInActions(LinearLayout actionsLayout)
    {
        DataMatch match = F24.dataManager.getMatch(matchId);
        // The section is hidden when there are no actions, and it is rebuilt from scratch on every
        // update.
        actionsLayout.setVisibility(match.actions.size() > 0 ? View.VISIBLE : View.GONE);
        actionsLayout.removeAllViews();

        View v = null;

        for (DataMatchAction action : match.actions)
            v = addAction(actionsLayout, action);

        // Only the final action row has its background removed.
        if (v != null)
            v.setBackgroundResource(0);
    }

    private void fillInMatchDetails(View parentView)
    {
        DataMatch match = F24.dataManager.getMatch(matchId);
        DataCountry country = F24.dataManager.getCountry(match.countryId);
        DataLeague league = F24.dataManager.getLeague(match.leagueId);

        DataTeam teamH = F24.dataManager.getTeam(match.teamHId);
        DataTeam teamG = F24.dataManager.getTeam(match.teamGId);

        TextView leagueName = (TextView) parentView.findViewById(R.id.leagueName);
        TextView startTime = (TextView) parentView.findViewById(R.id.matchStartTime);

        ImageView teamHImage = (ImageView) parentView.findViewById(R.id.teamHImage);
        ImageView teamGImage = (ImageView) parentView.findViewById(R.id.teamGImage);

        TextView teamHName = (TextView) parentView.findViewById(R.id.teamHName);
        TextView teamHCountryName = (TextView) parentView.findViewById(R.id.teamHCountryName);
        TextView teamGName = (TextView) parentView.findViewById(R.id.teamGName);
        TextView teamGCountryName = (TextView) parentView.findViewById(R.id.teamGCountryName);

        TextView matchStatus = (TextView) parentView.findViewById(R.id.status);
        TextView matchScore = (TextView) parentView.findViewById(R.id.score);
        TextView matchAllScores = (TextView) parentView.findViewById(R.id.allScores);

        // One server image size is picked from the home image view's current width and height, and
        // it is used for both flags.
        int imageSize = F24.getServerImageSize(teamHImage.getWidth(), teamHImage.getHeight(), C.ui.team_image_sizes);

        NetworkManager.doGetTeamFlag(match.teamHId, imageSize, teamHImage, R.drawable.ico_team_no_flag);
        NetworkManager.doGetTeamFlag(match.teamGId, imageSize, teamGImage, R.drawable.ico_team_no_flag);

        leagueName.setText(league.name);
        teamHName.setText(teamH.name);
        teamGName.setText(teamG.name);
        startTime.setText(match.startTimeFullText());

        // Team country names appear only when the match's own country is international; otherwise
        // both are hidden.
        if (country.isInternational()) {
            DataCountry teamHCountry = F24.dataManager.getCountry(teamH.countryId);
            teamHCountryName.setVisibility(View.VISIBLE);
            teamHCountryName.setText(teamHCountry.name);
            DataCountry teamGCountry = F24.dataManager.getCountry(teamG.countryId);
            teamGCountryName.setVisibility(View.VISIBLE);
            teamGCountryName.setText(teamGCountry.name);
        } else {
            teamHCountryName.setVisibility(View.GONE);
            teamGCountryName.setVisibility(View.GONE);
        }

        matchScore.setText(match.scoresText());
        matchScore.setTextColor(match.colorScoresForDetail());
        matchAllScores.setText(match.allScoresText());
        matchStatus.setText(match.statusText());
    }

    private void fillInAdvices(View parentView)
    {
        DataMatch match = F24.dataManager.getMatch(matchId);
        DataTeam teamH = F24.dataManager.getTeam(match.teamHId);
        DataTeam teamG = F24.dataManager.getTeam(match.teamGId);

        int totAdvices = match.advicesH + match.advicesX + match.advicesG;

        // no advices yet: show 0% instead of dividing by zero
        float percH = totAdvices > 0 ? (float)(match.advicesH * 100) / totAdvices : 0;
        float percX = totAdvices > 0 ? (float)(match.advicesX * 100) / totAdvices : 0;
        float percG = totAdvices > 0 ? (float)(match.advicesG * 100) / totAdvices : 0;
        // Prints at most two decimals without trailing zeros. With one advice of each kind, 100/3
        // gives "33.33%  (1)".
        DecimalFormat dec = new DecimalFormat("###.##");

        float density = parentView.getResources().getDisplayMetrics().density;

        TextView adviceHTeam = (TextView) parentView.findViewById(R.id.adviceHName);
        TextView adviceHNum = (TextView) parentView.findViewById(R.id.adviceHNum);
        TextView adviceHPercentage = (TextView) parentView.findViewById(R.id.adviceHPercentage);
        ImageView adviceHImage = (ImageView) parentView.findViewById(R.id.adviceHImage);

        adviceHTeam.setText(teamH.name);
        adviceHNum.setText(String.valueOf(match.advicesH));
        adviceHPercentage.setText(dec.format(percH) + "%  (" + match.advicesH + ")");

        // Bars are 40dp wide and 1.5dp tall per percent. At density 2, a 50% share is 150 pixels
        // tall, and 100% reaches 150dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(40 * density), (int)(percH * density * 1.5));
        adviceHImage.setLayoutParams(params);

        TextView adviceGTeam = (TextView) parentView.findViewById(R.id.adviceGName);
        TextView adviceGNum = (TextView) parentView.findViewById(R.id.adviceGNum);
        TextView adviceGPercentage = (TextView) parentView.findViewById(R.id.adviceGPercentage);
        ImageView adviceGImage = (ImageView) parentView.findViewById(R.id.adviceGImage);
        adviceGTeam.setText(teamG.name);
        adviceGNum.setText(String.valueOf(match.advicesG));
        adviceGPercentage.setText(dec.format(percG) + "%  (" + match.advicesG + ")");

        // Same scaling as the home bar.
        LinearLayout.LayoutParams paramsG = new LinearLayout.LayoutParams((int)(40 * density), (int)(percG * density * 1.5));
        adviceGImage.setLayoutParams(paramsG);

        TextView adviceXNum = (TextView) parentView.findViewById(R.id.adviceXNum);
        TextView adviceXPercentage = (TextView) parentView.findViewById(R.id.adviceXPercentage);
        ImageView adviceXImage = (ImageView) parentView.findViewById(R.id.adviceXImage);
        adviceXNum.setText(String.valueOf(match.advicesX));
        adviceXPercentage.setText(dec.format(percX) + "%  (" + match.advicesX + ")");

        // The draw bar uses the same width and height scaling.
        LinearLayout.LayoutParams paramsX = new LinearLayout.LayoutParams((int)(40 * density), (int)(percX * density * 1.5));
        adviceXImage.setLayoutParams(paramsX);
    }
}
