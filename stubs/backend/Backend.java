// Stands in for the app's backend server (which cannot be had): a small NanoHTTPD server on
// 127.0.0.1 that routes the app's paths to Store and serves the uploaded images.
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class Backend {

    /** The instance last started by {@link #start(int)}. */
    public static Backend current;

    /** All data; read it under {@code synchronized (store)} while requests may run. */
    public final Store store = new Store();

    private final NanoHTTPD server;

    private Backend(int port) {
        server = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return Backend.this.serve(session);
            }
        };
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port) with daemon threads. */
    public static synchronized Backend start(int port) {
        Backend b = new Backend(port);
        try {
            b.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return current = b;
    }

    public void stop() {
        server.stop();
    }

    public int port() {
        return server.getListeningPort();
    }

    /** The base URL, as the app's Constents.SERVER expects it: ends with "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/images/")) return image(uri.substring("/images/".length()));
        JSONObject reply;
        NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.OK;
        try {
            Map<String, String> p = new HashMap<>();
            byte[] file = null;
            if (session.getMethod() == NanoHTTPD.Method.POST) {
                Map<String, String> headers = session.getHeaders();
                if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                    // The app's image uploads (InputStreamBody) come chunked, which parseBody cannot read.
                    file = parseMultipart(dechunk(session.getInputStream()), headers.get("content-type"), p);
                } else {
                    // Text parts are read as UTF-8 whatever charset the header names, as parseMultipart (and a PHP server) reads them.
                    headers.computeIfPresent("content-type", (k, v) -> v.replaceAll(";\\s*charset=[^;]*", "") + "; charset=UTF-8");
                    Map<String, String> files = new HashMap<>();
                    session.parseBody(files);
                    if (files.containsKey("file")) file = Files.readAllBytes(Paths.get(files.get("file")));
                }
            }
            session.getParameters().forEach((k, v) -> p.putIfAbsent(k, v.isEmpty() ? "" : v.get(0)));
            synchronized (store) {
                reply = route(uri, p, file);
            }
            if (reply == null) {
                reply = Store.code("error");
                status = NanoHTTPD.Response.Status.NOT_FOUND;
            }
        } catch (Exception e) {
            System.out.println("backend: " + uri + " failed: " + e);
            reply = Store.code("error");
        }
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", reply.toString());
    }

    private static byte[] dechunk(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataInputStream data = new DataInputStream(in);
        for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
            byte[] chunk = new byte[size];
            data.readFully(chunk);
            out.write(chunk);
        }
        while (!line(in).isEmpty()) { /* trailers */ }
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /** Puts the text parts into p; returns the bytes of the part "file" (null if absent). */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> p) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new IllegalArgumentException("not multipart: " + contentType);
        byte[] file = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                if (name.group(1).equals("file")) file = bytes;
            } else {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private JSONObject route(String uri, Map<String, String> p, byte[] f) throws Exception {
        switch (uri.replaceAll("/+$", "")) {
            case "/player_login/login_player": return store.login(p);
            case "/player_login/register": return store.register(p, f);
            case "/player_login/forget_password": return store.forgetPassword(p);
            case "/player/get_upcoming_matches": return store.getUpcomingMatches(p);
            case "/player/match_create": return store.matchCreate(p);
            case "/player/match_edit": return store.matchEdit(p);
            case "/player/get_tours": return store.getTours(p);
            case "/player/create_tour": return store.createTour(p);
            case "/player/get_tour_detail": return store.getTourDetail(p);
            case "/player/get_players_team": return store.getPlayersTeam(p);
            case "/player/strat_match": return store.stratMatch(p);
            case "/player/match_update_detail": return store.matchUpdateDetail(p);
            case "/player/add_ball": return store.addBall(p);
            case "/player/delete_ball": return store.deleteBall(p);
            case "/player/update_result": return store.updateResult(p);
            case "/player/get_teams": return store.getTeams(p);
            case "/player/search_team": return store.searchTeam(p);
            case "/player/team_create": return store.teamCreate(p, f);
            case "/player/team_edit": return store.teamEdit(p, f);
            case "/player/get_team_detail": return store.getTeamDetail(p);
            case "/player/search": return store.search(p);
            case "/player/add_player": return store.addPlayer(p, f);
            case "/player/edit_player": return store.editPlayer(p, f);
            case "/player/get_linked_player": return store.getLinkedPlayer(p);
            case "/player/get_player_profile": return store.getPlayerProfile(p);
            default: return null;
        }
    }

    /** "players/thumb/p1.jpg" or "teams/thumb/t2.jpg". */
    private NanoHTTPD.Response image(String path) {
        byte[] bytes;
        synchronized (store) {
            bytes = store.images.get(path.replace("/thumb/", "/"));
        }
        if (bytes == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    "application/json; charset=utf-8", Store.code("empty").toString());
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/jpeg",
                new ByteArrayInputStream(bytes), bytes.length);
    }
}
