// Stand-in for the football API server, for the older view-controller app (com.torravio.f24.app.F24,
// its NetworkManager): answers its requests under /v1/ from the same data set (FootballData), in
// the JSON its DataManager parses: init (user, house ads), today, updates since a counter, matches
// by id, match details (actions, tips), push registration and per-match push, house-ad images.
// Users are known by the device id each request carries (header F24-Device); their push token,
// push event flags and push matches are kept in memory.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.LongSupplier;

import javax.imageio.ImageIO;

import static server.FootballData.list;
import static server.FootballData.map;
import static server.FootballData.obj;
import static server.FootballServer.is;

final class ViewControllerApi {

    static final String PREFIX = "/v1/";
    private static final Gson GSON = new Gson();

    private static final class Device {
        final long id;
        String pushToken;
        int pushFlags;
        final Map<Integer, Integer> pushMatches = new TreeMap<>();

        Device(long id) { this.id = id; }
    }

    private final FootballData data;
    private final LongSupplier clock;
    private final Map<String, Device> devices = new HashMap<>();

    ViewControllerApi(FootballData data, LongSupplier clock) {
        this.data = data;
        this.clock = clock;
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
            long now = clock.getAsLong();
            synchronized (data) {
                data.refresh(now);
                reply = route(exchange, path, FootballServer.query(exchange.getRequestURI().getRawQuery()), now);
            }
        } catch (NoSuchElementException e) {
            status = 404;
            reply = obj("error", e.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = obj("error", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = obj("error", String.valueOf(e));
        }
        boolean image = reply instanceof byte[];
        byte[] bytes = image ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, String[] p, Map<String, String> q, long now) {
        Device device = device(exchange);
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
        if (is(p, "init")) {
            List<Object> pushed = new ArrayList<>();
            device.pushMatches.forEach((id, flags) -> pushed.add(obj("id", id, "push", flags)));
            return obj("ads", obj("providers", map(data.houseAds, ad -> provider(ad, base))),
                    "user", obj("id", device.id, "matches", pushed));
        } else if (is(p, "today")) {
            return matches(data.matchesOnDay(0, now), now);
        } else if (is(p, "update/*")) {
            return matches(data.matchesSince(Integer.parseInt(p[1])), now);
        } else if (is(p, "matches")) {
            List<FootballData.Match> list = new ArrayList<>();
            for (String id : q.getOrDefault("ids", "").split(",")) {
                list.add(data.match(Integer.parseInt(id)));
            }
            return matches(list, now);
        } else if (is(p, "match/*")) {
            return details(data.match(Integer.parseInt(p[1])), now);
        } else if (is(p, "push/register")) {
            device.pushToken = required(q, "token");
            return "ok";
        } else if (is(p, "push/unregister")) {
            device.pushToken = null;
            return "ok";
        } else if (is(p, "push/type")) {
            device.pushFlags = Integer.parseInt(required(q, "flags"));
            return "ok";
        } else if (is(p, "push/match/*")) {
            device.pushMatches.put(data.match(Integer.parseInt(p[2])).id, Integer.parseInt(required(q, "flags")));
            return "ok";
        } else if (is(p, "push/match/*/remove")) {
            device.pushMatches.remove(data.match(Integer.parseInt(p[2])).id);
            return "ok";
        } else if (is(p, "ad/*/*/*")) {
            return adImage(Integer.parseInt(p[1]), p[2], Integer.parseInt(p[3]));
        }
        throw new NoSuchElementException("no endpoint " + String.join("/", p));
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }

    private Device device(HttpExchange exchange) {
        String id = exchange.getRequestHeaders().getFirst("F24-Device");
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("the F24-Device header is required");
        }
        return devices.computeIfAbsent(id, k -> new Device(devices.size() + 1));
    }

    private int version(String what) {
        return (Integer) data.status().get(what);
    }

    /** An AdsProvider: one resource for each place the ad shows in, the default of that place. */
    private Map<String, Object> provider(FootballData.HouseAd ad, String base) {
        Map<String, Object> resources = new TreeMap<>(), display = new TreeMap<>();
        for (int i = 0; i < ad.display.size(); i++) {
            String place = ad.display.get(i), key = String.valueOf(i + 1);
            resources.put(key, obj("image", base + "ad/" + ad.id + "/" + place, "action", ad.action));
            display.put(place, obj("id", i + 1, "default", i + 1));
        }
        return obj("id", ad.id, "type", 1, "name", ad.name, "resources", resources, "display", display);
    }

    /** The ad's image for a place, {@code size} wide (a banner is a sixth as high), in its colour. */
    private byte[] adImage(int id, String place, int size) {
        FootballData.HouseAd ad = data.houseAds.stream().filter(a -> a.id == id && a.display.contains(place)).findFirst()
                .orElseThrow(() -> new NoSuchElementException("unknown ad " + id + "/" + place));
        int width = Math.max(1, Math.min(size, 2048)), height = place.equals("banner") ? Math.max(1, width / 6) : width;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(ad.color.substring(1), 16);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The DataManager's countries, leagues and matches lists for the given matches. */
    private Map<String, Object> matches(Collection<FootballData.Match> list, long now) {
        Set<FootballData.League> leagues = new LinkedHashSet<>();
        Set<FootballData.Country> countries = new LinkedHashSet<>();
        for (FootballData.Match m : list) {
            FootballData.League l = data.league(m.league);
            leagues.add(l);
            countries.add(data.country(data.competition(l.competition).country));
            countries.add(data.country(data.team(m.home).country));
            countries.add(data.country(data.team(m.guest).country));
        }
        long start = data.dayStart(0, now), end = data.dayStart(1, now);
        return obj("countries", list(map(countries, this::country)), "leagues", list(map(leagues, this::league)),
                "matches", obj("update", version("update_matches"), "range", obj("min", start, "max", end, "start", start, "end", end),
                        "list", map(list, m -> match(m, now))));
    }

    /** Type 1 (international) for a country whose competitions bring in teams from elsewhere, else 0. */
    private Map<String, Object> country(FootballData.Country c) {
        boolean international = data.matches.stream().anyMatch(m -> data.competition(data.league(m.league).competition).country == c.id
                && (data.team(m.home).country != c.id || data.team(m.guest).country != c.id));
        return obj("id", c.id, "name", c.name, "sname", c.sname, "type", international ? 1 : 0, "order", c.popularity,
                "update", version("update_countries"));
    }

    private Map<String, Object> league(FootballData.League l) {
        FootballData.Competition c = data.competition(l.competition);
        return obj("id", l.id, "name", c.name, "order", c.popularity, "update", version("update_leagues"),
                "country", obj("id", c.country), "pid", c.id, "season", obj("id", l.season), "tables", !l.table.isEmpty());
    }

    private Map<String, Object> match(FootballData.Match m, long now) {
        FootballData.State s = data.state(m, now);
        Map<String, Object> match = obj("id", m.id, "league", obj("id", m.league),
                "country", obj("id", data.competition(data.league(m.league).competition).country), "date", obj("start", m.start),
                "status", s.status, "update", obj("match", m.updated, "actions", m.actionsUpdated),
                "played", Arrays.asList(s.status >= FootballData.HALF_TIME ? 1 : 0, s.status == FootballData.FINAL ? 1 : 0, 0, 0),
                "teams", obj("home", side(s, 0, m.home), "guest", side(s, 1, m.guest)));
        if (s.status != FootballData.SCHEDULED) {
            match.put("minute", String.valueOf(s.minute));
        }
        return match;
    }

    // scores: now, half time, full time, extra time, penalties; cards: yellow, red.
    private Map<String, Object> side(FootballData.State s, int side, int teamId) {
        FootballData.Team t = data.team(teamId);
        int halfTime = s.status >= FootballData.HALF_TIME ? s.halfTime[side] : 0, fullTime = s.status == FootballData.FINAL ? s.goals[side] : 0;
        return obj("team", obj("id", t.id, "name", t.name, "country", obj("id", t.country), "update", version("update_teams")),
                "scores", Arrays.asList(s.goals[side], halfTime, fullTime, 0, 0), "cards", Arrays.asList(s.yellow[side], s.red[side]));
    }

    /**
     * The actions played so far, each on the side it counts for (an own goal on the other team's),
     * and the tips: the full-time votes for home, draw and guest.
     */
    private Map<String, Object> details(FootballData.Match m, long now) {
        List<Object> actions = new ArrayList<>();
        for (FootballData.Action a : data.state(m, now).shown) {
            int side = a.type == FootballData.OWN_GOAL ? 3 - a.side : a.side;
            Map<String, Object> action = obj("minute", a.minute, "type", a.type, "team", side == 1 ? "H" : "G", "extra", a.player);
            if (a.add > 0) {
                action.put("offset", a.add);
            }
            actions.add(action);
        }
        return obj("actions", list(actions), "advices", obj("H", m.votes[0], "X", m.votes[1], "G", m.votes[2]));
    }
}
