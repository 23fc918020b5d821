/*
 * Builds one match record from a JSON object and turns it into the texts and colours a list or
 * detail screen shows. loadFromJSON reads the fields, registers the home and guest teams with the
 * shared F24.dataManager, keeps only their ids, and then fills the date texts, the zero-zero flag
 * and the status and score texts, in that order. loadDetailsFromJSON rebuilds the action list with
 * a running score, reads the H/X/G advice counts and reports the change through
 * dataUpdated.matchChanged. The text getters rebuild their cached string only while it is null.
 * grabGeneratedDataAndCheckEvents moves detail data from an older instance and flags status
 * changes on the shared action.
 */
package com.torravio.f24.data.objects;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.libs.utils.TimeUtils;
import com.libs.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public fields are filled from the server JSON. Package fields hold the status code and display
 * strings derived from it; null in a string field means the matching getter must still build it.
 */
public class DataMatch extends DataObject
{
    // MATCH STATUS

    public static final int NotStarted_1 = 1;
    /**
     * Status codes are compared with the integer read from the "status" key. The pairs 7/14 and
     * 9/15 get the same treatment in every switch below.
     */
    public static final int PlayFirstTime_2 = 2;
    public static final int HalfTime_3 = 3;
    public static final int PlaySecondTime_4 = 4;
    public static final int FullTime_5 = 5;
    public static final int ExtraTime_6 = 6;
    public static final int Penalties_7 = 7;
    public static final int AfterExtraTime_8 = 8;
    public static final int AfterPenalties_9 = 9;
    public static final int Abandoned_10 = 10;
    public static final int Postponed_11 = 11;
    public static final int FullTimeOnly_12 = 12;
    public static final int Suspended_13 = 13;
    public static final int Penalties_14 = 14;
    public static final int AfterPenalties_15 = 15;
    public static final int WalkOver_16 = 16;
    public static final int Annulled_17 = 17;

    // JSON

    public String teamHId;
    /**
     * The team ids come from DataTeam.id after the team is registered with the data manager; every
     * getter looks the team up by id instead of holding a team object.
     */
    public String teamGId;
    /**
     * Held as the decimal text of the JSON long, or "0" when the "league" object is missing.
     */
    public String leagueId;
    public String countryId;

    /**
     * Taken from "update"."match" and "update"."actions"; each is 0 when its key is missing, and
     * both stay 0 when there is no "update" object.
     */
    public long update;
    public long actionsUpdateTime;
    public long advicesUpdateTime;

    /**
     * Counts from the "advices" object, set by loadDetailsFromJSON and copied across by
     * grabGeneratedDataAndCheckEvents.
     */
    public int advicesH;
    public int advicesX;
    public int advicesG;

    /**
     * Shared with the next instance of the same match through grabGeneratedDataAndCheckEvents,
     * which also calls set on it when the status changes.
     */
    public DataAction action = new DataAction();
    /**
     * Kept in arrival order; each entry carries the score as it stood after that action, as
     * computed by addAction.
     */
    public ArrayList<DataMatchAction> actions = new ArrayList<DataMatchAction>();

    /**
     * Read from "date"."start" and passed unchanged to TimeUtils.formatTimestamp for every date
     * text.
     */
    public long startTime;
    long endTime;

    /**
     * Provider ids from "advertising" as decimal strings; empty when the key is missing.
     */
    public ArrayList<String> advProvidersId = new ArrayList<String>();
    public boolean unavailable;


    // INTERNAL

    int status;
    /**
     * Cache for statusText(); updateScoresText overwrites it whenever it runs.
     */
    String statusText;
    String statusFullText;
    /**
     * Set to "-" when the JSON has no "minute", so the minute texts never get an empty value from
     * a missing key.
     */
    String minute = "";
    /**
     * Stays null until updateScoresText runs, because scoresText() has no lazy fallback.
     */
    String scoresText = null;
    String startDayText;
    String startTimeText;
    String startTimeFullText;
    String startTimeShortText;
    String pastScoresText;
    String allScoresText;
    String detailText = "";
    String info = "";
    /**
     * Starts true and is only recomputed by updateScores from the two team scores.
     */
    boolean isZeroZero = true;
    /**
     * Built once by leagueText() and never cleared.
     */
    String leagueText;

    /**
     * Flags from the four entries of the "played" array; all stay false when the key is missing.
     * Only extraTimePlayed is read here, to choose between ET and FT texts.
     */
    boolean firstHalfPlayed;
    boolean secondHalfPlayed;
    boolean extraTimePlayed;
    boolean penaltiesPlayed;

    boolean liveBetting;



//DataObject
    //------------------------------------------

    @Override
    public void loadFromJSON(final JSONObject jsonMatch) throws Exception
    {
        // Base parsing runs first; id is inherited and is later passed to matchChanged and
        // action.set.
        super.loadFromJSON(jsonMatch);

        // A league with id 42 gives "42"; a missing "league" object gives "0".
        leagueId = "" + (jsonMatch.has("league") ? jsonMatch.getJSONObject("league").getLong("id") : 0 );
        countryId = "" + (jsonMatch.has("country") ? jsonMatch.getJSONObject("country").getLong("id") : 0 );

        // "date", "start" and "status" are required: getJSONObject and getInt throw JSONException
        // when they are missing, which aborts the whole load.
        startTime = jsonMatch.getJSONObject("date").getLong("start");
        status = jsonMatch.getInt("status");
        info = jsonMatch.has("info") ? jsonMatch.getString("info") : "";

        if (jsonMatch.has("advertising"))
        {
            try
            {
                // getJSONArray throws JSONException when "advertising" holds a single number. The
                // catch then reads that number as one id.
                JSONArray adv = jsonMatch.getJSONArray("advertising");
                for (int i = 0 ; i < adv.length(); i++)
                {
                    String providerId = "" + adv.getLong(i);
                    advProvidersId.add(providerId);
                }
            }
            catch(JSONException e)
            {
                // "advertising" may also be a single id instead of a list
                String providerId = "" + jsonMatch.getLong("advertising");
                advProvidersId.add(providerId);
            }
        }
        // The cast assumes "update" holds an object when it is present.
        JSONObject updateJSON = jsonMatch.has("update") ? ((JSONObject) jsonMatch.get("update")) : null;
        if (updateJSON != null)
        {
            update = updateJSON.has("match") ? updateJSON.getLong("match") : 0;
            actionsUpdateTime = updateJSON.has("actions") ? updateJSON.getLong("actions") : 0;
        }
        unavailable = jsonMatch.has("unavailable") ? jsonMatch.getBoolean("unavailable") : false;
        // An empty "minute" string is kept as it is; only a missing key becomes "-".
        minute = jsonMatch.has("minute") ? jsonMatch.getString("minute") : "-";

        // Passes the array unchanged, so it must have at least four entries or setPlayedStatus
        // throws.
        if (jsonMatch.has("played")) {
            JSONArray played = jsonMatch.getJSONArray("played");
            setPlayedStatus(played);
        }

        // "teams" with "home" and "guest" is required; each team is parsed with this match as
        // context before it is registered.
        JSONObject teams = jsonMatch.getJSONObject("teams");

        DataTeam th = new DataTeam();
        th.loadFromJSON(teams.getJSONObject("home"), this);
        // The team is added or updated in the data manager before its id is stored, so
        // getTeam(teamHId) finds it in later calls.
        F24.dataManager.addOrUpdateTeam(th);
        teamHId = th.id;

        DataTeam tg= new DataTeam();
        tg.loadFromJSON(teams.getJSONObject("guest"), this);
        F24.dataManager.addOrUpdateTeam(tg);
        teamGId = tg.id;

        // The order matters: updateScoresText needs startTimeText from updateDateText for the
        // not-started text, and updateScores and updateScoresText both need the teams registered
        // above.
        updateDateText();
        updateScores();
        updateScoresText();
    }

    public void loadDetailsFromJSON(final JSONObject json) throws Exception
    {
        // Requires "actions"."list"; a missing key throws before the old list is cleared.
        JSONArray jsonActions = json.getJSONObject("actions").getJSONArray("list");
        // Clearing first makes addAction start the running score at 0-0 again, instead of adding
        // to the scores of an earlier load.
        actions.clear();
        for (int i = 0; i < jsonActions.length(); i++)
        {
            JSONObject actionJSON = (JSONObject)jsonActions.get(i);
            DataMatchAction action = DataMatchAction.actionFromJSON(actionJSON);
            // Entries that actionFromJSON returns as null are dropped and do not change the
            // running score.
            if (action != null)
                addAction(action);
        }
        // Advice counts are read after the actions, so a missing "advices" key throws with the new
        // actions already in place and no change notice sent.
        JSONObject jsonAdvices = json.getJSONObject("advices");
        advicesH = jsonAdvices.getInt("H");
        advicesX = jsonAdvices.getInt("X");
        advicesG = jsonAdvices.getInt("G");

        // The change notice goes out only after both actions and advices are set.
        F24.dataManager.dataUpdated.matchChanged(id);
    }



//STATUS
    //------------------------------------------

    public int status() {
        return status;
    }
    public boolean isPlaying()
    {
        // Half time counts as playing here, as do both penalty codes.
        return status == PlayFirstTime_2 || status == HalfTime_3 || status == PlaySecondTime_4 ||
               status == ExtraTime_6 || status == Penalties_7 || status == Penalties_14;
    }

    public boolean isStarted()
    {
        // Every code except 1 and 11 counts as started, including 13, 17 and codes not listed
        // above.
        return status != NotStarted_1 && status != DataMatch.Postponed_11;
    }

    public boolean isEnded()
    {
        // Postponed (11) counts as ended, while Suspended (13) and Annulled (17) do not.
        return status == FullTime_5 || status == AfterExtraTime_8 || status == AfterPenalties_9 ||
               status == Abandoned_10 || status == Postponed_11 || status == FullTimeOnly_12 ||
               status == AfterPenalties_15 || status == WalkOver_16;
    }

    public boolean isCancelled()
    {
        return status == Annulled_17;
    }

    public boolean isSuspended()
    {
        return status == Suspended_13;
    }

    public boolean isZeroZero() {
        return isZeroZero;
    }


    /**
     * Each action stores the score after it. If the previous action stood at 1-0 and this one is a
     * goal with team "G", it is stored as 1-1.
     */
    public void addAction(final DataMatchAction action)
    {
        // the running score is carried over from the previous action
        DataMatchAction previousAction = actions.size() > 0 ? actions.get(actions.size() - 1) : null;

        // The first action starts from 0-0, whatever score fields it arrived with.
        if (previousAction == null)
        {
            action.scoreH = 0;
            action.scoreG = 0;
        }
        else
        {
            action.scoreH = previousAction.scoreH;
            action.scoreG = previousAction.scoreG;
        }

        int delta = 0;
        // Goal, penalty and own goal all add one, to the side named in action.team; no other type
        // changes the score.
        if (action.type == DataMatchAction.TYPE_GOAL  || action.type == DataMatchAction.TYPE_PENALTY  || action.type == DataMatchAction.TYPE_OWN_GOAL)
            delta = 1;

        // Only the exact string "G" counts for the guest; any other value, including "H", counts
        // for the home side.
        if (action.team.equals("G"))
            action.scoreG += delta;
        else
            action.scoreH += delta;

        actions.add(action);
    }



    public void updateScores() {
        DataTeam teamH = F24.dataManager.getTeam(teamHId);
        DataTeam teamG = F24.dataManager.getTeam(teamGId);

        // Both teams must be registered in the data manager, as loadFromJSON does before it calls
        // this.
        isZeroZero = (teamH.score == 0 && teamG.score == 0);
    }

    public DataTeam getTeamH() {
        return F24.dataManager.getTeam(teamHId);
    }

    public DataTeam getTeamG() {
        return F24.dataManager.getTeam(teamGId);
    }

    public void setPlayedStatus(final JSONArray data) throws  JSONException {
        // Each entry is tested as greater than zero, so 0 or a negative value means not played;
        // getInt throws when an entry is missing.
        firstHalfPlayed = data.getInt(0) > 0;
        secondHalfPlayed = data.getInt(1) > 0;
        extraTimePlayed = data.getInt(2) > 0;
        penaltiesPlayed = data.getInt(3) > 0;
    }

    public boolean hasEvents() {
        DataTeam teamH = getTeamH();
        DataTeam teamG = getTeamG();
        // True when the shared action is active or either team reports events of its own.
        return action.isActive() || teamH.hasEvents() || teamG.hasEvents();
    }

    //UI
    //--------------------------------------------------------

    public int colorScores()
    {
        // Not-started and finished codes both give black. The default branch covers the playing
        // codes and unknown ones: white with events, orange when the score is not 0-0, otherwise
        // black.
        switch (status)
        {
            case NotStarted_1:
            case Postponed_11:
                return Utils.getColor(R.color.black);
            case FullTime_5:
            case AfterExtraTime_8:
            case AfterPenalties_9:
            case Abandoned_10:
            case FullTimeOnly_12:
            case Suspended_13:
            case AfterPenalties_15:
            case WalkOver_16:
            case Annulled_17:
                return Utils.getColor(R.color.black);
            default:
                return (hasEvents() ? Utils.getColor(R.color.white)
                            : (!isZeroZero() ? Utils.getColor(R.color.orange) : Utils.getColor(R.color.black)) );
        }
    }

    public int colorScoresForDetail() {
        // Ignores status and events: orange for any score other than 0-0.
        return (!isZeroZero() ? Utils.getColor(R.color.orange) : Utils.getColor(R.color.black));
    }


    public int colorBox()
    {
        // Light green before the start, light gray once finished, and for the other codes orange
        // with events or clear without.
        switch (status)
        {
            case NotStarted_1:
            case Postponed_11:
                return Utils.getColor(R.color.light_green);
            case FullTime_5:
            case AfterExtraTime_8:
            case AfterPenalties_9:
            case Abandoned_10:
            case FullTimeOnly_12:
            case Suspended_13:
            case AfterPenalties_15:
            case WalkOver_16:
            case Annulled_17:
                return Utils.getColor(R.color.light_gray);
            default:
                return (hasEvents() ? Utils.getColor(R.color.orange) : Utils.getColor(R.color.clear) );
        }
    }

    public int colorStage()
    {
        // Black before the start, gray once finished, and for the other codes white with events or
        // black without.
        switch (status)
        {
            case NotStarted_1:
            case Postponed_11:
                return Utils.getColor(R.color.black);
            case FullTime_5:
            case AfterExtraTime_8:
            case AfterPenalties_9:
            case Abandoned_10:
            case FullTimeOnly_12:
            case Suspended_13:
            case AfterPenalties_15:
            case WalkOver_16:
            case Annulled_17:
                return Utils.getColor(R.color.gray);
            default:
                return (hasEvents() ? Utils.getColor(R.color.white) : Utils.getColor(R.color.black));
        }
    }

    public String leagueText() {
        // The country record comes from the same getLeague lookup as the league and uses its short
        // name. Country "X" with league "Y" gives "X: Y". After the first call the result never
        // changes.
        if (leagueText == null)
        {
            DataLeague league = F24.dataManager.getLeague(leagueId);
            DataLeague country = F24.dataManager.getLeague(countryId);

            leagueText = country.sname + ": " + league.name;
        }
        return leagueText;
    }

    public void updateScoresText() {
        // Builds every display string in one pass and overwrites the caches that the lazy getters
        // would otherwise fill.
        DataTeam teamH = F24.dataManager.getTeam(teamHId);
        DataTeam teamG = F24.dataManager.getTeam(teamGId);

        // Default score text: home 2 and guest 1 give "2 - 1". Abandoned, postponed, suspended,
        // annulled, not started and unknown codes replace it below.
        scoresText = teamH.score + " - " + teamG.score;

        switch (status)
        {
            case NotStarted_1:
                statusText = "";
                // The localized template has its "%@" marker replaced by the kick-off time, or by
                // nothing when startTimeText is null.
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_NOTSTARTED).replace("%@", (startTimeText != null ? startTimeText : ""));
                // Before kick-off the score slot shows the time, such as "19:05", or "0" when no
                // time text exists.
                scoresText = !Utils.isStringEmpty(startTimeText) ? startTimeText : "0";
                pastScoresText = "";
                allScoresText = "";
                break;
            case PlayFirstTime_2:
                statusText = minute;
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_FH).replace("%@", minute);
                pastScoresText = "";
                allScoresText = "";
                break;
            case HalfTime_3:
                statusText = "HT";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_HT);
                pastScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                break;
            case PlaySecondTime_4:
                // An empty minute shows "-" in the short text, while the full text still uses the
                // raw minute.
                statusText = !Utils.isStringEmpty(minute) ? minute : "-";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_SH).replace("%@", minute);
                pastScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                break;
            case FullTime_5:
                statusText = "FT";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_FT);
                pastScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                break;
            case ExtraTime_6:
                statusText = "ET";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_ET);
                pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                break;
            case Penalties_7:
            case Penalties_14:
                statusText = "PEN";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_PEN);
                // For penalties the last completed period is extra time when it was played,
                // otherwise full time. Scores HT 1-0, FT 1-1, ET 2-2 give past "ET 2-2" and all
                // "HT 1-0  FT 1-1  ET 2-2".
                if (extraTimePlayed)
                {
                    pastScoresText = "ET " + teamH.scoreET + "-" + teamG.scoreET;
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT + "  ET " + teamH.scoreET + "-" + teamG.scoreET;
                }
                else
                {
                    pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                }
                break;
            case AfterExtraTime_8:
                statusText = "AET";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_AET);
                pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                break;
            case AfterPenalties_9:
            case AfterPenalties_15:
                statusText = "AP";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_AP);
                if (extraTimePlayed)
                {
                    pastScoresText = "ET " + teamH.scoreET + "-" + teamG.scoreET;
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT + "  ET " + teamH.scoreET + "-" + teamG.scoreET;
                }
                else
                {
                    pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                }
                break;
            case Abandoned_10:
                statusText = "";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_ABD);
                // Abandoned, postponed, suspended and annulled replace the score with a fixed
                // marker and clear the period texts.
                scoresText = "ABD";
                pastScoresText = "";
                allScoresText = "";
                break;
            case Postponed_11:
                statusText = "";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_POST);
                scoresText = "P - P";
                pastScoresText = "";
                allScoresText = "";
                break;
            case FullTimeOnly_12:
                statusText = "FT Only";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_FTONLY);
                pastScoresText = "";
                allScoresText = "";
                break;
            case Suspended_13:
                statusText = "";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_SUSP);
                scoresText = "SUSP";
                pastScoresText = "";
                allScoresText = "";
                break;
            case WalkOver_16:
                statusText = "W.O.";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_WO);
                pastScoresText = "";
                allScoresText = "";
                break;
            case Annulled_17:
                statusText = "";
                statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_ANL);
                scoresText = "ANL";
                pastScoresText = "";
                allScoresText = "";
                break;
            default:
                // Unknown codes show "ERR" with "-" for every score text.
                statusText = "ERR";
                statusFullText = "";
                scoresText = "-";
                pastScoresText = "-";
                allScoresText = "-";
                break;
        }
    }

    public String statusText()
    {
        // Lazy fallback, used only while the cache is null, which is before updateScoresText has
        // run.
        if (statusText == null)
        {
            statusText = "";
            switch (status) {
                case NotStarted_1:
                    statusText = "";
                    break;
                case PlayFirstTime_2:
                    statusText = !Utils.isStringEmpty(minute) ? minute : "-";
                    break;
                case HalfTime_3:
                    statusText = "HT";
                    break;
                case PlaySecondTime_4:
                    statusText = !Utils.isStringEmpty(minute) ? minute : "-";
                    break;
                case FullTime_5:
                    statusText = "FT";
                    break;
                case ExtraTime_6:
                    statusText = "ET";
                    break;
                case Penalties_7:
                case Penalties_14:
                    statusText = "PEN";
                    break;
                case AfterExtraTime_8:
                    statusText = "AET";
                    break;
                case AfterPenalties_9:
                case AfterPenalties_15:
                    statusText = "AP";
                    break;
                case Abandoned_10:
                    statusText = "";
                    break;
                case Postponed_11:
                    statusText = "";
                    break;
                case FullTimeOnly_12:
                    statusText = "FT Only";
                    break;
                case Suspended_13:
                    statusText = "";
                    break;
                case WalkOver_16:
                    statusText = "W.O.";
                    break;
                case Annulled_17:
                    statusText = "";
                    break;
                default:
                    statusText = "ERR";
                    break;
            }
        }
        return statusText;
    }

    public String statusFullText()
    {
        // Lazy fallback for the full status text; it reads startTimeText and minute as they stand
        // at the time of the call.
        if (statusFullText == null)
        {
            switch (status)
            {
                case NotStarted_1:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_NOTSTARTED).replace("%@", startTimeText);
                    break;
                case PlayFirstTime_2:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_FH).replace("%@", minute);
                    break;
                case HalfTime_3:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_HT);
                    break;
                case PlaySecondTime_4:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_SH).replace("%@", minute);
                    break;
                case FullTime_5:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_FT);
                    break;
                case ExtraTime_6:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_ET);
                    break;
                case Penalties_7:
                case Penalties_14:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_PEN);
                    break;
                case AfterExtraTime_8:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_AET);
                    break;
                case AfterPenalties_9:
                case AfterPenalties_15:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_AP);
                    break;
                case Abandoned_10:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_ABD);
                    break;
                case Postponed_11:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_POST);
                    break;
                case FullTimeOnly_12:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_FTONLY);
                    break;
                case Suspended_13:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_SUSP);
                    break;
                case WalkOver_16:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_WO);
                    break;
                case Annulled_17:
                    statusFullText = Utils.getLocalizedText(R.string.MATCH_STATUS_ANL);
                    break;
                default:
                    statusFullText = "";
                    break;
            }
        }
        return statusFullText;
    }

    public String scoresText()
    {
        // Returns null if updateScoresText has not run yet.
        return scoresText;
    }

    public String pastScoresText()
    {
        // Lazy fallback with the same period rules as updateScoresText: HT after the first half,
        // FT once full time is over, ET for penalty codes when extra time was played.
        if (pastScoresText == null)
        {
            pastScoresText = "";
            DataTeam teamH = F24.dataManager.getTeam(teamHId);
            DataTeam teamG = F24.dataManager.getTeam(teamGId);
            switch (status) {
                case NotStarted_1:
                    pastScoresText = "";
                    break;
                case PlayFirstTime_2:
                    pastScoresText = "";
                    break;
                case HalfTime_3:
                    pastScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                    break;
                case PlaySecondTime_4:
                    pastScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                    break;
                case FullTime_5:
                    pastScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                    break;
                case ExtraTime_6:
                    pastScoresText = "FT " + teamH.scoreFT+ "-" + teamG.scoreFT;
                    break;
                case Penalties_7:
                case Penalties_14:
                    if (extraTimePlayed)
                        pastScoresText = "ET " + teamH.scoreET + "-" + teamG.scoreET;
                    else
                        pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case AfterExtraTime_8:
                    pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case AfterPenalties_9:
                case AfterPenalties_15:
                    if (extraTimePlayed)
                        pastScoresText = "ET " + teamH.scoreET + "-" + teamG.scoreET;
                    else
                        pastScoresText = "FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case Abandoned_10:
                    pastScoresText = "";
                    break;
                case Postponed_11:
                    pastScoresText = "";
                    break;
                case FullTimeOnly_12:
                    pastScoresText = "";
                    break;
                case Suspended_13:
                    pastScoresText = "";
                    break;
                case WalkOver_16:
                    pastScoresText = "";
                    break;
                case Annulled_17:
                    pastScoresText = "";
                    break;
                default:
                    pastScoresText = "-";
                    break;
            }
        }
        return pastScoresText;
    }

    public String allScoresText()
    {
        // Lazy fallback that joins the completed periods with two spaces, such as "HT 1-0  FT
        // 2-1", and adds "  ET" when extra time was played in the penalty codes.
        if (allScoresText == null)
        {
            allScoresText = "";
            DataTeam teamH = F24.dataManager.getTeam(teamHId);
            DataTeam teamG = F24.dataManager.getTeam(teamGId);
            switch (status)
            {
                case NotStarted_1:
                    allScoresText = "";
                    break;
                case PlayFirstTime_2:
                    allScoresText = "";
                    break;
                case HalfTime_3:
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                    break;
                case PlaySecondTime_4:
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                    break;
                case FullTime_5:
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT;
                    break;
                case ExtraTime_6:
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case Penalties_7:
                case Penalties_14:
                    if (extraTimePlayed)
                        allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT + "  ET " + teamH.scoreET + "-" + teamG.scoreET;
                    else
                        allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case AfterExtraTime_8:
                    allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case AfterPenalties_9:
                case AfterPenalties_15:
                    if (extraTimePlayed)
                        allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT + "  ET " + teamH.scoreET + "-" + teamG.scoreET;
                    else
                        allScoresText = "HT " + teamH.scoreHT + "-" + teamG.scoreHT + "  FT " + teamH.scoreFT + "-" + teamG.scoreFT;
                    break;
                case Abandoned_10:
                    allScoresText = "";
                    break;
                case Postponed_11:
                    allScoresText = "";
                    break;
                case FullTimeOnly_12:
                    allScoresText = "";
                    break;
                case Suspended_13:
                    allScoresText = "";
                    break;
                case WalkOver_16:
                    allScoresText = "";
                    break;
                case Annulled_17:
                    allScoresText = "";
                    break;
                default:
                    allScoresText = "-";
                    break;
            }
        }
        return allScoresText;
    }

    public void updateDateText()
    {
        // Rebuilds all four date texts at once, so a changed startTime shows up in each of them.
        // The quoted colon is a literal, giving a 24-hour time such as "19:05".
        startDayText = TimeUtils.formatTimestamp(startTime, "d MMM");
        startTimeText = TimeUtils.formatTimestamp(startTime, "HH':'mm");
        startTimeFullText = TimeUtils.formatTimestamp(startTime, "d MMM yyyy HH':'mm");
        startTimeShortText = TimeUtils.formatTimestamp(startTime, "d MMM HH':'mm");
    }

    public String startDayText()
    {
        // Built only when the cache is null; later changes to startTime need updateDateText to
        // take effect.
        if (startDayText == null)
            startDayText = TimeUtils.formatTimestamp(startTime, "d MMM");
        return startDayText;
    }

    public String startTimeText()
    {
        if (startTimeText == null)
            startTimeText = TimeUtils.formatTimestamp(startTime, "HH':'mm");
        return startTimeText;
    }

    public String startTimeFullText()
    {
        if (startTimeFullText == null)
            startTimeFullText = TimeUtils.formatTimestamp(startTime, "d MMM yyyy HH':'mm");
        return startTimeFullText;
    }

    public String startTimeShortText()
    {
        if (startTimeShortText == null)
            startTimeShortText = TimeUtils.formatTimestamp(startTime, "d MMM HH':'mm");
        return startTimeShortText;
    }

    public void grabGeneratedDataAndCheckEvents(final DataMatch oldMatch)
    {
        // The new instance takes over the old instance's action, action list and advice counts by
        // reference, so detail data survives a list refresh that has no details in it.
        action = oldMatch.action;
        actions = oldMatch.actions;
        advicesH = oldMatch.advicesH;
        advicesG = oldMatch.advicesG;
        advicesX = oldMatch.advicesX;

        // Only one transition is flagged per call. A match that jumps from half time to an ended
        // code gets the code 2 call, and the half-time check runs only when the match is not newly
        // ended.
        if (this.isEnded() && !oldMatch.isEnded()) // ends the match
        {
            // Code 2 with 0 is passed to the shared action when the match first reaches an ended
            // status.
            this.action.set(id, 2, 0);
        }
        else if (status == HalfTime_3 && oldMatch.status != HalfTime_3) // first half ends
        {
            // Code 1 with 0 is passed when the status first becomes half time.
            this.action.set(id, 1, 0);
        }
    }

}
