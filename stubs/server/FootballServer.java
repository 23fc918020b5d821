// Stand-in for the football API server: a small HTTP server (JDK com.sun.net.httpserver + Gson) that
// answers the app's Retrofit calls (RestSchema) under /v2/ from the data set in data.json, keeping
// users, sessions, notification subscriptions, push tokens and prediction votes in memory. It also
// answers for the ad host (AdHost): on this port, and over https on port 443 (the ad base URL is https,
// with no port) with the self-signed certificate in ad-host.p12.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static server.FootballData.list;
import static server.FootballData.map;
import static server.FootballData.obj;

public final class FootballServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PREFIX = "/v2/";

    private static final class User {
        final long id;
        final String identity = UUID.randomUUID().toString();
        String language = "eng", platform, pushToken;
        boolean push;
        // "matches", "teams" or "competitions" -> item id -> notification mask
        final Map<String, Map<Integer, Integer>> subscriptions = new HashMap<>();
        final Map<String, Integer> votes = new HashMap<>();

        User(long id) { this.id = id; }
    }

    private final FootballData data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task, "football-api");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, User> usersByIdentity = new HashMap<>(), usersBySession = new HashMap<>();
    private final User anonymous = new User(0);
    private long lastUserId;
    private final AdHost ads;
    private final HttpsServer https;

    private FootballServer(FootballData data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext(PREFIX, this::handle);
        ads = AdHost.load();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(adHostTls()));
        https.setExecutor(pool);
        // The view-controller app's API carries the device id and push token: https only.
        https.createContext(ViewControllerApi.PREFIX, new ViewControllerApi(data, this::now)::handle);
        for (String path : new String[] {"/campaign/", "/ads/", "/track/"}) {
            http.createContext(path, ads::handle);
            https.createContext(path, ads::handle);
        }
        http.start();
        https.start();
    }

    private static SSLContext adHostTls() throws IOException {
        try (InputStream in = FootballServer.class.getClassLoader().getResourceAsStream("server/ad-host.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stand-in".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stand-in".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The paths asked of the ad host so far (campaign requests and tracking hits), oldest first. */
    public List<String> adHostRequests() {
        return ads.requests();
    }

    /** Starts serving http://127.0.0.1:port/v2/ (port 0 picks a free one). */
    public static FootballServer start(int port) {
        try {
            return new FootballServer(FootballData.load(System.currentTimeMillis() / 1000), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    // Seconds the server's clock runs ahead of the machine's.
    private volatile long clockShift;

    /** Moves the server's clock on: the matches go on as if that much time had passed. */
    public void advanceClock(long seconds) {
        clockShift += seconds;
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockShift;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        FootballServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Football API stand-in listening on http://127.0.0.1:" + server.port() + PREFIX);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new UnsupportedOperationException("only GET is supported");
            }
            String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            long now = now();
            synchronized (data) {
                data.refresh(now);
                body = route(exchange, path, query, now);
            }
        } catch (NoSuchElementException e) {
            status = 404;
            body = obj("error", e.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            body = obj("error", e.getMessage());
        } catch (IllegalStateException e) {
            status = 409;
            body = obj("error", e.getMessage());
        } catch (UnsupportedOperationException e) {
            status = 405;
            body = obj("error", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = obj("error", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** True when the path matches the pattern, segment for segment; '*' matches any one segment. */
    static boolean is(String[] path, String pattern) {
        String[] parts = pattern.split("/");
        if (parts.length != path.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static int id(String segment) {
        return Integer.parseInt(segment);
    }

    private static Map<String, Object> reply(Object result, long now) {
        return obj("time", now, "result", result);
    }

    private Object route(HttpExchange exchange, String[] p, Map<String, String> q, long now) {
        User user = user(exchange);
        if (is(p, "start")) {
            return reply(start(exchange, q.get("platform")), now);
        } else if (is(p, "countries")) {
            return reply(obj("countries", list(map(data.countries, data::json))), now);
        } else if (is(p, "competitions")) {
            return reply(obj("competitions", list(map(data.competitions, data::json)),
                    "countries", list(map(data.countriesOf(data.competitions, List.of()), data::json))), now);
        } else if (is(p, "teams")) {
            return reply(obj("teams", list(map(data.teams, data::json)),
                    "countries", list(map(data.countriesOf(List.of(), data.teams), data::json))), now);
        } else if (is(p, "competition/*/fixtures")) {
            return reply(data.matchesResult(data.fixtures(data.competition(id(p[1]))), now, null), now);
        } else if (is(p, "competition/*/standings")) {
            return reply(data.standings(data.competition(id(p[1])), now), now);
        } else if (is(p, "competition/*/notifications/set/sub")) {
            return subscribe(user, "competitions", data.competition(id(p[1])).id, q);
        } else if (is(p, "team/*/matches")) {
            return reply(data.matchesResult(data.matchesOf(data.team(id(p[1]))), now, null), now);
        } else if (is(p, "team/*/notifications/set/sub")) {
            return subscribe(user, "teams", data.team(id(p[1])).id, q);
        } else if (is(p, "matches/day") || is(p, "matches/day/*")) {
            int day = p.length == 2 ? 0 : id(p[2]);
            return reply(data.matchesResult(data.matchesOnDay(day, now), now, day), now);
        } else if (is(p, "matches/update/*")) {
            return reply(data.matchesResult(data.matchesSince(id(p[2])), now, null), now);
        } else if (is(p, "matches/odds/*")) {
            data.publishers(p[2]);
            return reply(data.matchesOdds(now), now);
        } else if (is(p, "match/*")) {
            return reply(obj("match", details(data.match(id(p[1])), q.getOrDefault("fields", ""), now)), now);
        } else if (is(p, "match/*/actions")) {
            return reply(obj("actions", list(data.actions(data.match(id(p[1])), now))), now);
        } else if (is(p, "match/*/statistics")) {
            return reply(obj("statistics", data.statistics(data.match(id(p[1])), now)), now);
        } else if (is(p, "match/*/predictions")) {
            return reply(obj("predictions", list(data.predictions(data.match(id(p[1]))))), now);
        } else if (is(p, "match/*/predictions/add")) {
            return reply(obj("predictions", list(vote(user, data.match(id(p[1])), q, now))), now);
        } else if (is(p, "match/*/updates")) {
            FootballData.Match m = data.match(id(p[1]));
            return reply(obj("match", obj("id", m.id, "updated_events_play", m.updated, "updated_actions", m.actionsUpdated)), now);
        } else if (is(p, "match/*/multiodds/*")) {
            return reply(data.matchOdds(data.match(id(p[1])), data.publishers(p[3]), now), now);
        } else if (is(p, "match/*/notifications/set/sub")) {
            return subscribe(user, "matches", data.match(id(p[1])).id, q);
        } else if (is(p, "notifications/push/attach")) {
            String token = q.get("token");
            if (token == null || token.isEmpty()) {
                throw new IllegalArgumentException("token is required");
            }
            user.pushToken = token;
            user.push = true;
            return "ok";
        } else if (is(p, "notifications/push/detach")) {
            user.pushToken = null;
            user.push = false;
            return "ok";
        }
        throw new NoSuchElementException("no endpoint " + String.join("/", p));
    }

    /** The caller: by session token, else by identity (Basic credentials), else the shared anonymous user. */
    private User user(HttpExchange exchange) {
        User user = usersBySession.get(exchange.getRequestHeaders().getFirst("F24-Session-Auth"));
        if (user == null) {
            user = usersByIdentity.get(identity(exchange));
        }
        return user != null ? user : anonymous;
    }

    private static String identity(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        return credentials.substring(0, Math.max(0, credentials.indexOf(':')));
    }

    /** StartResponse: a known identity keeps its user, otherwise a new one is made; every start opens a new session. */
    private Map<String, Object> start(HttpExchange exchange, String platform) {
        User user = usersByIdentity.get(identity(exchange));
        if (user == null) {
            user = new User(++lastUserId);
            usersByIdentity.put(user.identity, user);
        }
        String language = exchange.getRequestHeaders().getFirst("F24-Device-Language");
        user.language = language != null ? language : user.language;
        user.platform = platform != null ? platform : "android";
        String session = UUID.randomUUID().toString();
        usersBySession.put(session, user);
        Map<String, Object> device = obj("id", (int) user.id, "notifications_enabled", user.push, "notifications_token", user.pushToken);
        return obj("application", data.application,
                "session", obj("token", obj("token", session), "device", device, "configure", obj("notifications", data.notifications)),
                "user", obj("id", user.id, "identity", obj("token", user.identity), "settings", obj("language", user.language),
                        "teams", subscriptions(user, "teams"), "competitions", subscriptions(user, "competitions"),
                        "matches", subscriptions(user, "matches")));
    }

    private static Map<String, Object> subscriptions(User user, String kind) {
        List<Object> items = new ArrayList<>();
        user.subscriptions.getOrDefault(kind, Map.of()).forEach((id, mask) ->
                items.add(obj("id", id, "notifications", mask, "mask_disabled", 0, "mask_locked", 0)));
        return list(items);
    }

    /** Stores the notification mask for one item; a mask of 0 unsubscribes. */
    private static String subscribe(User user, String kind, int id, Map<String, String> q) {
        int mask = Integer.parseInt(q.get("notifications"));
        Map<Integer, Integer> masks = user.subscriptions.computeIfAbsent(kind, k -> new HashMap<>());
        if (mask == 0) {
            masks.remove(id);
        } else {
            masks.put(id, mask);
        }
        return "ok";
    }

    /** The add call carries exactly one of mw (full time), muo (under/over) or mng (goal/no goal). */
    private List<Object> vote(User user, FootballData.Match m, Map<String, String> q, long now) {
        String[] kinds = {"mw", "muo", "mng"};
        int type = 0;
        for (int i = 0; i < kinds.length; i++) {
            if (q.containsKey(kinds[i])) {
                if (type != 0) {
                    throw new IllegalArgumentException("one prediction per call");
                }
                type = i + 1;
            }
        }
        if (type == 0) {
            throw new IllegalArgumentException("mw, muo or mng is required");
        }
        data.vote(m, type, q.get(kinds[type - 1]), user.votes, now);
        return data.predictions(m);
    }

    /** MatchData with the parts named in fields (e.g. actions:predictions:statistics). */
    private Map<String, Object> details(FootballData.Match m, String fields, long now) {
        Map<String, Object> match = data.json(m, now);
        for (String field : fields.split(":")) {
            if (field.equals("actions")) {
                match.put("actions", list(data.actions(m, now)));
            } else if (field.equals("predictions")) {
                match.put("predictions", list(data.predictions(m)));
            } else if (field.equals("statistics")) {
                match.put("statistics", data.statistics(m, now));
            }
        }
        return match;
    }
}
