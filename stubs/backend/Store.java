// Stands in for the app's backend server (which cannot be had): the in-memory data and the logic
// of the 25 endpoints that the app calls (the URLs listed in com.gardatec.utility.Constents).
// Every method returns the JSON reply.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all data in insertion-ordered maps keyed by player, team, tour and match id, plus the
 * uploaded images. Each public method turns one request's parameters into a JSON reply whose
 * "code" reports success or a failure word such as "invalid", "empty" or "database_error". A
 * missing required parameter throws from req. Scoring is not computed here: stratMatch resets the
 * roster and balls, while addBall and deleteBall store, through applyTotals, the totals the client
 * sends. Profile and team statistics are summed from stored match rows on each request. The class
 * has no locking of its own.
 */
public class Store {

    public static class Player {
        public String id, playerId, firstName, lastName, email, mobile, image = "", dob = "", role = "";
        public String password, createrId = "";
    }

    public static class Team {
        public String teamId, title, desc = "", logo = "", createrId;
        public List<String> members = new ArrayList<>();
    }

    public static class Tour {
        public String tourId, title, createrId;
    }

    public static class Match {
        public String matchId, ownerId, tourId = "", name, date, teamOneId, teamTwoId, venue, type;
        public String status = "Created";
        public double overs, teamOneOvers, teamTwoOvers;
        public int teamOneScore, teamOneExtra, teamOneWkts, teamTwoScore, teamTwoExtra, teamTwoWkts;
        public String tossWon, battingTeam, playingTeam, result, winingTeam, resultType, manMatch;
        public final List<Ball> balls = new ArrayList<>();
        public final Map<String, MatchPlayer> players = new LinkedHashMap<>();

        public boolean hasResult() { return resultType != null || result != null; }
    }

    public static class MatchPlayer {
        public String matchId, teamId, playerId, wktStatus = "NotOut";
        public int playingOrder = -1, runs, balls, fours, sixs, maiden, overRuns, wkts, bowlingOrder = -1;
        public int strikeBatsman, strikeBowler;
        public double overs;
    }

    public static class Ball {
        public String scoreId, matchId, batTeamId, batPlayerId, ballPlayerId, ballType, runType;
        public String wkt, wktType, wktFielderId, runoutPlayerId;
        public int ballNo, runs;
    }

    public static class Mail {
        public final String to, subject, body;
        Mail(String to, String subject, String body) { this.to = to; this.subject = subject; this.body = body; }
        @Override public String toString() { return "To: " + to + "\nSubject: " + subject + "\n\n" + body; }
    }

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();
    public final Map<String, Tour> tours = new LinkedHashMap<>();
    public final Map<String, Match> matches = new LinkedHashMap<>();
    /** Uploaded images keyed "players/p1.jpg" or "teams/t2.jpg". */
    public final Map<String, byte[]> images = new HashMap<>();
    /** The last password-reset mail "sent" by forget_password. */
    public Mail lastMail;

    private long seqKey, nextId, nextImage;
    private final Random random = new Random();

    // ---------------------------------------------------------------- helpers

    static JSONObject code(String code) {
        try { return new JSONObject().put("code", code); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    static JSONObject wrap(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw new IllegalArgumentException("missing parameter " + name);
        return v;
    }

    static Object nul(String s) { return s == null ? JSONObject.NULL : s; }

    /** Keeps an uploaded image under a new bare file name; null when none was sent. */
    private String saveImage(byte[] bytes, String kind) throws IOException {
        if (bytes == null) return null;
        if (bytes.length == 0) throw new IOException("empty upload");
        String name = kind.charAt(0) + String.valueOf(++nextImage) + ".jpg";
        images.put(kind + "/" + name, bytes);
        return name;
    }

    private Player byEmail(String email) {
        for (Player pl : players.values()) if (pl.email != null && pl.email.equalsIgnoreCase(email)) return pl;
        return null;
    }

    private String duplicate(String email, String mobile, Player self) {
        for (Player pl : players.values()) {
            if (pl == self) continue;
            if (!email.isEmpty() && email.equalsIgnoreCase(pl.email)) return "email_duplicate";
            if (!mobile.isEmpty() && !mobile.equals("-") && mobile.equals(pl.mobile)) return "mobile_duplicate";
        }
        return null;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty() && !out.contains(s.trim())) out.add(s.trim());
        return out;
    }

    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
    private static final Pattern PICKER = Pattern.compile("(\\d{1,2}) (\\w{3}) (\\d{4}) (\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?.*");
    private static final Pattern TOSTRING = Pattern.compile("\\w{3} (\\w{3}) (\\d{1,2}) (\\d{1,2}):(\\d{1,2}):(\\d{1,2}) .*(\\d{4})");
    private static final Pattern NORMAL = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");

    /** The match date as yyyy-MM-dd HH:mm:ss (wall-clock fields kept, zone text dropped), or null. */
    static String normaliseDate(String s) {
        s = s.trim();
        Matcher m;
        if ((m = NORMAL.matcher(s)).matches())
            return date(m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6));
        if ((m = PICKER.matcher(s)).matches())
            return date(m.group(3), month(m.group(2)), m.group(1), m.group(4), m.group(5), m.group(6));
        if ((m = TOSTRING.matcher(s)).matches())
            return date(m.group(6), month(m.group(1)), m.group(2), m.group(3), m.group(4), m.group(5));
        return null;
    }

    private static String month(String name) {
        int i = Arrays.asList(MONTHS).indexOf(name.toLowerCase(Locale.ROOT));
        return i < 0 ? null : String.valueOf(i + 1);
    }

    private static String date(String y, String mo, String d, String h, String mi, String sec) {
        if (mo == null) return null;
        return String.format(Locale.ROOT, "%s-%02d-%02d %02d:%02d:%02d", y, Integer.parseInt(mo), Integer.parseInt(d),
                Integer.parseInt(h), Integer.parseInt(mi), sec == null ? 0 : Integer.parseInt(sec));
    }

    static String matchType(double overs) {
        return overs == 20 ? "T20" : overs == 50 ? "ODI" : "Limited Overs";
    }

    // ---------------------------------------------------------------- JSON views

    static JSONObject playerJson(Player pl) throws JSONException {
        return new JSONObject().put("player_id", pl.playerId).put("first_name", pl.firstName)
                .put("last_name", pl.lastName).put("email", pl.email).put("mobile", pl.mobile).put("image", pl.image);
    }

    static JSONObject teamJson(Team t) throws JSONException {
        return new JSONObject().put("team_id", t.teamId).put("team_title", t.title).put("team_desc", t.desc)
                .put("team_logo", t.logo).put("creater_id", t.createrId);
    }

    static JSONObject matchJson(Match m) throws JSONException {
        return new JSONObject().put("match_id", m.matchId).put("owner_id", m.ownerId).put("tour_id", m.tourId)
                .put("match_name", m.name).put("match_date", m.date).put("team_one_id", m.teamOneId)
                .put("team_two_id", m.teamTwoId).put("match_venue", m.venue).put("match_type", m.type)
                .put("match_status", m.status).put("match_overs", m.overs)
                .put("team_one_score", m.teamOneScore).put("team_one_extra", m.teamOneExtra)
                .put("team_one_wkts", m.teamOneWkts).put("team_one_overs", m.teamOneOvers)
                .put("team_two_score", m.teamTwoScore).put("team_two_extra", m.teamTwoExtra)
                .put("team_two_wkts", m.teamTwoWkts).put("team_two_overs", m.teamTwoOvers)
                .put("toss_won", nul(m.tossWon)).put("batting_team", nul(m.battingTeam))
                .put("playing_team", nul(m.playingTeam)).put("match_result", nul(m.result))
                .put("wining_team", nul(m.winingTeam)).put("result_type", nul(m.resultType))
                .put("man_match", nul(m.manMatch));
    }

    static JSONObject matchPlayerJson(MatchPlayer mp) throws JSONException {
        return new JSONObject().put("match_id", mp.matchId).put("team_id", mp.teamId).put("player_id", mp.playerId)
                .put("playing_order", mp.playingOrder).put("runs", mp.runs).put("balls", mp.balls)
                .put("fours", mp.fours).put("sixs", mp.sixs).put("wkt_status", mp.wktStatus).put("overs", mp.overs)
                .put("maiden", mp.maiden).put("over_runs", mp.overRuns).put("wkts", mp.wkts)
                .put("bowling_order", mp.bowlingOrder).put("strike_batsman", mp.strikeBatsman)
                .put("strike_bowler", mp.strikeBowler);
    }

    static JSONObject ballJson(Ball b) throws JSONException {
        return new JSONObject().put("score_id", b.scoreId).put("match_id", b.matchId).put("bat_team_id", b.batTeamId)
                .put("bat_player_id", b.batPlayerId).put("ball_player_id", b.ballPlayerId).put("ball_no", b.ballNo)
                .put("ball_type", b.ballType).put("runs", b.runs).put("run_type", b.runType).put("wkt", nul(b.wkt))
                .put("wkt_type", nul(b.wktType)).put("wkt_fielder_id", nul(b.wktFielderId))
                .put("runout_player_id", nul(b.runoutPlayerId));
    }

    private JSONArray playersArray(Iterable<String> playerIds) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : playerIds) {
            Player pl = players.get(id);
            if (pl != null) a.put(wrap("Player", playerJson(pl)));
        }
        return a;
    }

    private String teamTitle(String teamId) {
        Team t = teams.get(teamId);
        return t == null ? "" : t.title;
    }

    private String teamLogo(String teamId) {
        Team t = teams.get(teamId);
        return t == null ? "" : t.logo;
    }

    private boolean inTeam(String teamId, String playerId) {
        Team t = teams.get(teamId);
        return t != null && t.members.contains(playerId);
    }

    // ---------------------------------------------------------------- accounts

    public JSONObject login(Map<String, String> p) throws JSONException {
        Player pl = byEmail(req(p, "email"));
        if (pl == null || pl.password == null || !pl.password.equals(req(p, "password"))) return code("invalid");
        JSONObject detail = playerJson(pl).put("id", pl.id).put("dob", pl.dob).put("role", pl.role);
        return code("success").put("seq_key", ++seqKey).put("player_detail", wrap("Player", detail));
    }

    public JSONObject register(Map<String, String> p, byte[] file) throws JSONException {
        Player pl = new Player();
        pl.email = req(p, "email").trim();
        pl.mobile = req(p, "mobile").trim();
        String dup = duplicate(pl.email, pl.mobile, null);
        if (dup != null) return code(dup);
        pl.password = req(p, "password");
        pl.firstName = req(p, "first_name");
        pl.lastName = req(p, "last_name");
        pl.dob = p.getOrDefault("dob", "");
        pl.role = p.getOrDefault("role", "");
        try {
            String img = saveImage(file, "players");
            if (img != null) pl.image = img;
        } catch (IOException e) {
            return code("image_upload_error");
        }
        pl.id = String.valueOf(++nextId);
        pl.playerId = "P" + pl.id;
        players.put(pl.playerId, pl);
        return code("success");
    }

    public JSONObject forgetPassword(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        Player pl = email.isEmpty() ? null : byEmail(email);
        if (pl == null) return code("invalid");
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        pl.password = pw.toString();
        lastMail = new Mail(pl.email, "Your new password",
                "Hello " + pl.firstName + ",\nYour new password is: " + pl.password + "\n");
        System.out.println("MAIL (not sent) " + lastMail);
        return code("success");
    }

    // ---------------------------------------------------------------- players

    public JSONObject addPlayer(Map<String, String> p, byte[] file) throws JSONException {
        Player pl = new Player();
        pl.playerId = req(p, "player_id");
        if (players.containsKey(pl.playerId)) return code("database_error");
        pl.email = req(p, "email").trim();
        pl.mobile = req(p, "mobile").trim();
        String dup = duplicate(pl.email, pl.mobile, null);
        if (dup != null) return code(dup);
        pl.firstName = req(p, "first_name");
        pl.lastName = req(p, "last_name");
        pl.createrId = req(p, "creater_id");
        try {
            String img = saveImage(file, "players");
            if (img != null) pl.image = img;
        } catch (IOException e) {
            return code("image_upload_error");
        }
        pl.id = String.valueOf(++nextId);
        players.put(pl.playerId, pl);
        return code("success").put("player", wrap("Player", playerJson(pl)));
    }

    public JSONObject editPlayer(Map<String, String> p, byte[] file) throws JSONException {
        Player pl = players.get(req(p, "player_id"));
        if (pl == null) return code("error");
        String email = req(p, "email").trim(), mobile = req(p, "mobile").trim();
        String dup = duplicate(email, mobile, pl);
        if (dup != null) return code(dup);
        String img;
        try {
            img = saveImage(file, "players");
        } catch (IOException e) {
            return code("image_upload_error");
        }
        pl.email = email;
        pl.mobile = mobile;
        pl.firstName = req(p, "first_name");
        pl.lastName = req(p, "last_name");
        if (img != null) pl.image = img;
        return code("success").put("player", playerJson(pl));
    }

    public JSONObject getLinkedPlayer(Map<String, String> p) throws JSONException {
        String creator = req(p, "player_id");
        List<String> linked = new ArrayList<>();
        for (Player pl : players.values()) if (creator.equals(pl.createrId)) linked.add(pl.playerId);
        return code("success").put("players", playersArray(linked));
    }

    /** Case-insensitive substring of first, last or full name, email or mobile; {@code ids} is ignored. */
    public JSONObject search(Map<String, String> p) throws JSONException {
        String k = req(p, "keyword").trim().toLowerCase(Locale.ROOT);
        List<String> hits = new ArrayList<>();
        for (Player pl : players.values()) {
            String text = (pl.firstName + "\n" + pl.lastName + "\n" + pl.firstName + " " + pl.lastName + "\n"
                    + pl.email + "\n" + pl.mobile).toLowerCase(Locale.ROOT);
            if (text.contains(k)) hits.add(pl.playerId);
        }
        if (hits.isEmpty()) return code("empty");
        return code("success").put("keyword_data", playersArray(hits));
    }

    public JSONObject getPlayerProfile(Map<String, String> p) throws JSONException {
        String id = req(p, "player_id");
        List<String> titles = new ArrayList<>();
        for (Team t : teams.values()) if (t.members.contains(id)) titles.add(t.title);
        int played = 0, runs = 0, maxRun = 0, sixs = 0, wkts = 0, overRuns = 0, maxWkts = 0;
        for (Match m : matches.values()) {
            MatchPlayer mp = m.players.get(id);
            if (mp == null) continue;
            played++;
            runs += mp.runs;
            maxRun = Math.max(maxRun, mp.runs);
            sixs += mp.sixs;
            wkts += mp.wkts;
            overRuns += mp.overRuns;
            maxWkts = Math.max(maxWkts, mp.wkts);
        }
        JSONObject stats = new JSONObject().put("matches", "" + played).put("runs", "" + runs)
                .put("max_run", "" + maxRun).put("sixs", "" + sixs).put("wkts", "" + wkts)
                .put("over_runs", "" + overRuns).put("max_wkts", "" + maxWkts);
        return code("success").put("teams", String.join(", ", titles)).put("player_statistics", stats);
    }

    // ---------------------------------------------------------------- teams

    public JSONObject teamCreate(Map<String, String> p, byte[] file) throws JSONException {
        Team t = new Team();
        t.teamId = req(p, "team_id");
        if (teams.containsKey(t.teamId)) return code("database_error");
        t.title = req(p, "team_name");
        t.createrId = req(p, "creater_id");
        t.members = ids(p.getOrDefault("playerids", ""));
        try {
            String img = saveImage(file, "teams");
            if (img != null) t.logo = img;
        } catch (IOException e) {
            return code("error");
        }
        teams.put(t.teamId, t);
        JSONObject team = new JSONObject().put("team_id", t.teamId).put("team_title", t.title).put("team_logo", t.logo);
        return code("success").put("team", wrap("Team", team));
    }

    public JSONObject teamEdit(Map<String, String> p, byte[] file) throws JSONException {
        Team t = teams.get(req(p, "team_id"));
        if (t == null) return code("error");
        String title = req(p, "team_name");
        try {
            String img = saveImage(file, "teams");
            if (img != null) t.logo = img;
        } catch (IOException e) {
            return code("error");
        }
        t.title = title;
        t.members = ids(p.getOrDefault("playerids", ""));
        return code("success");
    }

    public JSONObject getTeams(Map<String, String> p) throws JSONException {
        String id = req(p, "player_id");
        JSONArray a = new JSONArray();
        for (Team t : teams.values())
            if (id.equals(t.createrId) || t.members.contains(id)) a.put(wrap("Team", teamJson(t)));
        return code("success").put("teams", a);
    }

    public JSONObject searchTeam(Map<String, String> p) throws JSONException {
        String k = req(p, "keyword").trim().toLowerCase(Locale.ROOT);
        JSONArray a = new JSONArray();
        for (Team t : teams.values())
            if (t.title.toLowerCase(Locale.ROOT).contains(k)) a.put(wrap("Team", teamJson(t)));
        return code("success").put("teams", a);
    }

    public JSONObject getPlayersTeam(Map<String, String> p) throws JSONException {
        JSONObject out = new JSONObject();
        for (String id : ids(req(p, "team_ids"))) {
            Team t = teams.get(id);
            out.put(id, playersArray(t == null ? new ArrayList<>() : t.members));
        }
        return code("success").put("teams", out);
    }

    /** Counts over the team's matches; scores are its innings totals in matches with a result. */
    public JSONObject getTeamDetail(Map<String, String> p) throws JSONException {
        Team t = teams.get(req(p, "team_id"));
        if (t == null) return code("empty");
        int result = 0, wins = 0, noResult = 0, live = 0, upcoming = 0, high = 0, low = 99999;
        for (Match m : matches.values()) {
            boolean one = t.teamId.equals(m.teamOneId);
            if (!one && !t.teamId.equals(m.teamTwoId)) continue;
            if (m.hasResult()) {
                result++;
                if (!"Finished".equals(m.resultType)) noResult++;
                else if (t.teamId.equals(m.winingTeam)) wins++;
                int score = one ? m.teamOneScore : m.teamTwoScore;
                if (score > 0 || (one ? m.teamOneOvers : m.teamTwoOvers) > 0) { // the team batted
                    high = Math.max(high, score);
                    low = Math.min(low, score);
                }
            } else if ("Created".equals(m.status)) upcoming++;
            else live++;
        }
        JSONObject stats = new JSONObject().put("result", "" + result).put("wins", "" + wins)
                .put("no_result", "" + noResult).put("live", "" + live).put("upcoming", "" + upcoming)
                .put("high_score", "" + high).put("low_score", "" + low);
        return code("success").put("team_stats", stats).put("players", playersArray(t.members));
    }

    // ---------------------------------------------------------------- tournaments

    public JSONObject createTour(Map<String, String> p) {
        Tour t = new Tour();
        t.tourId = req(p, "tour_id");
        if (tours.containsKey(t.tourId)) return code("error");
        t.title = req(p, "tour_title");
        t.createrId = req(p, "creater_id");
        tours.put(t.tourId, t);
        return code("success");
    }

    public JSONObject getTours(Map<String, String> p) throws JSONException {
        String id = req(p, "player_id");
        JSONArray a = new JSONArray();
        for (Tour t : tours.values())
            if (id.equals(t.createrId)) a.put(wrap("Tournament", new JSONObject().put("tour_id", t.tourId)
                    .put("tour_title", t.title).put("creater_id", t.createrId)));
        return code("success").put("tour_list", a);
    }

    public JSONObject getTourDetail(Map<String, String> p) throws JSONException {
        String id = req(p, "tour_id");
        JSONArray list = new JSONArray();
        JSONObject teamObj = new JSONObject();
        for (Match m : matches.values()) {
            if (!id.equals(m.tourId)) continue;
            list.put(wrap("Match", matchJson(m)));
            for (String tid : new String[] {m.teamOneId, m.teamTwoId}) {
                Team t = teams.get(tid);
                if (t != null) teamObj.put(tid, wrap("Team", new JSONObject().put("team_id", t.teamId)
                        .put("team_title", t.title).put("creater_id", t.createrId).put("team_logo", t.logo)));
            }
        }
        return code("success").put("matches", list).put("teams", teamObj);
    }

    // ---------------------------------------------------------------- matches

    /** Reads the editable fields; returns an error code, or null when all were fine. */
    private String readMatch(Match m, Map<String, String> p) {
        String date = normaliseDate(req(p, "match_date"));
        if (date == null) return "error";
        String one = req(p, "team_one_id"), two = req(p, "team_two_id");
        if (!teams.containsKey(one) || !teams.containsKey(two)) return "empty";
        double overs;
        try {
            overs = Double.parseDouble(req(p, "match_overs").trim());
        } catch (NumberFormatException e) {
            return "error";
        }
        m.name = req(p, "match_name");
        m.venue = req(p, "match_venue");
        m.date = date;
        m.teamOneId = one;
        m.teamTwoId = two;
        m.overs = overs;
        m.type = matchType(overs);
        m.tourId = p.getOrDefault("tour_id", "");
        return null;
    }

    public JSONObject matchCreate(Map<String, String> p) throws JSONException {
        Match m = new Match();
        m.matchId = req(p, "match_id");
        if (matches.containsKey(m.matchId)) return code("error");
        m.ownerId = req(p, "owner_id");
        String err = readMatch(m, p);
        if (err != null) return code(err);
        matches.put(m.matchId, m);
        return code("success").put("match", wrap("Match", matchJson(m)));
    }

    public JSONObject matchEdit(Map<String, String> p) {
        Match m = matches.get(req(p, "match_id"));
        if (m == null) return code("empty");
        String err = readMatch(m, p);
        return code(err != null ? err : "success");
    }

    public JSONObject getUpcomingMatches(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("player_id", "");
        JSONArray upcoming = new JSONArray(), live = new JSONArray(), result = new JSONArray();
        for (Match m : matches.values()) {
            if (id.isEmpty() || !(id.equals(m.ownerId) || inTeam(m.teamOneId, id) || inTeam(m.teamTwoId, id))) continue;
            JSONObject mj = matchJson(m).put("match_name", m.name.toUpperCase(Locale.ROOT))
                    .put("match_venue", m.venue.toUpperCase(Locale.ROOT));
            JSONObject item = new JSONObject().put("Matchs", mj)
                    .put("TeamOne", new JSONObject().put("team_one_title", teamTitle(m.teamOneId).toUpperCase(Locale.ROOT))
                            .put("team_one_logo", teamLogo(m.teamOneId)))
                    .put("TeamTwo", new JSONObject().put("team_two_title", teamTitle(m.teamTwoId).toUpperCase(Locale.ROOT))
                            .put("team_two_logo", teamLogo(m.teamTwoId)));
            (m.hasResult() ? result : "Created".equals(m.status) ? upcoming : live).put(item);
        }
        return code("success").put("upcoming_matches", upcoming).put("live_matches", live).put("result_matches", result);
    }

    public JSONObject stratMatch(Map<String, String> p) throws JSONException {
        JSONObject post = new JSONObject(req(p, "json_post"));
        Match m = matches.get(post.getString("match_id"));
        JSONArray list = post.getJSONArray("players");
        if (m == null || list.length() == 0) return code("empty");
        String toss = post.getString("toss_won"), bat = post.getString("batting_team");
        if (!bat.equals(m.teamOneId) && !bat.equals(m.teamTwoId)) return code("database_error");
        Map<String, MatchPlayer> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            MatchPlayer mp = new MatchPlayer();
            mp.matchId = m.matchId;
            mp.playerId = list.getJSONObject(i).getString("player_id");
            mp.teamId = list.getJSONObject(i).getString("team_id");
            rows.put(mp.playerId, mp);
        }
        m.players.clear();
        m.players.putAll(rows);
        m.balls.clear();
        m.tossWon = toss;
        m.battingTeam = bat;
        m.playingTeam = bat;
        m.status = "Started";
        return code("success");
    }

    public JSONObject matchUpdateDetail(Map<String, String> p) throws JSONException {
        Match m = matches.get(req(p, "match_id"));
        if (m == null) return code("empty");
        JSONArray scores = new JSONArray(), playing = new JSONArray();
        for (Ball b : m.balls) scores.put(wrap("Score", ballJson(b)));
        for (MatchPlayer mp : m.players.values()) {
            Player pl = players.get(mp.playerId);
            JSONObject pj = new JSONObject().put("player_id", mp.playerId)
                    .put("first_name", pl == null ? "" : pl.firstName).put("last_name", pl == null ? "" : pl.lastName)
                    .put("email", pl == null ? "" : pl.email).put("mobile", pl == null ? "" : pl.mobile)
                    .put("image", pl == null ? "" : pl.image);
            playing.put(new JSONObject().put("Player", pj).put("MatchPlayer", matchPlayerJson(mp)));
        }
        return code("success").put("match_detail", wrap("Match", matchJson(m)))
                .put("score_detail", scores).put("playing_players", playing);
    }

    /** Overwrites the sent MatchPlayer rows and the match totals (add_ball and delete_ball). */
    private static void applyTotals(Match m, JSONArray playerData, JSONObject md) throws JSONException {
        for (int i = 0; i < playerData.length(); i++) {
            JSONObject o = playerData.getJSONObject(i);
            String id = o.getString("player_id");
            MatchPlayer mp = m.players.get(id);
            if (mp == null) {
                mp = new MatchPlayer();
                mp.matchId = m.matchId;
                mp.playerId = id;
                m.players.put(id, mp);
            }
            mp.teamId = o.optString("team_id", mp.teamId);
            mp.playingOrder = o.getInt("playing_order");
            mp.runs = o.getInt("runs");
            mp.balls = o.getInt("balls");
            mp.fours = o.getInt("fours");
            mp.sixs = o.getInt("sixs");
            mp.wktStatus = o.getString("wkt_status");
            mp.overs = o.getDouble("overs");
            mp.maiden = o.getInt("maiden");
            mp.overRuns = o.getInt("over_runs");
            mp.wkts = o.getInt("wkts");
            mp.bowlingOrder = o.getInt("bowling_order");
        }
        m.teamOneScore = md.getInt("team_one_score");
        m.teamOneExtra = md.getInt("team_one_extra");
        m.teamOneWkts = md.getInt("team_one_wkts");
        m.teamOneOvers = md.getDouble("team_one_overs");
        m.teamTwoScore = md.getInt("team_two_score");
        m.teamTwoExtra = md.getInt("team_two_extra");
        m.teamTwoWkts = md.getInt("team_two_wkts");
        m.teamTwoOvers = md.getDouble("team_two_overs");
        m.playingTeam = md.optString("playing_team", m.playingTeam);
    }

    public JSONObject addBall(Map<String, String> p) throws JSONException {
        Match m = matches.get(req(p, "match_id"));
        if (m == null) return code("empty");
        JSONArray playerData = new JSONArray(req(p, "player_data"));
        JSONObject matchData = new JSONObject(req(p, "match_data"));
        JSONObject striker = new JSONObject(req(p, "striker_json"));
        Ball b = new Ball();
        b.scoreId = req(p, "score_id");
        b.matchId = m.matchId;
        b.batTeamId = req(p, "bat_team_id");
        b.batPlayerId = req(p, "bat_player_id");
        b.ballPlayerId = req(p, "ball_player_id");
        b.ballNo = Integer.parseInt(req(p, "ball_no").trim());
        b.ballType = req(p, "ball_type");
        b.runs = Integer.parseInt(req(p, "runs").trim());
        b.runType = req(p, "run_type");
        b.wkt = p.getOrDefault("wkt", "NotOut");
        b.wktType = p.get("wkt_type");
        b.wktFielderId = p.get("wkt_fielder_id");
        b.runoutPlayerId = p.get("runout_player_id");
        m.balls.add(b);
        applyTotals(m, playerData, matchData);
        if (b.runoutPlayerId != null && m.players.containsKey(b.runoutPlayerId))
            m.players.get(b.runoutPlayerId).wktStatus = "Out";
        String sb = striker.optString("strike_batsman", null), ns = striker.optString("nonstrike_batsman", null);
        String bw = striker.optString("strike_bowler", null);
        for (MatchPlayer mp : m.players.values()) {
            mp.strikeBatsman = mp.playerId.equals(sb) ? 1 : mp.playerId.equals(ns) ? 2 : 0;
            mp.strikeBowler = mp.playerId.equals(bw) ? 3 : 0;
        }
        return code("success");
    }

    public JSONObject deleteBall(Map<String, String> p) throws JSONException {
        String id = req(p, "delete_score_id");
        JSONArray playerData = new JSONArray(req(p, "player_data"));
        JSONObject matchData = new JSONObject(req(p, "match_data"));
        for (Match m : matches.values()) {
            for (Ball b : m.balls) {
                if (!b.scoreId.equals(id)) continue;
                m.balls.remove(b);
                applyTotals(m, playerData, matchData);
                MatchPlayer out = m.players.get(p.getOrDefault("runout_player_id", ""));
                if (out != null) out.wktStatus = "NotOut";
                return code("success");
            }
        }
        return code("empty");
    }

    public JSONObject updateResult(Map<String, String> p) {
        Match m = matches.get(req(p, "match_id"));
        if (m == null) return code("error");
        m.result = req(p, "match_result");
        m.resultType = req(p, "result_type");
        m.manMatch = p.get("man_match");
        m.winingTeam = p.get("wining_team");
        m.status = "Finished";
        return code("success");
    }
}
