/*
 * Checks how Gson maps the API's start and matches replies onto the model classes, and what the
 * model accessors return for present, missing or malformed values. The start-reply tests share one
 * fixed envelope and vary only the application block.
 */
package com.torravio.f24.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torravio.f24.data.model.JsonResponse.MatchesResponse;
import com.torravio.f24.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.data.model.JsonResponse.doStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartResponseTest {

    /**
     * The application text is spliced in raw, so it must itself be a valid JSON object. The rest
     * is fixed: time 1700000000, session token s-1 and user 7 with identity token id-7.
     */
    private static doStart parse(String application) {
        return new Gson().fromJson("{\"time\":1700000000,\"result\":{\"application\":" + application
                + ",\"session\":{\"token\":{\"token\":\"s-1\"}},\"user\":{\"id\":7,\"identity\":{\"token\":\"id-7\"}}}}",
                doStart.class);
    }

    @Test
    public void startReplyGivesSessionUserAndApplicationSettings() {
        doStart start = parse("{\"protocol\":{\"secure\":true},\"privacy\":{\"url\":\"https://privacy.example\",\"showGDPR\":true},"
                + "\"odds\":{\"key\":\"k\"},\"advertising\":{\"id\":\"ad-1\"}}");

        // The time field holds the whole seconds value as a long.
        assertEquals(1700000000L, start.time);
        // The token is nested as session.token.token, yet getToken returns the inner string
        // directly.
        assertEquals("s-1", start.result.session.getToken());
        assertEquals("id-7", start.result.user.identity.token);
        assertTrue(start.result.application.isSslProtocol());
        assertTrue(start.result.application.showGDPR());
        assertEquals("https://privacy.example", start.result.application.privacy());
        assertEquals("k", start.result.application.oddsKey());
        assertEquals("ad-1", start.result.application.getAdId());
    }

    @Test
    public void missingOrPlaceholderApplicationBlocksFallBack() {
        // There are no protocol, odds or advertising blocks, and the privacy block's url and
        // string-valued showGDPR are both rejected by the accessors.
        ApplicationInfo app = parse("{\"privacy\":{\"url\":\"https://www.google.com\",\"showGDPR\":\"yes\"}}").result.application;

        assertFalse(app.isSslProtocol());
        assertFalse(app.showGDPR());
        assertNull(app.privacy());
        // The odds key falls back to an empty string, not null, while the click url falls back to
        // null.
        assertEquals("", app.oddsKey());
        assertNull(app.oddsClickUrl());
    }

    @Test
    public void privacyAndHelpBlocksWithoutAUrlGiveNoUrl() {
        // showGDPR is still read when the privacy block has no url, and an empty help block gives
        // a null help url.
        ApplicationInfo app = parse("{\"privacy\":{\"showGDPR\":true},\"help\":{}}").result.application;

        assertTrue(app.showGDPR());
        assertNull(app.privacy());
        assertNull(app.help());
    }

    @Test
    public void emptyBackgroundOfACompetitionOrLeagueGivesNoColour() {
        // A competition and a league that each have an empty background string must parse and
        // yield colour 0 rather than fail.
        MatchesResponse day = new Gson().fromJson("{\"time\":1700000000,\"result\":{"
                + "\"competitions\":{\"list\":[{\"id\":10,\"name\":\"Premier Division\",\"background\":\"\"}]},"
                + "\"leagues\":{\"list\":[{\"id\":100,\"competition_id\":10,\"background\":\"\"}]}}}", doMatchesResponse.class).result;

        assertEquals(0, day.competitions.list.get(0).getCompetitionColor());
        assertEquals(0, day.leagues.list.get(0).getCompetitionColor());
    }
}
