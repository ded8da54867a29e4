/*
 * Stand-in for the two servers the app calls and that can't be had here, as one small program
 * (plain Java, com.sun.net.httpserver), listening on this machine only:
 * - the YouTube Data API v3, the part the app calls, under /youtube/v3/: search (q, type,
 *   channelId, order=date, pageToken, maxResults), videos, channels and playlists by id, and
 *   playlistItems by playlistId. It answers in the API's JSON shape from catalogue.tsv, filtering,
 *   sorting and paging it; its thumbnails are this server's /thumb.png.
 * - the promo server: every other path is a file of the folder it serves, as tat1/version.txt
 *   (the banner flag) and tat1/bunner.png (the banner).
 * Run alone: java stubs/stubserver/StubServer.java [port [folder]]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class StubServer implements HttpHandler {
    private static final String API = "/youtube/v3/";
    // catalogue.tsv columns; video rows add DURATION, VIEWS and PLAYLISTS, channel rows SUBSCRIBERS
    private static final int KIND = 0, ID = 1, CHANNEL = 2, TITLE = 3, DATE = 4, DURATION = 5,
            VIEWS = 6, PLAYLISTS = 7, SUBSCRIBERS = 5;

    private final File folder;
    private List<String[]> catalogue;
    private String thumbnail;

    StubServer(File folder) {
        this.folder = folder;
    }

    /** Serves the folder on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StubServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs"));
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith(API)) {
                thumbnail = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumb.png";
                // The key parameter is never read, so requests without an API key succeed; the
                // real Data API refuses them.
                body = api(path.substring(API.length()), query(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            } else {
                body = Files.readAllBytes(new File(folder, path).toPath());
            }
        } catch (IOException | RuntimeException e) {
            status = e instanceof IOException ? 404 : 400;
            // Errors come back as the exception's text, not as the JSON error object that the real
            // API sends.
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private synchronized String api(String resource, Map<String, String> q) throws IOException {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            for (String line : Files.readAllLines(new File(folder, "catalogue.tsv").toPath())) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    catalogue.add(line.split("\t"));
                }
            }
        }
        // A missing part is taken as empty, whereas the real API rejects a list request without
        // one. Search and playlistItems ignore part and always include the snippet.
        String parts = q.getOrDefault("part", "");
        switch (resource) {
            case "search": {
                String types = q.getOrDefault("type", "video,channel,playlist");
                // Matching is a case-insensitive substring test on the title only. Without
                // order=date the catalogue's own order is kept, unlike the real search, whose
                // default order is relevance.
                String words = q.getOrDefault("q", "").toLowerCase();
                List<String[]> found = select(r -> types.contains(r[KIND])
                        && r[TITLE].toLowerCase().contains(words)
                        && (!q.containsKey("channelId") || r[CHANNEL].equals(q.get("channelId"))));
                if ("date".equals(q.get("order"))) {
                    found.sort(Comparator.comparing((String[] r) -> r[DATE]).reversed());
                }
                return page("searchListResponse", found, q, r -> "{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":"
                        + str("youtube#" + r[KIND]) + "," + str(r[KIND] + "Id") + ":" + str(r[ID]) + "},"
                        + "\"snippet\":" + snippet(r, "") + "}");
            }
            case "playlistItems": {
                String playlist = q.get("playlistId");
                List<String[]> found = inPlaylist(playlist);
                return page("playlistItemListResponse", found, q, r -> "{\"kind\":\"youtube#playlistItem\",\"id\":"
                        + str(playlist + "." + r[ID]) + ",\"snippet\":" + snippet(r, ",\"playlistId\":" + str(playlist)
                        + ",\"position\":" + found.indexOf(r) + ",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":"
                        + str(r[ID]) + "}") + "}");
            }
            case "videos":
            case "channels":
            case "playlists": {
                String kind = resource.substring(0, resource.length() - 1);
                List<String> ids = Arrays.asList(q.getOrDefault("id", "").split(","));
                List<String[]> found = select(r -> r[KIND].equals(kind) && ids.contains(r[ID]));
                List<String> items = new ArrayList<>();
                for (String[] r : found) {
                    StringBuilder item = new StringBuilder("{\"kind\":" + str("youtube#" + kind) + ",\"id\":" + str(r[ID]));
                    if (parts.contains("snippet")) {
                        item.append(",\"snippet\":").append(snippet(r, ""));
                    }
                    if (parts.contains("contentDetails") && kind.equals("video")) {
                        item.append(",\"contentDetails\":{\"duration\":").append(str(r[DURATION])).append("}");
                    }
                    if (parts.contains("contentDetails") && kind.equals("playlist")) {
                        item.append(",\"contentDetails\":{\"itemCount\":").append(inPlaylist(r[ID]).size()).append("}");
                    }
                    if (parts.contains("statistics") && kind.equals("video")) {
                        item.append(",\"statistics\":{\"viewCount\":").append(str(r[VIEWS])).append("}");
                    }
                    if (parts.contains("statistics") && kind.equals("channel")) {
                        List<String[]> videos = select(v -> v[KIND].equals("video") && v[CHANNEL].equals(r[ID]));
                        long views = videos.stream().mapToLong(v -> Long.parseLong(v[VIEWS])).sum();
                        item.append(",\"statistics\":{\"viewCount\":").append(str("" + views))
                                .append(",\"subscriberCount\":").append(str(r[SUBSCRIBERS]))
                                .append(",\"videoCount\":").append(str("" + videos.size())).append("}");
                    }
                    items.add(item.append("}").toString());
                }
                return "{\"kind\":" + str("youtube#" + kind + "ListResponse") + ",\"pageInfo\":{\"totalResults\":"
                        + items.size() + ",\"resultsPerPage\":" + items.size() + "},\"items\":[" + String.join(",", items) + "]}";
            }
            default:
                throw new FileNotFoundException(resource);
        }
    }

    private List<String[]> select(Predicate<String[]> test) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : catalogue) {
            if (test.test(r)) {
                found.add(r);
            }
        }
        return found;
    }

    private List<String[]> inPlaylist(String playlist) {
        return select(r -> r[KIND].equals("video") && Arrays.asList(r[PLAYLISTS].split(",")).contains(playlist));
    }

    /** One page of found: pageToken is the offset of its first item, maxResults 5 unless given, 50 at most. */
    private static String page(String kind, List<String[]> found, Map<String, String> q, Function<String[], String> item) {
        int from = Integer.parseInt(q.getOrDefault("pageToken", "0"));
        int size = Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5")));
        int to = Math.min(found.size(), from + size);
        List<String> items = new ArrayList<>();
        for (String[] r : found.subList(from, to)) {
            items.add(item.apply(r));
        }
        // totalResults is the exact number of matches, whereas the real search reports an
        // estimate.
        return "{\"kind\":" + str("youtube#" + kind) + (to < found.size() ? ",\"nextPageToken\":" + str("" + to) : "")
                + ",\"pageInfo\":{\"totalResults\":" + found.size() + ",\"resultsPerPage\":" + size + "},"
                + "\"items\":[" + String.join(",", items) + "]}";
    }

    private String snippet(String[] r, String more) {
        return "{\"publishedAt\":" + str(r[DATE]) + ",\"channelId\":" + str(r[CHANNEL]) + ",\"title\":" + str(r[TITLE])
                + ",\"thumbnails\":{\"default\":{\"url\":" + str(thumbnail) + ",\"width\":120,\"height\":90}}" + more + "}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
