/*
 * Backs the list of every competition, grouped by country, on the page where the user picks which
 * competitions stay filtered out. The constructor registers an AdapterMessageListener with the
 * shared notifier under this adapter's tag. Incoming messages then reach onDataReady, onSuccess,
 * onLoading and onError, and applyChange feeds each country item into the CountryList source. Taps
 * in onClick change a competition's or a whole country's filter state through the shared
 * competition filter. They then recount the add-all and remove-all toolbar buttons from
 * per-country totals and, when a today fragment has been set, call retry on its adapter so both
 * tabs agree.
 */
package com.torravio.f24.ui.Matches.CompetitionsFilter;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.DATA_TYPES;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.data.cache.CompetitionStore;
import app.ads.CountryGroup;
import app.ads.CountryList;
import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.messaging.Message2;
import app.messaging.MessageConstants;
import app.messaging.MessageListener;
import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.state.AppServices;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.util.AppUtils;

public class AllCompetitionsFilterAdapter extends ListDataAdapter {

    /**
     * Source at index 0. It holds the CountryGroup sections that header taps expand and that code
     * 16 data-ready messages look up by id.
     */
    public CountryList countryAdapter;

	/**
	 * Competition cache read by retry, taken from AppServices once in the constructor.
	 */
	CompetitionStore dataSource;

    /**
     * Set by setTodayFragment and may stay null; every caller checks it, and then its adapter,
     * before asking for a retry.
     */
    TodayCompetitionsFilterFragment todayFragment;

    AllCompetitionsFilterFragment allFragment;

    /**
     * Same object as allFragment, held under its ListFragment type.
     */
    ListFragment listFragment;

    /**
     * The fragment passed in must be an AllCompetitionsFilterFragment, since it is cast to one.
     * The notifier listener is registered here, before retry requests any data.
     */
    public AllCompetitionsFilterAdapter(FragmentActivity activity, MatchesActionCodes fragment) {
        super(activity, fragment);
        dataSource = AppServices.getInstance().getCompetitionStore();
        setTag("FilterCompsAll");
        listFragment = fragment;
        this.allFragment = (AllCompetitionsFilterFragment) fragment;

		/*
         * Country layout will expand/collapse aware
		 */
        countryAdapter = new CountryList();
        addSource(0, countryAdapter, activity);

        loadCountries();
    }

    /**
     * Sets the toolbar directly for the state removeAllCompetitions leaves, with nothing left to
     * remove, instead of recounting every country as updateButtonStates does.
     */
    void updateButtonsForRemoveAll() {
		ToolbarButton addButton    = ToolbarManager.getInstance().getButton(R.id.compsFilterAddAll);
		ToolbarButton removeButton = ToolbarManager.getInstance().getButton(R.id.compsFilterRemoveAll);
		removeButton.disable();
		addButton.enable();
	}

    /**
     * Counterpart of updateButtonsForRemoveAll for the state addAllCompetitions leaves, with
     * nothing left to add.
     */
    void updateButtonsForAddAll() {
		ToolbarButton addButton    = ToolbarManager.getInstance().getButton(R.id.compsFilterAddAll);
		ToolbarButton removeButton = ToolbarManager.getInstance().getButton(R.id.compsFilterRemoveAll);
		removeButton.enable();
		addButton.disable();
	}


    /**
     * Gives the listener empty results for code 16 with the competition and country types and for
     * code 27 with the competition type. It also accepts types 29 and 16 before being registered
     * under _tag. onDataChanged later unregisters it under the same tag.
     */
    public void loadCountries() {

        MessageListener listener = new AdapterMessageListener();
        DATA_TYPES competitionType = DATA_TYPES.COMPETITION_DTYPE;
        listener.accept(MessageFactory.emptyResult(16, competitionType));
        listener.accept(MessageFactory.emptyResult(16, DATA_TYPES.COUNTRY_DTYPE));
        listener.accept(MessageFactory.emptyResult(27, competitionType));
        listener.acceptType(29); // MARK FAVOURITE
        listener.acceptType(16);
        AppServices.getInstance().getNotifier().register(_tag, listener);
    }

    public void setTodayFragment(TodayCompetitionsFilterFragment today) {
        this.todayFragment = today;
    }

    @Override
    public void onDataChanged() {
		// Drops the listener registered in loadCountries, so no further notifier messages reach
		// this adapter.
		AppServices.getInstance().getNotifier().unregister(_tag);

    }

    @Override
    public void onDataReady(Message2 result) {
        synchronized (lock) {

            DATA_TYPES qtype = result.getDataType();
            switch (qtype) {
                default:
            }

            // For code 16 the message data is a numeric country id. The matching group is marked
            // expanded and no longer loading, clearing the loading flag a header tap sets before
            // it starts the background country filter. The case then falls into the empty default,
            // and the base class handles every message.
            int mstatus = result.getCode();
            switch (mstatus) {
                case 16: {
                    String key = result.getData();
                    if (key != null) {
                        Integer code     = Integer.parseInt(key);
                        CountryGroup group = (CountryGroup) countryAdapter.findChildById(code);
                        if(group != null){
							group.loading = false;
							group.expanded = true;
                        }

                    }
                }
                default:
            }

            super.onDataReady(result);
        }
    }

    /**
     * An error whose data is the string "search" is turned into a success: loading is set and the
     * base onSuccess runs instead of the base onError. Any other error, including one with null
     * data, goes to the base handler.
     */
    @Override
    public void onError(Message2 result, int errno, String message) {

        String key = result.getData();
        if (key != null && key.equals("search")) {
            setLoading(true);
            super.onSuccess(result);
            return;
        }
        super.onError(result, errno, message);
    }

    @Override
    public void onLoading(Message2 result) {
        synchronized (lock) {
            // Only code 16 loading notices reach the base class; other codes are dropped here.
            if (result.getCode() == 16) {
                super.onLoading(result);
            }
        }
    }

    @Override
    public void onSuccess(Message2 result) {

        synchronized (lock) {

            // For code 29, MessageConstants splits the key into a competition id and a count. A
            // count above zero marks that competition as a favourite, so id "42" with count "3"
            // sets the flag if it is unset. A parse failure or missing competition ends in the
            // empty catch, and the message still goes to the base onDataReady. Other codes reach
            // the base onSuccess only when their data is null; messages carrying data are dropped.
            if (result.getCode() == 29) {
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

            } else if (result.getData() == null) {
                super.onSuccess(result);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.countryFilterSelectionIcon:
            case R.id.countryFilterSelectionArea: {

                // A country row toggles all of its competitions at once. With none removed, all
                // are removed; otherwise everything is added back. For example, a country with 2
                // of 5 removed returns to 0 removed on tap.
                CountryData country   = (CountryData) v.getTag();
                Toast       successToast;
                if(country.getRemovedCompetitionsCount() == 0){
                    country.removeAllCompetitionsFromFilter();
                    successToast = Toast.makeText(activity, R.string.competition_filter_toast_country_remove_permanent, Toast.LENGTH_SHORT);
                    successToast.show();
                }else{
                    country.addAllCompetitionsToFilter();
                    successToast = Toast.makeText(activity, R.string.competition_filter_toast_country_add_permanent, Toast.LENGTH_SHORT);
                    successToast.show();
                }
                // The toast is cancelled 700 ms after it is shown, well before LENGTH_SHORT would
                // end it. The Handler uses the looper of the click thread.
                final Toast fSuccessToast = successToast;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fSuccessToast.cancel();
                    }
                }, 700);
                // Buttons are recounted over all countries, and the today tab is rebuilt because
                // it reads the same competition filter.
                updateButtonStates();
                refreshItems(false);

                TodayCompetitionsFilterFragment today = this.todayFragment;
                if(today != null){
                    TodayCompetitionsFilterAdapter todayAdapter = today.todayAdapter;
                    if(todayAdapter != null){
                        todayAdapter.retry();
                    }
                }
                break;
            }

            case R.id.compsFilterSelectionIcon:
            case R.id.compsFilterSelectionArea: {

                CompetitionData competition = (CompetitionData) v.getTag();

                // update model
                if (AppServices.getInstance().getCompetitionFilter().isCompetitionFiltered(competition)) {
                    competition.showToday(true);
                    AppUtils.logDebug("FILTER_COMPS show " +competition.name + " " + competition.id);
                    competition.country.addCompetition(competition, false);
                    AppServices.getInstance().getCompetitionFilter().removeCompetition(competition, false, true);
                } else {
                    AppUtils.logDebug("FILTER_COMPS hide "+ competition.name + " " + competition.id);
                    competition.showToday(false);
                    competition.country.addCompetition(competition, true);
                    AppServices.getInstance().getCompetitionFilter().addCompetition(competition, false, true);
                }

                updateButtonStates();
                refreshItems(true);

                TodayCompetitionsFilterFragment today = this.todayFragment;
                if(today != null){
                    TodayCompetitionsFilterAdapter todayAdapter = today.todayAdapter;
                    if(todayAdapter != null){
                        todayAdapter.retry();
                    }
                }

            }
            break;

            case R.id.compsFilterFavoriteIcon: {

                CompetitionData competition = (CompetitionData) v.getTag();

                // Unfavouriting sets the competition's notifications to 0. Favouriting sets them
                // to whatever getNotifications(2, id, true) returns. As in the header case,
                // resetSources runs before refreshItems.
                if (competition.isFavorite()) {
                    competition.setFavorite(false);
                    // update also notification adapter
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id, 0);
                } else {
                    competition.setFavorite(true);
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id,
                            AppServices.getInstance().getNotificationsManager().getNotifications(2, competition.id, true));
                }

                resetSources();
                refreshItems(true);
            }
            break;

            case R.id.compsFilterNotificationIcon: {
                // Sets notifications to getNotifications(2, id, true) without checking their
                // current state, whereas the today adapter turns them off when they are already
                // enabled.
                CompetitionData competition = (CompetitionData) v.getTag();
                AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(competition.id,
                        AppServices.getInstance().getNotificationsManager().getNotifications(2, competition.id, true));
            }
            break;

            case R.id.countryHeaderArea: {
                // The view tag holds the section position. A collapsed group is marked loading and
                // expanded, its limit toggled and the list redrawn. A background filter by the
                // country's id then starts, and its later code 16 message clears loading in
                // onDataReady. An already expanded group only toggles its limit, so expanded stays
                // true.
                Integer position = (Integer) v.getTag();
                CountryGroup country  = (CountryGroup) countryAdapter.findSectionAt(position);

                Competition      cc       = country.getCountry();
                if (!country.expanded) {

                    country.loading = true;
                    country.toggleLimit();
                    country.expanded = true;
                    resetSources();
                    refreshItems(true);
                    AppServices.getInstance().getCompetitionStore().filterByCountryInBackground(cc.id);
                } else {
                    country.toggleLimit();
                    resetSources();
                    refreshItems(true);
                }

                ImageView plusIcon  = (ImageView) v.findViewById(R.id.matchesListCompetitionOpen);
                ImageView minusIcon = (ImageView) v.findViewById(R.id.matchesListCompetitionClose);

                // The icons follow limit rather than expanded: -1 shows the minus icon, and any
                // other value shows the plus icon.
                if (country.limit == -1) {
                    minusIcon.setVisibility(View.VISIBLE);
                    plusIcon.setVisibility(View.GONE);
                } else {
                    minusIcon.setVisibility(View.GONE);
                    plusIcon.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    @Override
    public void retry() {

        // Runs only while pending is false. Each cached competition adds its non-null country to
        // the country list and is dispatched as an update. pending is then set, even for a null
        // map, so later calls do nothing.
        if (!pending) {
			HashMap list = dataSource.getCompetitions(true);
			if (list != null) {
				for (Map.Entry entry : (Set<Map.Entry>) list.entrySet()) {
					CompetitionData comp    = (CompetitionData) entry.getValue();
					// synchronize country list

                    CountryData cc    = comp.country;
                    if(cc != null)
                      countryAdapter.addCountry(cc);

					dispatchUpdate(comp);
				}
			}
            pending = true;
        }
    }

    @Override
    public MessageFactory.UpdateStatus applyChange(Object item, MessageFactory.UpdateStatus updateStatus, Message2 update) {

        // Codes 16 and 27 set loading before the item is examined.
        int         id    = update.getCode();

        switch (id) {

            case 16:
            case 27:
                setLoading(true);
                break;

        }

        DATA_TYPES qtype = update.getDataType();

        // Country items are added to the country list and reported as NOTMINE; every other data
        // type returns the status it was given unchanged.
        switch (qtype) {

            case COUNTRY_DTYPE : {
                CountryData _country = (CountryData) item;
                countryAdapter.addCountry(_country);
                return MessageFactory.UpdateStatus.NOTMINE;
            }
            default:
                return updateStatus;
        }
    }

    void addAllCompetitions() {
        // Walks indexes from 0 up to the number of country sections, reading each with getItem.
        // Any index whose item fails the cast or the call is skipped by the empty catch. The
        // buttons are then set directly, and the today tab rebuilds.
        for(int i = 0; i < countryAdapter.getChildren().size(); i++){
            try{
                CountryData country = (CountryData) getItem(i);
                country.addAllCompetitionsToFilter();
            }catch (Exception e){

            }
        }
        updateButtonsForAddAll();
        refreshItems(true);

        TodayCompetitionsFilterFragment today = this.todayFragment;
        if(today != null){
            TodayCompetitionsFilterAdapter todayAdapter = today.todayAdapter;
            if(todayAdapter != null){
                todayAdapter.retry();
            }
        }
    }

    void removeAllCompetitions() {
        // Mirror of addAllCompetitions: it removes every country's competitions, sets the buttons
        // for the all-removed state and rebuilds the today tab.
        for(int i = 0; i < countryAdapter.getChildren().size(); i++){
            try{
                CountryData country = (CountryData) getItem(i);
                country.removeAllCompetitionsFromFilter();
            }catch (Exception e){

            }
        }
        updateButtonsForRemoveAll();
        refreshItems(true);
        TodayCompetitionsFilterFragment today = this.todayFragment;
        if(today != null){
            TodayCompetitionsFilterAdapter todayAdapter = today.todayAdapter;
            if(todayAdapter != null){
                todayAdapter.retry();
            }
        }
    }

    /**
     * Sums removed and total competitions over all countries. Remove-all is disabled when
     * everything is removed, and add-all when nothing is. So 3 removed of 10 enables both, 0 of 10
     * enables only remove-all, and 10 of 10 enables only add-all. With no readable countries both
     * sums are 0, which disables both buttons.
     */
    void updateButtonStates(){
        int removedCount = 0;
        int competitionCount = 0;
        for(int i = 0; i < countryAdapter.getChildren().size(); i++){
            try{
                CountryData country = (CountryData) getItem(i);
                removedCount += country.getRemovedCompetitionsCount();
                competitionCount += country.getCompetitionsCount();
            }catch (Exception e){

            }
        }
        ToolbarButton addButton    = ToolbarManager.getInstance().getButton(R.id.compsFilterAddAll);
        ToolbarButton removeButton = ToolbarManager.getInstance().getButton(R.id.compsFilterRemoveAll);
        if(removedCount == competitionCount){
            removeButton.disable();
        }else{
            removeButton.enable();
        }

        if(removedCount == 0){
            addButton.disable();
        }else{
            addButton.enable();
        }
    }
}
