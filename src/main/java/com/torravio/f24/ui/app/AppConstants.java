/*
 * Holds the app's fixed configuration. A single production switch picks production or staging
 * hosts for both the API and the ad service. A lazily filled table turns numeric endpoint ids into
 * endpoint names. Two arrays hold preference keys and their default values, which other code reads
 * by index.
 */
package com.torravio.f24.ui.app;

import java.util.HashMap;

public abstract class AppConstants {
   public static final Boolean flagFalse = false;
   public static final Boolean defaultFlagFalse = flagFalse;

   public static final Boolean useProductionApi = true;
   /**
    * Ads follow the API switch, so changing useProductionApi moves the API host and the ad URL
    * between production and staging together.
    */
   public static final Boolean useProductionAds = useProductionApi;


   public abstract static class ApiConfig {
      /**
       * With both flags true this is the HTTPS production ad URL; the staging alternative is plain
       * HTTP.
       */
      public static final String adBaseUrl = useProductionAds ? "https://ad.provider.example" : "http://staging.ad.provider.example";

      public static final String apiHost = useProductionApi ?
                                           "api.service.provider.example" : "api.staging.service.provider.example";
      /**
       * Both base URLs use the host chosen above, differ only in scheme and end in the /v2 path.
       */
      public static final String apiBaseUrlHttp = "http://" + apiHost + "/v2";
      public static final String apiBaseUrlHttps = "https://" + apiHost + "/v2";

      /**
       * Raw map from boxed Integer id to endpoint name; it stays empty until the first
       * getEndpointName call.
       */
      private static final HashMap endpointNames = new HashMap();

      /**
       * Fills the table on first use, detected by a size of zero, then looks up the id boxed to an
       * Integer; an id with no entry, such as 0 or 33, returns null.
       */
      public static String getEndpointName (int id) {
         if (endpointNames.size() == 0) {
            initEndpointNames();
         }
         return (String)endpointNames.get(id);
      }

      /**
       * Ids run from 1 to 32 but are not in numeric order: 31 and 32 sit beside 13 as further
       * prediction endpoints.
       */
      private static void initEndpointNames () {
         endpointNames.put(1, "doStart");
         endpointNames.put(2, "doCampaign");
         endpointNames.put(3, "doTrack");

         endpointNames.put(4, "doMatchesToday");
         endpointNames.put(5, "doMatchesForDay");
         endpointNames.put(6, "doMatchesUpdate");
         endpointNames.put(7, "doMatchesOdds");
         endpointNames.put(8, "doMatchUpdate");
         endpointNames.put(9, "doMatchOdds");
         endpointNames.put(10, "doMatchDetails");
         endpointNames.put(11, "doMatchActions");
         endpointNames.put(12, "doMatchPredictions");
         endpointNames.put(13, "doMatchPredictionsAddFT");
         endpointNames.put(31, "doMatchPredictionsAddUO");
         endpointNames.put(32, "doMatchPredictionsAddNG");
         endpointNames.put(14, "doMatchStats");
         endpointNames.put(15, "doMatchNotification");

         endpointNames.put(16, "doCompetitions");
         endpointNames.put(17, "doCompetitionFixture");
         endpointNames.put(18, "doCompetitionTable");
         endpointNames.put(19, "doCompetitionNotification");

         endpointNames.put(20, "doCountries");

         endpointNames.put(21, "doTeams");
         endpointNames.put(22, "doTeamMatches");
         endpointNames.put(23, "doTeamNotification");

         endpointNames.put(24, "doPushRegister");
         endpointNames.put(25, "doPushUnregister");

         endpointNames.put(26, "adManager");
         endpointNames.put(27, "userFavorites");
         endpointNames.put(28, "eventsManager");
         endpointNames.put(29, "userNotification");
         endpointNames.put(30, "competitionsFilter");
      }
   }

   public abstract static class SettingsKeys {
      public static final String[] settingsKeys = {
         "settingsSoundEnabled", "settingsSoundVibrate", "settingsAutoSleep", "SettingsNotificationService",
         "SettingsNotificationMatchDefault", "SettingsCompFilter", "SettingsMatchesPlayAll",
         "settingsSoundNotificationEnabled", "settingsSoundNotificationVibrate", "settingsFastScrollEnabled",
         "SettingsNotificationTeamService", "SettingsNotificationCompService"
      };

      /**
       * Defaults pair with settingsKeys by position, so index 2 gives settingsAutoSleep a default
       * of false, which is how F24 reads it.
       */
      public static final boolean[] settingsDefaults = {
         true, false, false, true,
         false, true, false,
         true, false, true
      };
   }

}
