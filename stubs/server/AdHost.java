// Stand-in for the ad host (AppConstants.ApiConfig.adBaseUrl, a placeholder): answers
// /campaign/{adId} with the campaign of that ad id from the "campaigns" of data.json, serves the
// files its assets name from ads/ (/ads/{file}), and records every request it gets, tracking hits
// (/track/{adId}/{tag}/view|click) included. Asset, click and tracking URLs are made on the host the
// request came to, so they lead back here.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import static server.FootballData.list;
import static server.FootballData.map;
import static server.FootballData.obj;

final class AdHost {

    static final class Placement { String tag; int position; boolean sticky; }
    // type as AdvertsingData: 1 banner (image), 2 web page (page), 3 inline web content (html)
    static final class Asset { String tag, image, page, html, click; int type; }
    static final class Campaign { String adId, name; int refreshRate = 60; List<Placement> placements = List.of(); List<Asset> assets = List.of(); }

    private List<Campaign> campaigns = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static AdHost load() throws IOException {
        InputStream in = AdHost.class.getClassLoader().getResourceAsStream("server/data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/data.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, AdHost.class);
        }
    }

    List<String> requests() {
        return new ArrayList<>(requests);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        String[] p = path.split("/");
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (p.length == 2 && p[0].equals("campaign")) {
                body = json(obj("time", System.currentTimeMillis() / 1000, "result", obj("campaign", campaign(find(p[1]), host))));
            } else if (p.length == 2 && p[0].equals("ads")) {
                try (InputStream file = AdHost.class.getClassLoader().getResourceAsStream("server/ads/" + p[1])) {
                    if (file == null) {
                        throw new NoSuchElementException("no file " + p[1]);
                    }
                    body = file.readAllBytes();
                }
                type = p[1].endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            } else if (p.length == 4 && p[0].equals("track")) {
                find(p[1]);
                body = json("ok");
            } else {
                throw new NoSuchElementException("no endpoint " + path);
            }
        } catch (NoSuchElementException e) {
            status = 404;
            body = json(obj("error", e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Campaign find(String adId) {
        for (Campaign c : campaigns) {
            if (c.adId.equals(adId)) {
                return c;
            }
        }
        throw new NoSuchElementException("no campaign for " + adId);
    }

    /** The app's Campaign: placements, and each asset with its resource, click URL and tracking URLs (given without scheme). */
    private static Map<String, Object> campaign(Campaign c, String host) {
        List<Object> assets = new ArrayList<>();
        for (Asset a : c.assets) {
            String track = host.substring("http://".length()) + "/track/" + c.adId + "/" + a.tag + "/";
            Map<String, Object> asset = obj("type_id", a.type, "tag", a.tag, "resource_key", c.adId + "-" + a.tag,
                    "action_url", a.click, "resource_tracking_urls", List.of(track + "view"), "action_tracking_urls", List.of(track + "click"));
            if (a.image != null) {
                asset.put("resource_urls", obj("high", host + "/ads/" + a.image));
            }
            if (a.page != null) {
                asset.put("resource_url", host + "/ads/" + a.page);
            }
            asset.put("resource_content", a.html);
            assets.add(asset);
        }
        return obj("id", c.adId.hashCode(), "name", c.name, "refresh_rate", c.refreshRate, "assets", list(assets),
                "placements", list(map(c.placements, pl -> obj("tag", pl.tag, "position", pl.position, "sticky", pl.sticky))));
    }

    private static byte[] json(Object o) {
        return new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
    }
}
