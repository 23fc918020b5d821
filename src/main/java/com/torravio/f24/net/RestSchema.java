/*
 * Retrofit declares the HTTP API as annotated methods, and every endpoint here is a GET. Each
 * method builds a relative request from its annotation: @Path values fill the braced segments, and
 * @Query values are appended as parameters. Each returned Call does nothing until it is executed
 * or enqueued. The typed result comes from whatever converter the Retrofit instance was built
 * with. Paths without a leading slash resolve against the base URL. The two @Url methods instead
 * take the whole destination.
 */
package com.torravio.f24.net;

import com.torravio.f24.data.model.JsonResponse.AdvertisingResponse;
import com.torravio.f24.data.model.JsonResponse.doCompetitionTableResponse;
import com.torravio.f24.data.model.JsonResponse.doCompetitionsResponse;
import com.torravio.f24.data.model.JsonResponse.doCountriesResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchActionsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchDetailsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchOddsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchPredictionsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchStatsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchUpdateResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchesOddsResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.data.model.JsonResponse.doStart;
import com.torravio.f24.data.model.JsonResponse.doTeamsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestSchema
{
    /**
     * Sends the platform as a query parameter, e.g. start?platform=android. Retrofit omits a null
     * query value.
     */
    @GET("start")
    Call<doStart> doStart(@Query("platform") String platform);

    @GET("competitions")
    Call<doCompetitionsResponse> doCompetitions();

    @GET("teams")
    Call<doTeamsResponse> doTeams();

    @GET("countries")
    Call<doCountriesResponse> doCountries();

    /**
     * Retrofit URL-encodes the substituted id because the Path is not marked encoded, so the id
     * must be a single path segment.
     */
    @GET("competition/{competition_id}/fixtures")
    Call<doMatchesResponse> doCompetitionFixture(@Path("competition_id") String competition_id);

    @GET("competition/{competition_id}/standings")
    Call<doCompetitionTableResponse> doCompetitionTable(@Path("competition_id") String competition_id);

    @GET("team/{team_id}/matches")
    Call<doMatchesResponse> doTeamMatches(@Path("team_id") String team_id);

    @GET("matches/day")
    Call<doMatchesResponse> doMatchesToday();

    /**
     * dd is inserted as-is into the path, so its format must be the one the server expects for a
     * day.
     */
    @GET("matches/day/{dd}")
    Call<doMatchesResponse> doMatchesForDay(@Path("dd") String dd);

    /**
     * Takes the same response type as the day listings, keyed by an update value in the path.
     */
    @GET("matches/update/{update}")
    Call<doMatchesResponse> doMatchesUpdate(@Path("update") String update);

    /**
     * The fields query is fixed in the annotation, so this single request asks for actions,
     * predictions and statistics together.
     */
    @GET("match/{match_id}?fields=actions:predictions:statistics")
    Call<doMatchDetailsResponse> doMatchDetails(@Path("match_id") String match_id);

    @GET("match/{match_id}/actions")
    Call<doMatchActionsResponse> doMatchActions(@Path("match_id") String match_id);

    @GET("match/{match_id}/statistics")
    Call<doMatchStatsResponse> doMatchStats(@Path("match_id") String match_id);

    /**
     * Both the match and the publisher are path segments, and type=details is always sent.
     */
    @GET("match/{match_id}/multiodds/{publisher}?type=details")
    Call<doMatchOddsResponse> doMatchOdds(@Path("match_id") String match_id, @Path("publisher") String publisher);

    @GET("matches/odds/{publisher}")
    Call<doMatchesOddsResponse> doMatchesOdds(@Path("publisher") String publisher);

    @GET("match/{match_id}/predictions")
    Call<doMatchPredictionsResponse> doMatchPredictions(@Path("match_id") String match_id);

    /**
     * The three add methods share one path and differ only in the query key: mw for FT, muo for UO
     * and mng for NG. The caller must therefore pick the method matching the prediction type.
     */
    @GET("match/{match_id}/predictions/add")
    Call<doMatchPredictionsResponse> doMatchPredictionsAddFT(@Path("match_id") String match_id, @Query("mw") String prediction);

    @GET("match/{match_id}/predictions/add")
    Call<doMatchPredictionsResponse> doMatchPredictionsAddUO(@Path("match_id") String match_id, @Query("muo") String prediction);

    @GET("match/{match_id}/predictions/add")
    Call<doMatchPredictionsResponse> doMatchPredictionsAddNG(@Path("match_id") String match_id, @Query("mng") String prediction);

    /**
     * Match, competition and team subscriptions use the same pattern. The notifications value
     * toggles the subscription, and the raw body comes back as a String.
     */
    @GET("match/{match_id}/notifications/set/sub")
    Call<String> doMatchNotification(@Path("match_id") String match_id, @Query("notifications") String enable);

    @GET("competition/{competition_id}/notifications/set/sub")
    Call<String> doCompetitionNotification(@Path("competition_id") String competition_id, @Query("notifications") String enable);

    @GET("team/{team_id}/notifications/set/sub")
    Call<String> doTeamNotification(@Path("team_id") String team_id, @Query("notifications") String enable);

    @GET("match/{match_id}/updates")
    Call<doMatchUpdateResponse> doMatchUpdate(@Path("match_id") String match_id);

    /**
     * Attaches the push token as a query parameter. Detach sends no token, so the server must
     * identify the device some other way.
     */
    @GET("notifications/push/attach")
    Call<String> doPushRegister(@Query("token") String token);

    @GET("notifications/push/detach")
    Call<String> doPushUnregister();


    @GET
    Call<String> doTrack(@Url String destUrl);

    /**
     * Fetches a campaign from a caller-supplied URL and converts it to AdvertisingResponse.
     */
    @GET
    Call<AdvertisingResponse> doCampaign(@Url String destUrl);
}
