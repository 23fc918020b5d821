/*
 * Backs the today tab: a single CountryGroup of the competitions playing today, each shown or
 * hidden. shownCount and hiddenCount drive the tab title and the add-all and remove-all buttons.
 * rebuildCompetitionList replaces the whole source from the competition store, either keeping each
 * competition's showToday flag or forcing all shown or all hidden through the shared filter; retry
 * is a rebuild that keeps the flags. Row taps change one competition and adjust the counts in
 * place without a rebuild.
 */
package com.torravio.f24.ui.Matches.CompetitionsFilter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.DATA_TYPES;

import java.util.ArrayList;

import app.adapters.CountryAdapter;
import app.ads.CountryGroup;
import app.ads.CountryTypeList;
import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.messaging.Message2;
import app.messaging.MessageConstants;
import app.messaging.MessageListener;
import app.list.section.MessageFactory;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.util.AppUtils;

public class TodayCompetitionsFilterAdapter extends ListDataAdapter  {

    DayTabAdapter tabBuilder;


    /**
     * Replaced on every rebuild and null until the first one. updateTabTitle reads it whenever a
     * tab builder has been set.
     */
    private CountryGroup competitionGroup;
    /**
     * Set by each rebuild and moved by one in each direction per row tap.
     */
    private int shownCount;
    private int hiddenCount;
    /**
     * Set by applyChange for code 6 messages. While it is true, a code 6 success makes the handler
     * select 1.
     */
    boolean rangeSelected = false;

    public TodayCompetitionsFilterAdapter(FragmentActivity activity, MatchesActionCodes fragment) {
        super(activity, fragment);
        setTag("FilterCompsToday");
        loadCompetitions();
    }

    void selectAllCompetitions() {
        rebuildCompetitionList(1);
        updateButtonStates();
    }

    void deselectAllCompetitions() {
        rebuildCompetitionList(-1);
        updateButtonStates();
    }
    /**
     * Resets the sources, then scans every item for a competition that plays today with showToday
     * off, returning true at the first one. The activity turns the result into its
     * competitionsFilterIsCustom extra.
     */
    public boolean hasPlayingCompetitionNotShown(){
        resetSources();
        for(int i = 0; i < getCount(); i++){
            CompetitionData competitionData = (CompetitionData) getItem(i);
            if(!competitionData.isShowToday() && competitionData.isPlayingToday()){
                return true;
            }
        }
        return false;
    }
    // selectAll: 0 keeps the current selection, 1 shows all, any other value hides all
    public void rebuildCompetitionList(int selectAll){
        shownCount = 0;
        hiddenCount = 0;

        competitionGroup = new CountryGroup();
        competitionGroup.setAdapter(new CountryAdapter());
        competitionGroup.setType(CountryTypeList.TYPE_COMPETITION);
        ArrayList<CompetitionData> allCompetitions = AppServices.getInstance().getCompetitionStore().getPlayingTodayCompetitions();
        for(CompetitionData competition : allCompetitions){
            boolean showToday;
            if(selectAll == 0){
                showToday = competition.isShowToday();
            }else{
                // A forced state is written to three places: the competition's country, the shared
                // filter (final flag false, where the all adapter passes true) and showToday. That
                // way the all tab sees the same choice.
                if(selectAll == 1){
                    competition.country.addCompetition(competition, false);
                    AppServices.getInstance().getCompetitionFilter().removeCompetition(competition, false, false);
                    showToday = true;
                }else{
                    competition.country.addCompetition(competition, true);
                    AppServices.getInstance().getCompetitionFilter().addCompetition(competition, false, false);
                    showToday = false;
                }
                competition.showToday(showToday);
            }

            // For example, 5 competitions with selectAll -1 end with shownCount 0 and hiddenCount
            // 5, so updateButtonStates enables only add-all.
            if(showToday){
                shownCount++;
            }else{
                hiddenCount++;
            }
            competitionGroup.insertItem(competition);
        }

        // The old source is cleared and the new group installed at index 0 before the title is
        // refreshed and source 0 selected.
        clearSources();
        addSource(0, competitionGroup, activity);

        updateTabTitle();
        resetSources();
        selectSource(0);
    }
    void updateButtonStates() {
        updateTabTitle();
        ToolbarButton addButton    = ToolbarManager.getInstance().getButton(R.id.compsFilterAddAll);
        ToolbarButton removeButton = ToolbarManager.getInstance().getButton(R.id.compsFilterRemoveAll);

        // Remove-all needs at least one shown competition and add-all at least one hidden one.
        // With no competitions playing today, both are disabled.
        if(shownCount > 0){
            removeButton.enable();
        }else{
            removeButton.disable();
        }

        if(hiddenCount > 0){
            addButton.enable();
        }else{
            addButton.disable();
        }

	}

    public void loadCompetitions(){
        // Gives the listener empty results for code 6 with the range type and code 27 with the
        // competition type. It also accepts types 29, 16 and 6 before being registered under _tag,
        // which onDataChanged later unregisters.
        MessageListener listener = new AdapterMessageListener();
        listener.accept(MessageFactory.emptyResult(6, DATA_TYPES.RANGE_DTYPE));
        listener.accept(MessageFactory.emptyResult(27, DATA_TYPES.COMPETITION_DTYPE));
        listener.acceptType(29); // MARK FAVOURITE
        listener.acceptType(16);
        listener.acceptType(6);
        AppServices.getInstance().getNotifier().register(_tag, listener);
    }


    public void setTabBuilder(DayTabAdapter builder) {
        this.tabBuilder = builder;
    }
    public void updateTabTitle(){
        if(tabBuilder != null){
            // Only index 0 of the two-entry array is filled: the today label followed by shown
            // over total, such as (3/8) for 3 shown of 8. Nothing runs without a tab builder.
            String[] tabTitles = new String[2];
            tabTitles[0] = AppUtils.getString(R.string.today_up) + " (" + shownCount + "/" + competitionGroup.getItemCount() + ")";
            tabBuilder.setTexts(0, tabTitles);
        }
    }
    @Override
    public void onDataChanged() {
		AppServices.getInstance().getNotifier().unregister(_tag);

    }

    @Override
    public void onDataReady(Message2 result) {
        synchronized (lock) {

            int mstatus = result.getCode();
            switch (mstatus) {
                // Codes 16 and 27 set loading, then fall through to the empty default; the base
                // class handles every message.
                case 16:
                case 27: {
                    setLoading(true);
                }
                default:
            }

            super.onDataReady(result);
        }
    }

    @Override
    public void onLoading(Message2 result) {
        synchronized (lock) {
            // Only code 16 loading notices reach the base class.
            if (result.getCode() == 16) {
                super.onLoading(result);
            }
        }
    }

    @Override
    public void onSuccess(Message2 result) {

        synchronized (lock) {

            int mstatus = result.getCode();
            // Code 29 marks a favourite from the key's id and count exactly as the all adapter
            // does, swallowing parse failures. A code 6 success only triggers a select when
            // rangeSelected is true, and is dropped otherwise. Every other code reaches the base
            // onSuccess whatever its data, unlike the all adapter, which requires null data.
            if (mstatus == 29) {
                setLoading(true);
                String key = result.getData();
                String countStr = MessageConstants.getCount(key);
                String idStr = MessageConstants.getId(key);

                try {
                    int ct = Integer.parseInt(idStr);
                    int count = Integer.parseInt(countStr);

                    if (count > 0) {
                        CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(ct);
                        if (!competition.isFavorite())
                            competition.setFavorite(true);
                    }
                } catch (Exception e) {

                }

                super.onDataReady(result);
            } else if(mstatus == 6){
                if(rangeSelected)
                    handler.sendSelect(1);
            } else {
                super.onSuccess(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is cast before the switch, so every view whose clicks arrive here must carry a
        // CompetitionData.
        CompetitionData competition = (CompetitionData) v.getTag();
        switch (v.getId()) {
            case R.id.compsFilterFavoriteIcon:
            {
                if(competition.isFavorite()) {
                    competition.setFavorite(false);
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id, 0);
                } else {
                    competition.setFavorite(true);
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id,
                                                                   AppServices.getInstance().getNotificationsManager().getNotifications(2, competition.id, true));
                }

                break;
            }
            case R.id.compsFilterSelectionIcon:
            case R.id.compsFilterSelectionArea:
            {
                // Counts are adjusted in place rather than rebuilt. Hiding moves one competition
                // from shown to hidden and records it in its country and the shared filter;
                // showing does the reverse.
                if(competition.isShowToday()) {
                    competition.showToday(false);
                    AppUtils.logDebug("FILTER_COMPS hide "+ competition.name + " " + competition.id);

                    shownCount--;
                    hiddenCount++;
                    competition.country.addCompetition(competition, true);
                    AppServices.getInstance().getCompetitionFilter().addCompetition(competition, false, false);

                } else {
                    AppUtils.logDebug("FILTER_COMPS show "+ competition.name + " " + competition.id);

                    competition.showToday(true);
                    shownCount++;
                    hiddenCount--;
                    competition.country.addCompetition(competition, false);
                    AppServices.getInstance().getCompetitionFilter().removeCompetition(competition, false, false);
                }
                updateButtonStates();
                refreshItems(true);
                break;
            }

            case R.id.compsFilterNotificationIcon:
            {
                // Toggles notifications: enabled ones are set to 0, and otherwise they are set to
                // getNotifications(2, id, true).
                if(AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(competition.id)){
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id, 0);
                } else {
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id,
                                                                   AppServices.getInstance().getNotificationsManager().getNotifications(2, competition.id, true));
                }

                break;
            }
        }
    }

    @Override
    public void retry() {
        // Keeps each competition's current flag, so changes made in the all tab appear here.
        rebuildCompetitionList(0);
    }

    @Override
    public MessageFactory.UpdateStatus applyChange(Object item, MessageFactory.UpdateStatus updateStatus, Message2 update) {

		int code = update.getCode();
		// For code 6, rangeSelected follows whether the data type is the range type. Every update,
		// whatever its code, is returned as NOTMINE.
		if(code == 6){
		    if(update.getDataType() == DATA_TYPES.RANGE_DTYPE){
		        rangeSelected = true;
            }else{
		        rangeSelected = false;
            }

        }
		return MessageFactory.UpdateStatus.NOTMINE;
	}


}
