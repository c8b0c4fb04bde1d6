package com.garmeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the rewards service that the SDK talks to, which is not part of this project: a
 * small working replacement on the JDK's HTTP server, serving the API of shared/api.md under
 * /v1. It reads the apps, achievements and rewards from stubs/catalog.json, keeps users, sessions
 * and points in memory, serves the reward icons from stubs/icons and prints one line per request.
 *
 * Run: mvn -q test-compile exec:java -Dexec.args=8080
 */
public class RewardsServiceStub {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");

    /** A request that the stub answers with an error. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class User {
        String appKey;
        String firstName, lastName, email, city;
        int zipcode;
        boolean isGuest = true;
        int totalLp, achievedLp;
        final Set<String> achieved = new LinkedHashSet<>();
        final List<JSONObject> activity = new ArrayList<>();
        final List<String> locations = new ArrayList<>();
        final List<String> redeemed = new ArrayList<>();
    }

    private final Path dir;
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, String> apiSessions = new HashMap<>();
    private final Map<String, User> userSessions = new HashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /**
     * @param dir the folder holding catalog.json and icons/
     */
    public RewardsServiceStub(Path dir) throws IOException, JSONException {
        this.dir = dir;
        JSONArray list = new JSONObject(new String(Files.readAllBytes(dir.resolve("catalog.json")), StandardCharsets.UTF_8)).getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            apps.put(list.getJSONObject(i).getString("app_key"), list.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String url = new RewardsServiceStub(Paths.get("stubs")).start(port);
        System.out.println("Rewards service stub listening on " + url);
    }

    /**
     * Starts listening on this machine's loopback address; port 0 takes a free port.
     *
     * @return the base API URL, for GarmezaApi.BASE_API_URL
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return "METHOD /path status body" for each request answered so far
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status;
        byte[] body;
        String type = "application/json";
        String in = read(ex.getRequestBody());
        try {
            if (path.startsWith("/icons/") && method.equals("GET")) {
                Path icon = dir.resolve("icons").resolve(Paths.get(path).getFileName().toString());
                if (!Files.isRegularFile(icon)) throw new Failure(404, "No such icon");
                body = Files.readAllBytes(icon);
                type = "image/png";
            } else {
                JSONObject answer = answer(method, path, ex, in.isEmpty() ? new JSONObject() : new JSONObject(in));
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            status = body == null ? 204 : 200;
        } catch (Failure f) {
            status = f.status;
            body = errors(f.getMessage());
        } catch (JSONException e) {
            status = 400;
            body = errors("Malformed JSON: " + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
        String line = method + " " + path + " " + status + (in.isEmpty() ? "" : " " + in);
        requests.add(line);
        System.out.println("stub: " + line);
    }

    private JSONObject answer(String method, String path, HttpExchange ex, JSONObject in) throws Failure, JSONException {
        String route = method + " " + path;
        if (route.equals("POST /v1/session")) {
            String appKey = in.optString("app_key");
            if (!apps.containsKey(appKey)) throw new Failure(401, "Unknown app key");
            String token = UUID.randomUUID().toString();
            apiSessions.put(token, appKey);
            return new JSONObject().put("api_session_token", token);
        }
        String appKey = apiSessions.get(ex.getRequestHeaders().getFirst("X-Api-Session-Token"));
        if (appKey == null) throw new Failure(401, "No API session");
        JSONObject app = apps.get(appKey);
        if (route.equals("POST /v1/user/session/guest")) {
            User user = new User();
            user.appKey = appKey;
            String token = UUID.randomUUID().toString();
            userSessions.put(token, user);
            return new JSONObject().put("user_session_token", token);
        }
        String userToken = ex.getRequestHeaders().getFirst("X-User-Session-Token");
        User user = userToken == null ? null : userSessions.get(userToken);
        if (user == null || !user.appKey.equals(appKey)) throw new Failure(401, "No user session");
        switch (route) {
            case "DELETE /v1/user/session":
                userSessions.remove(userToken);
                return null;
            case "GET /v1/app":
                return appJson(app, user);
            case "GET /v1/app/settings":
                return app.getJSONObject("settings");
            case "GET /v1/user/account":
                return accountJson(app, user);
            case "PUT /v1/user/account":
                return putAccount(app, user, in);
            case "GET /v1/rewards":
                return rewardsJson(app, ex);
            case "GET /v1/user/achievements":
                return new JSONObject().put("achievements", achievementsJson(app, user.achieved));
            case "POST /v1/user/achievements":
                return reachAchievements(app, user, in.getJSONArray("achievement_ids"));
            case "POST /v1/user/activity":
                user.activity.add(in);
                return new JSONObject();
            case "POST /v1/user/location":
                user.locations.add(in.toString());
                return new JSONObject();
            case "POST /v1/user/session/email":
                registerEmail(user, in.optString("email"));
                return accountJson(app, user);
            case "POST /v1/user/reward/redemption":
                return redeem(app, user, in);
            default:
                throw new Failure(404, "No such endpoint: " + route);
        }
    }

    private JSONObject appJson(JSONObject app, User user) throws JSONException {
        JSONArray achievements = app.getJSONArray("achievements");
        int achievable = 0;
        for (int i = 0; i < achievements.length(); i++) {
            achievable += achievements.getJSONObject(i).getInt("lp");
        }
        return new JSONObject().put("id", app.getString("id")).put("name", app.getString("name"))
                .put("achievable_lp", achievable).put("total_lp_earned", user.achievedLp).put("achievements", achievements);
    }

    private JSONObject accountJson(JSONObject app, User user) throws JSONException {
        return new JSONObject().put("first_name", user.firstName).put("last_name", user.lastName)
                .put("email", user.email).put("city", user.city).put("zipcode", user.zipcode)
                .put("total_lp", user.totalLp).put("achieved_lp", user.achievedLp).put("is_guest", user.isGuest)
                .put("photo_url", "").put("achievements", achievementsJson(app, user.achieved));
    }

    private JSONObject putAccount(JSONObject app, User user, JSONObject in) throws Failure, JSONException {
        String email = in.optString("email", user.email);
        if (email != null && !email.equals(user.email)) {
            registerEmail(user, email);
        }
        user.firstName = in.optString("first_name", user.firstName);
        user.lastName = in.optString("last_name", user.lastName);
        user.city = in.optString("city", user.city);
        user.zipcode = in.optInt("zipcode", user.zipcode);
        return accountJson(app, user);
    }

    private JSONObject rewardsJson(JSONObject app, HttpExchange ex) throws JSONException {
        String iconBase = "http://" + ex.getRequestHeaders().getFirst("Host") + "/icons/";
        JSONArray rewards = new JSONArray();
        JSONArray catalog = app.getJSONArray("rewards");
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject r = new JSONObject(catalog.getJSONObject(i).toString());
            String icon = iconBase + r.remove("icon");
            r.put("icon", new JSONObject().put("S", icon).put("M", icon).put("L", icon));
            rewards.put(r);
        }
        return new JSONObject().put("rewards", rewards);
    }

    private static JSONObject find(JSONArray list, String id, String what) throws Failure, JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        throw new Failure(404, "Unknown " + what + ": " + id);
    }

    private static JSONArray achievementsJson(JSONObject app, Set<String> ids) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = app.getJSONArray("achievements");
        for (int i = 0; i < all.length(); i++) {
            if (ids.contains(all.getJSONObject(i).getString("id"))) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** Each achievement adds its lp once per user; an unknown id refuses the whole request. */
    private JSONObject reachAchievements(JSONObject app, User user, JSONArray ids) throws Failure, JSONException {
        Set<String> posted = new LinkedHashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            find(app.getJSONArray("achievements"), ids.getString(i), "achievement");
            posted.add(ids.getString(i));
        }
        int added = 0;
        for (String id : posted) {
            if (user.achieved.add(id)) {
                added += find(app.getJSONArray("achievements"), id, "achievement").getInt("lp");
            }
        }
        user.totalLp += added;
        user.achievedLp += added;
        return new JSONObject().put("lp", added).put("total_lp", user.totalLp).put("achieved_lp", user.achievedLp)
                .put("achievements", achievementsJson(app, posted));
    }

    private void registerEmail(User user, String email) throws Failure {
        if (!EMAIL.matcher(email).matches()) throw new Failure(400, "Not an email address: " + email);
        User holder = usersByEmail.get(email);
        if (holder != null && holder != user) throw new Failure(409, "Email already registered");
        if (user.email != null) usersByEmail.remove(user.email);
        usersByEmail.put(email, user);
        user.email = email;
        user.isGuest = false;
    }

    private JSONObject redeem(JSONObject app, User user, JSONObject in) throws Failure, JSONException {
        JSONArray ids = in.getJSONArray("reward_ids");
        String email = in.optString("email");
        if (!EMAIL.matcher(email).matches()) throw new Failure(400, "Not an email address: " + email);
        int cost = 0;
        for (int i = 0; i < ids.length(); i++) {
            cost += find(app.getJSONArray("rewards"), ids.getString(i), "reward").getInt("lp");
        }
        if (cost > user.totalLp) throw new Failure(400, "Not enough LP: " + user.totalLp + " of " + cost);
        user.totalLp -= cost;
        for (int i = 0; i < ids.length(); i++) {
            user.redeemed.add(ids.getString(i) + " to " + email);
        }
        return new JSONObject().put("lp", cost).put("total_lp", user.totalLp);
    }

    private static byte[] errors(String message) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", message)))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
