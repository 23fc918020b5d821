/*
 * Caches countries by id and reports status through the bus given to the constructor. Replies
 * reach onSuccess, where code 20 passes the countries list to the country store held by
 * AppServices. resolveStatus reports only ADDED for a new id and NOTMODIFIED otherwise, so
 * existing entries are never reported as updated.
 */
package app.data.cache;

import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.JsonResponse.CountriesResponse;
import com.torravio.f24.data.model.JsonResponse.doCountriesResponse;

import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.util.AppUtils;
import app.messaging.MessageBus;
import app.messaging.MessageStatus;
import rest.PendingRequest;
import app.state.AppServices;

public class CountryStore extends MessageFactory {

    private static DATA_TYPES dataType = DATA_TYPES.COUNTRY_DTYPE;

    public CountryStore(MessageBus bus) {
        super();
        this.setDataType(dataType);
        setListener(bus);
        this.setParent(this);
    }

    public CountryData getCountry(int countryId) {
        return (CountryData) super.getItem(countryId);
    }


 /*
   API RESPONSES
 */

    private void handleCountriesResponse(PendingRequest message, CountriesResponse response) {

        // A missing or empty list is skipped, and onSuccess still sends success afterwards.
        if (response.countries != null && response.countries.list.size() > 0) {
            AppServices.getInstance().getCountryStore().processList(this.resultFromRequest(message), response.countries.list);
        }

    }

    @Override
    public void onSuccess(PendingRequest message, Object response) {
        AppUtils.logDebug("********** API_RESPONSE_COMPETITIONS [SUCCESS] " + message);

        // 20 = countries list
        switch (message.requestCode) {

            case 20: {
                final doCountriesResponse cResponse = (doCountriesResponse) response;
                handleCountriesResponse(message, cResponse.result);
                break;
            }
        }

        // Sent for every request code, not only 20.
        this.notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, this.resultFromRequest(message));
    }

    /**
     * The new country is completed with extra before o1 is checked, so a failure there yields
     * NOTMODIFIED even for a new id.
     */
    @Override
    public MessageFactory.UpdateStatus resolveStatus(Competition o1, Competition o2, Object extra) {
        try {
            CountryData newO2 = (CountryData) o2;
            newO2.complete(extra);

            if (o1 == null) return MessageFactory.UpdateStatus.ADDED;
            return MessageFactory.UpdateStatus.NOTMODIFIED;

        } catch (Exception e) {
            return MessageFactory.UpdateStatus.NOTMODIFIED;
        }

    }
}
