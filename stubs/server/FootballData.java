// Stand-in for the football API server: the data set it serves (countries, competitions, leagues,
// teams, matches, odds publishers; loaded from data.json) and everything derived from it. Kick-off
// times are placed relative to the day the server starts; a match's state (status, minute, score,
// cards, revealed actions) follows the clock, and every visible change bumps its update counter.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class FootballData {

    // Match clock in minutes after kick-off: two halves with a break between them.
    static final int HALF = 45, BREAK = 15, FULL_TIME = 2 * HALF + BREAK;
    // Status ids and action types as the app's MatchData and MatchAction define them.
    static final int SCHEDULED = 1, FIRST_HALF = 2, HALF_TIME = 3, SECOND_HALF = 4, FINAL = 5;
    static final int GOAL = 1, RED_CARD = 2, YELLOW_CARD = 3, OWN_GOAL = 4, PENALTY = 5;
    // OddInfo mask bits, and the MatchData available_mask bits for actions and events play.
    static final int ODDS_BET = 2, ODDS_TV = 4, AVAILABLE_ACTIONS = (1 << 10) | (1 << 11);
    // Prediction counters in Match.votes: type 1 (h, d, g), type 2 (u, o), type 3 (h, n, g).
    static final List<String> PICKS = List.of("1h", "1d", "1g", "2u", "2o", "3h", "3n", "3g");

    static final class Country { int id, popularity; String name, sname; boolean national; }
    static final class Competition { int id, country, popularity; String name, background; }
    static final class Zone { int from, to, id; String name, color; }
    static final class Team { int id, country, popularity; String name, sname, form = ""; int[] underOver = {0, 0}; }
    static final class Publisher { String id, name, bgc, url; double factor = 1; }

    static final class League {
        int id, competition, season;
        String dname, background, foreground;
        List<Zone> zones = new ArrayList<>();
        // Record before the matches in the data set: team id, won, drawn, lost, goals for, against.
        List<int[]> table = new ArrayList<>();
    }

    // side is 1 (home) or 2 (guest), the team the action belongs to; an own goal counts for the other side.
    static final class Action { int minute, add = -1, side, type; String player; }

    static final class Match {
        int id, league, home, guest, day;
        String time;  // kick-off as HH:mm (UTC) on the given day offset from the start day
        Integer ago;  // or: kick-off this many minutes before the server started
        boolean tv;
        double[] odds;  // 1, X, 2, under 2.5, over 2.5
        int[] votes = new int[PICKS.size()];
        List<Action> actions = new ArrayList<>();
        transient long start;
        transient int updated, actionsUpdated, shown = -1;
        transient String state;
    }

    // The match as it stands at a given moment.
    static final class State {
        int status = SCHEDULED, minute;
        final List<Action> shown = new ArrayList<>();
        final int[] goals = new int[2], halfTime = new int[2], yellow = new int[2], red = new int[2];

        boolean live() { return status > SCHEDULED && status < FINAL; }
    }

    int hourNewDay;
    JsonObject application;
    Map<String, Integer> notifications;
    List<Publisher> publishers;
    List<Country> countries;
    List<Competition> competitions;
    List<League> leagues;
    List<Team> teams;
    List<Match> matches;
    // The view-controller app's house ads (ViewControllerApi): each shows in the named places
    // (banner, list, button) as an image of its colour, and a tap opens its action URL.
    static final class HouseAd { int id; String name, color, action; List<String> display = new ArrayList<>(); }
    List<HouseAd> houseAds = new ArrayList<>();

    private transient int seq, version;
    private transient Map<Integer, Country> countryById;
    private transient Map<Integer, Competition> competitionById;
    private transient Map<Integer, League> leagueById;
    private transient Map<Integer, Team> teamById;
    private transient Map<Integer, Match> matchById;

    static FootballData load(long now) throws IOException {
        InputStream in = FootballData.class.getClassLoader().getResourceAsStream("server/data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/data.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, FootballData.class).init(now);
        }
    }

    private FootballData init(long now) {
        seq = version = (int) now;
        // The system property football.hourNewDay, where set, takes the place of the data set's hour.
        hourNewDay = Integer.getInteger("football.hourNewDay", hourNewDay);
        countryById = index(countries, c -> c.id);
        competitionById = index(competitions, c -> c.id);
        leagueById = index(leagues, l -> l.id);
        teamById = index(teams, t -> t.id);
        matchById = index(matches, m -> m.id);
        for (Match m : matches) {
            m.votes = Arrays.copyOf(m.votes, PICKS.size());
            if (m.ago != null) {
                m.start = (now / 60 - m.ago) * 60;
            } else {
                int clock = Integer.parseInt(m.time.substring(0, 2)) * 60 + Integer.parseInt(m.time.substring(3)) - hourNewDay * 60;
                m.start = dayStart(m.day, now) + Math.floorMod(clock, 24 * 60) * 60L;
            }
        }
        matches.sort(Comparator.comparingLong((Match m) -> m.start).thenComparingInt(m -> m.id));
        refresh(now);
        return this;
    }

    private static <T> Map<Integer, T> index(List<T> items, Function<T, Integer> id) {
        Map<Integer, T> map = new LinkedHashMap<>();
        items.forEach(item -> map.put(id.apply(item), item));
        return map;
    }

    /** Re-derives every match at the given time; a match whose visible state changed gets a new update counter. */
    void refresh(long now) {
        for (Match m : matches) {
            State s = state(m, now);
            String state = s.status + "/" + s.minute + "/" + s.shown.size();
            if (!state.equals(m.state)) {
                m.updated = ++seq;
                if (s.shown.size() != m.shown) {
                    m.actionsUpdated = m.updated;
                }
                m.state = state;
                m.shown = s.shown.size();
            }
        }
    }

    State state(Match m, long now) {
        State s = new State();
        long clock = Math.floorDiv(now - m.start, 60);
        if (clock < 0) {
            return s;
        } else if (clock < HALF) {
            s.status = FIRST_HALF;
            s.minute = (int) clock + 1;
        } else if (clock < HALF + BREAK) {
            s.status = HALF_TIME;
            s.minute = HALF;
        } else if (clock < FULL_TIME) {
            s.status = SECOND_HALF;
            s.minute = (int) clock - BREAK + 1;
        } else {
            s.status = FINAL;
            s.minute = 2 * HALF;
        }
        for (Action a : m.actions) {
            if (a.minute > s.minute && s.status != FINAL) {
                continue;
            }
            s.shown.add(a);
            int side = a.side - 1;
            if (a.type == GOAL || a.type == PENALTY || a.type == OWN_GOAL) {
                int scorer = a.type == OWN_GOAL ? 1 - side : side;
                s.goals[scorer]++;
                if (a.minute <= HALF) {
                    s.halfTime[scorer]++;
                }
            } else if (a.type == YELLOW_CARD) {
                s.yellow[side]++;
            } else if (a.type == RED_CARD) {
                s.red[side]++;
            }
        }
        return s;
    }

    // Look-ups; an unknown id is a NoSuchElementException, which the server answers with 404.

    Match match(int id) { return find(matchById, id, "match"); }
    Team team(int id) { return find(teamById, id, "team"); }
    League league(int id) { return find(leagueById, id, "league"); }
    Competition competition(int id) { return find(competitionById, id, "competition"); }
    Country country(int id) { return find(countryById, id, "country"); }

    private static <T> T find(Map<Integer, T> map, int id, String what) {
        T item = map.get(id);
        if (item == null) {
            throw new NoSuchElementException("unknown " + what + " " + id);
        }
        return item;
    }

    Publisher publisher(String id) {
        return publishers.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** Start of day offset {@code day} from today, in epoch seconds; days begin at hourNewDay o'clock UTC. */
    long dayStart(int day, long now) {
        long shift = hourNewDay * 3600L;
        return Math.floorDiv(now - shift, 86400) * 86400 + shift + day * 86400L;
    }

    List<Match> matchesOnDay(int day, long now) {
        long from = dayStart(day, now);
        return filter(m -> m.start >= from && m.start < from + 86400);
    }

    List<Match> matchesSince(int update) { return filter(m -> m.updated > update); }
    List<Match> fixtures(Competition c) { return filter(m -> league(m.league).competition == c.id); }
    List<Match> matchesOf(Team t) { return filter(m -> m.home == t.id || m.guest == t.id); }

    private List<Match> filter(Predicate<Match> p) {
        return matches.stream().filter(p).collect(Collectors.toList());
    }

    // JSON shapes, field for field as the app's Gson models name them.

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> list(Collection<?> items) {
        return obj("list", new ArrayList<>(items));
    }

    static <T> List<Object> map(Collection<T> items, Function<T, Object> f) {
        return items.stream().map(f).collect(Collectors.toList());
    }

    Map<String, Object> json(Country c) {
        return obj("id", c.id, "name", c.name, "sname", c.sname, "popularity", c.popularity, "national", c.national);
    }

    Map<String, Object> json(Competition c) {
        boolean standings = leagues.stream().anyMatch(l -> l.competition == c.id && !l.table.isEmpty());
        return obj("id", c.id, "country_id", c.country, "name", c.name, "background", c.background,
                "popularity", c.popularity, "available_standings", standings, "updated", version);
    }

    Map<String, Object> json(League l) {
        return obj("id", l.id, "competition_id", l.competition, "season_id", l.season, "dname", l.dname,
                "standings", !l.table.isEmpty(), "background", l.background, "foreground", l.foreground, "updated", version);
    }

    Map<String, Object> json(Team t) {
        return obj("id", t.id, "country_id", t.country, "name", t.name, "sname", t.sname,
                "popularity", t.popularity, "update", version, "type", 1);
    }

    Map<String, Object> json(Match m, long now) {
        State s = state(m, now);
        return obj("id", m.id, "league_id", m.league, "status_id", s.status, "start_date", (int) m.start,
                "end_date", s.status == FINAL ? m.start + FULL_TIME * 60 : 0,
                "minutes", s.status == SCHEDULED ? "" : String.valueOf(s.minute), "injury", false,
                "playnow", s.live(), "periods_played", (s.status >= HALF_TIME ? 1 : 0) | (s.status == FINAL ? 2 : 0),
                "updated", m.updated, "available", true, "available_notifications", notifications.get("matches"),
                "available_mask", m.actions.isEmpty() ? 0 : AVAILABLE_ACTIONS,
                "home", side(s, 0, m.home), "guest", side(s, 1, m.guest));
    }

    // results: total, then half time once reached, then full time; none before kick-off.
    private static Map<String, Object> side(State s, int side, int team) {
        List<Integer> results = null;
        if (s.status != SCHEDULED) {
            results = new ArrayList<>(List.of(s.goals[side]));
            if (s.status >= HALF_TIME) {
                results.add(s.halfTime[side]);
            }
            if (s.status == FINAL) {
                results.add(s.goals[side]);
            }
        }
        boolean winner = s.status == FINAL && s.goals[side] > s.goals[1 - side];
        return obj("team_id", team, "results", results, "cards", List.of(s.yellow[side], s.red[side]), "winner", winner);
    }

    Map<String, Object> status() {
        return obj("update_countries", version, "update_competitions", version, "update_leagues", version,
                "update_seasons", version, "update_teams", version, "update_matches", seq);
    }

    Map<String, Object> range(int day, long now) {
        long start = dayStart(day, now);
        return obj("day", day, "start", start, "end", start + 86400 - 1, "type", 1, "hour_new_day", hourNewDay);
    }

    /** A MatchesResponse: the matches plus the countries, competitions, leagues and teams they refer to. */
    Map<String, Object> matchesResult(List<Match> list, long now, Integer day) {
        Set<League> ls = new LinkedHashSet<>();
        Set<Team> ts = new LinkedHashSet<>();
        for (Match m : list) {
            ls.add(league(m.league));
            ts.add(team(m.home));
            ts.add(team(m.guest));
        }
        Set<Competition> cs = ls.stream().map(l -> competition(l.competition)).collect(Collectors.toCollection(LinkedHashSet::new));
        Map<String, Object> result = obj("status", status(), "countries", list(map(countriesOf(cs, ts), this::json)),
                "competitions", list(map(cs, this::json)), "leagues", list(map(ls, this::json)),
                "teams", list(map(ts, this::json)), "matches", list(map(list, m -> json(m, now))));
        if (day != null) {
            result.put("range", range(day, now));
        }
        return result;
    }

    Set<Country> countriesOf(Collection<Competition> cs, Collection<Team> ts) {
        Set<Country> result = new LinkedHashSet<>();
        cs.forEach(c -> result.add(country(c.country)));
        ts.forEach(t -> result.add(country(t.country)));
        return result;
    }

    /** Standings rows of a league: its stored record plus every finished match of the data set. */
    List<Map<String, Object>> table(League l, long now) {
        return table(l, 1, now);
    }

    /**
     * Standings rows of a league by type: 1 the whole table as above; 2 home and 3 away, from the
     * finished matches of the data set that each team played at home, or away (every team listed).
     */
    List<Map<String, Object>> table(League l, int type, long now) {
        Map<Integer, int[]> rows = new LinkedHashMap<>();
        for (int[] row : l.table) {
            rows.put(row[0], type == 1 ? Arrays.copyOfRange(row, 1, 6) : new int[5]);
        }
        for (Match m : matches) {
            State s = state(m, now);
            if (m.league == l.id && s.status == FINAL) {
                int[] home = rows.computeIfAbsent(m.home, k -> new int[5]), guest = rows.computeIfAbsent(m.guest, k -> new int[5]);
                if (type != 3) {
                    record(home, s.goals[0], s.goals[1]);
                }
                if (type != 2) {
                    record(guest, s.goals[1], s.goals[0]);
                }
            }
        }
        List<Map.Entry<Integer, int[]>> sorted = new ArrayList<>(rows.entrySet());
        sorted.sort(Comparator.comparingInt((Map.Entry<Integer, int[]> e) -> -points(e.getValue()))
                .thenComparingInt(e -> e.getValue()[4] - e.getValue()[3])
                .thenComparingInt(e -> -e.getValue()[3])
                .thenComparing(e -> team(e.getKey()).name));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : sorted) {
            int[] r = e.getValue();
            int place = result.size() + 1, played = r[0] + r[1] + r[2];
            // one row id per team and type: a list drops a row whose id comes again under another type
            Map<String, Object> row = obj("id", e.getKey() * 10 + type, "league_id", l.id, "team_id", e.getKey(), "type_id", type,
                    "place", place, "games_played", played, "points", points(r), "record_wins", r[0],
                    "record_drawn", r[1], "record_losses", r[2], "goals_forward", r[3], "goals_against", r[4],
                    "goals_difference", r[3] - r[4], "winning_percentage", played == 0 ? 0f : 100f * r[0] / played);
            for (Zone z : type == 1 ? l.zones : List.<Zone>of()) {  // zones mark the whole table only
                if (place >= z.from && place <= z.to) {
                    row.putAll(obj("position_id", z.id, "position_name", z.name, "position_color", z.color));
                }
            }
            result.add(row);
        }
        return result;
    }

    private static void record(int[] row, int goalsFor, int goalsAgainst) {
        row[goalsFor > goalsAgainst ? 0 : goalsFor == goalsAgainst ? 1 : 2]++;
        row[3] += goalsFor;
        row[4] += goalsAgainst;
    }

    private static int points(int[] row) {
        return 3 * row[0] + row[1];
    }

    /** A CompetitionTableResponse for every league (season) of the competition. */
    Map<String, Object> standings(Competition c, long now) {
        List<League> ls = leagues.stream().filter(l -> l.competition == c.id).collect(Collectors.toList());
        List<Map<String, Object>> rows = new ArrayList<>();
        // the whole table, then the home and the away table of each league
        ls.forEach(l -> List.of(1, 2, 3).forEach(type -> rows.addAll(table(l, type, now))));
        Set<Team> ts = rows.stream().map(r -> team((Integer) r.get("team_id"))).collect(Collectors.toCollection(LinkedHashSet::new));
        return obj("standings", list(rows), "countries", list(map(countriesOf(List.of(c), ts), this::json)),
                "leagues", list(map(ls, this::json)), "teams", list(map(ts, this::json)));
    }

    /** MatchStats: head to head, last results, under/over 2.5 and the two teams' standings rows. */
    Map<String, Object> statistics(Match m, long now) {
        List<Match> h2h = filter(o -> o != m && state(o, now).status == FINAL
                && (o.home == m.home && o.guest == m.guest || o.home == m.guest && o.guest == m.home));
        Map<Integer, Object> results = new LinkedHashMap<>(), underOver = new LinkedHashMap<>();
        for (Team t : List.of(team(m.home), team(m.guest))) {
            List<String> last = new ArrayList<>();
            int over = t.underOver[0], under = t.underOver[1];
            List<Match> played = filter(o -> (o.home == t.id || o.guest == t.id) && state(o, now).status == FINAL);
            for (int i = played.size() - 1; i >= 0; i--) {
                State s = state(played.get(i), now);
                int own = s.goals[played.get(i).home == t.id ? 0 : 1], other = s.goals[0] + s.goals[1] - own;
                last.add(own > other ? "W" : own == other ? "D" : "L");
                if (own + other > 2) {
                    over++;
                } else {
                    under++;
                }
            }
            t.form.chars().forEach(c -> last.add(String.valueOf((char) c)));
            results.put(t.id, last.subList(0, Math.min(5, last.size())));
            underOver.put(t.id, obj("over", over, "under", under, "games", over + under, "bar_len", over + under));
        }
        List<Map<String, Object>> rows = table(league(m.league), now).stream()
                .filter(r -> r.get("team_id").equals(m.home) || r.get("team_id").equals(m.guest)).collect(Collectors.toList());
        return obj("head_to_head", matchesResult(h2h, now, null), "results", results, "under_over", underOver,
                "standings", list(rows));
    }

    /** MatchAction list: the actions already played. */
    List<Object> actions(Match m, long now) {
        return map(state(m, now).shown, a -> obj("id", m.id * 100 + m.actions.indexOf(a), "team_offensive", a.side,
                "type_id", a.type, "minutes", a.minute, "minutes_add", a.add, "player", a.player, "updated", m.actionsUpdated));
    }

    List<Object> predictions(Match m) {
        int[] v = m.votes;
        return List.of(obj("type_id", 1, "h", v[0], "d", v[1], "g", v[2]), obj("type_id", 2, "u", v[3], "o", v[4]),
                obj("type_id", 3, "h", v[5], "n", v[6], "g", v[7]));
    }

    /** Counts one voter's pick; {@code votes} holds that voter's earlier picks, which a new pick replaces. */
    void vote(Match m, int type, String pick, Map<String, Integer> votes, long now) {
        int index = PICKS.indexOf(type + pick);
        if (index < 0) {
            throw new IllegalArgumentException("unknown pick '" + pick + "' for prediction type " + type);
        }
        if (state(m, now).status != SCHEDULED) {
            throw new IllegalStateException("predictions are closed for match " + m.id);
        }
        Integer previous = votes.put(m.id + ":" + type, index);
        if (previous != null) {
            m.votes[previous]--;
        }
        m.votes[index]++;
    }

    /** Known publishers among ids joined with '-', as the app sends them; at least one is required. */
    List<Publisher> publishers(String ids) {
        List<Publisher> result = Arrays.stream(ids.split("-")).map(this::publisher).filter(p -> p != null).collect(Collectors.toList());
        if (result.isEmpty()) {
            throw new NoSuchElementException("unknown publisher " + ids);
        }
        return result;
    }

    /** MatchesOddsResponse: which matches still have odds (bet) or television (tv). */
    Map<String, Object> matchesOdds(long now) {
        List<Object> infos = new ArrayList<>();
        for (Match m : matches) {
            boolean open = state(m, now).status != FINAL;
            int mask = (open && m.odds != null ? ODDS_BET : 0) | (open && m.tv ? ODDS_TV : 0);
            if (mask != 0) {
                infos.add(obj("id", m.id, "mask", mask));
            }
        }
        return obj("matches", list(infos), "assets", obj("icons", obj("live", list(List.of()))));
    }

    /** MatchOddsResponse: each publisher's 1X2 and under/over prices; none once the match is over. */
    Map<String, Object> matchOdds(Match m, List<Publisher> pubs, long now) {
        State s = state(m, now);
        List<Object> providers = new ArrayList<>();
        if (m.odds != null && s.status != FINAL) {
            for (Publisher p : pubs) {
                providers.add(obj("provider_id", p.id, "odds", List.of(
                        odds(m, p, 1, "Full time", List.of("1", "X", "2"), "hdg", 0),
                        odds(m, p, 2, "Under/Over 2.5", List.of("Under", "Over"), "uo", 3))));
            }
        }
        Map<String, Object> infos = new LinkedHashMap<>();
        pubs.forEach(p -> infos.put(p.id, obj("name", p.name, "bgc", p.bgc, "info", 0, "size", 0)));
        Map<String, Object> assets = obj("publisher", infos.get(pubs.get(0).id), "publishers", infos,
                "colors", obj("title_background", pubs.get(0).bgc),
                "tables", obj("1", obj("h", "1", "d", "X", "g", "2"), "2", obj("u", "Under 2.5", "o", "Over 2.5")));
        return obj("providers", providers, "assets", assets, "r", s.live() ? 30 : 300);
    }

    private static Map<String, Object> odds(Match m, Publisher p, int type, String title, List<String> header, String picks, int first) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < picks.length(); i++) {
            String pick = String.valueOf(picks.charAt(i));
            String action = p.url == null ? null : p.url + "?match=" + m.id + "&pick=" + type + pick;
            values.add(obj("id", m.id + "-" + type + pick, "name", pick, "action", action,
                    "value", String.format(Locale.ROOT, "%.2f", m.odds[first + i] * p.factor)));
        }
        return obj("type_id", type, "title", title, "header", header, "display", "row",
                "list", List.of(obj("title", p.name, "values", values)));
    }
}
