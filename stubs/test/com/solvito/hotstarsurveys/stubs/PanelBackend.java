/*
 * Answers panel requests from a JSON file read once at construction. A PATCH to the mobile route
 * signs a panelist in by mobile number: the body must hold Latitude and Longitude, a missing
 * number gives 404 and a restricted panelist gives 403. The coordinates, and AD_ID when present,
 * are written into the in-memory panelist under a lock on the panelists array. GET routes take a
 * numeric panelist id after their prefix and are computed from that panelist's surveys: paid and
 * unpaid reward totals, the URL of the first open survey whose code the panelist has not done,
 * seven days of timer status counted back from today, and one row per survey. Unknown routes give
 * 404, a non-numeric id gives 400 and malformed data gives 500.
 */
package com.solvito.hotstarsurveys.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * STAND-IN for the panel backend (https://api.example/Root/... and
 * https://backend.panel-service.example/Root/...). Every answer is computed from the panelists in
 * stubs/panelists.json and the request; sign-in keeps the coordinates (and AD_ID) it is sent.
 */
public class PanelBackend {

    private static final String PANELIST_BY_MOBILE = "/Root/Panelist/Android/Mobile/";
    private static final String LATEST_SURVEY = "/Root/Surveys/Android/GetLatestSurvey/Panelist/";
    private static final String TIMER_HISTORY = "/Root/AppTimer/Android/GetPanelistTimerHistory/";
    private static final String PANELIST_SURVEYS = "/Root/Surveys/Android/GetPanelistSurveys/Panelist/";
    private static final String PANELIST_BY_ID = "/Root/Panelist/";

    private final JSONArray panelists;
    private final JSONArray openSurveys;

    PanelBackend(String dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        panelists = data.getJSONArray("panelists");
        openSurveys = data.getJSONArray("openSurveys");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if ("PATCH".equals(method) && path.startsWith(PANELIST_BY_MOBILE)) {
                signIn(exchange, path.substring(PANELIST_BY_MOBILE.length()));
                return;
            }
            if (!"GET".equals(method)) {
                StubServers.reply(exchange, 405, "text/plain", "Method not allowed");
                return;
            }
            String prefix = path.startsWith(LATEST_SURVEY) ? LATEST_SURVEY
                    : path.startsWith(TIMER_HISTORY) ? TIMER_HISTORY
                    : path.startsWith(PANELIST_SURVEYS) ? PANELIST_SURVEYS
                    : path.startsWith(PANELIST_BY_ID) ? PANELIST_BY_ID : null;
            if (prefix == null) {
                StubServers.reply(exchange, 404, "text/plain", "Not found");
                return;
            }
            int id;
            try {
                id = Integer.parseInt(path.substring(prefix.length()));
            } catch (NumberFormatException e) {
                StubServers.reply(exchange, 400, "text/plain", "Panelist id is not a number");
                return;
            }
            JSONObject panelist = find("id", String.valueOf(id));
            if (panelist == null) {
                StubServers.reply(exchange, 404, "text/plain", "No panelist with id " + id);
            } else if (prefix.equals(PANELIST_BY_ID)) {
                StubServers.reply(exchange, 200, "application/json", panelistData(panelist).toString());
            } else if (prefix.equals(LATEST_SURVEY)) {
                latestSurvey(exchange, panelist);
            } else if (prefix.equals(TIMER_HISTORY)) {
                StubServers.reply(exchange, 200, "application/json", timerHistory(panelist).toString());
            } else {
                StubServers.reply(exchange, 200, "application/json", surveys(panelist).toString());
            }
        } catch (JSONException e) {
            StubServers.reply(exchange, 500, "text/plain", "Panel data error: " + e.getMessage());
        }
    }

    private void signIn(HttpExchange exchange, String mobile) throws IOException, JSONException {
        JSONObject body;
        try {
            body = new JSONObject(StubServers.readBody(exchange));
            body.getDouble("Latitude");
            body.getDouble("Longitude");
        } catch (JSONException e) {
            StubServers.reply(exchange, 400, "text/plain", "Latitude and Longitude are required");
            return;
        }
        JSONObject panelist = find("mobile", mobile);
        if (panelist == null) {
            StubServers.reply(exchange, 404, "text/plain", "Mobile number " + mobile + " is not registered with the panel");
            return;
        }
        if (panelist.getBoolean("restricted")) {
            StubServers.reply(exchange, 403, "text/plain", "Panelist " + mobile + " is restricted");
            return;
        }
        synchronized (panelists) {
            panelist.put("latitude", body.getDouble("Latitude"));
            panelist.put("longitude", body.getDouble("Longitude"));
            if (body.has("AD_ID")) {
                panelist.put("adId", body.getString("AD_ID"));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("id", panelist.getInt("id"));
        reply.put("gender", panelist.getInt("gender"));
        reply.put("name", panelist.getString("name"));
        StubServers.reply(exchange, 200, "application/json", reply.toString());
    }

    private JSONObject panelistData(JSONObject panelist) throws JSONException {
        JSONArray surveys = panelist.getJSONArray("surveys");
        int received = 0;
        int eligible = 0;
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            if (survey.getBoolean("paid")) {
                received += survey.getInt("reward");
            } else {
                eligible += survey.getInt("reward");
            }
        }
        JSONObject data = new JSONObject();
        data.put("id", panelist.getInt("id"));
        data.put("totalAmountReceived", received);
        data.put("totalAmountEligible", eligible);
        data.put("survey_Completed", surveys.length());
        data.put("level", panelist.getInt("level"));
        return data;
    }

    private void latestSurvey(HttpExchange exchange, JSONObject panelist) throws IOException, JSONException {
        JSONArray done = panelist.getJSONArray("surveys");
        for (int i = 0; i < openSurveys.length(); i++) {
            JSONObject open = openSurveys.getJSONObject(i);
            boolean taken = false;
            for (int j = 0; j < done.length(); j++) {
                taken |= done.getJSONObject(j).getString("code").equals(open.getString("code"));
            }
            if (!taken) {
                StubServers.reply(exchange, 200, "text/plain", open.getString("url"));
                return;
            }
        }
        StubServers.reply(exchange, 404, "text/plain", "No open survey for this panelist");
    }

    private JSONObject timerHistory(JSONObject panelist) throws JSONException {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));
        JSONArray finished = panelist.getJSONArray("timerFinishedDaysAgo");
        JSONObject history = new JSONObject();
        for (int daysAgo = 0; daysAgo < 7; daysAgo++) {
            boolean isFinished = false;
            for (int i = 0; i < finished.length(); i++) {
                isFinished |= finished.getInt(i) == daysAgo;
            }
            history.put(today.minusDays(daysAgo).toString(), isFinished);
        }
        return history;
    }

    private JSONArray surveys(JSONObject panelist) throws JSONException {
        JSONArray surveys = panelist.getJSONArray("surveys");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("survey_Date", survey.getString("date"));
            row.put("survey_Code", survey.getString("code"));
            row.put("payment_Status", survey.getBoolean("paid") ? "Paid" : "Unpaid");
            row.put("voucher_Credit_Date", survey.getString("voucherDate"));
            row.put("rewards_Won", String.valueOf(survey.getInt("reward")));
            rows.put(row);
        }
        return rows;
    }

    private JSONObject find(String field, String value) throws JSONException {
        for (int i = 0; i < panelists.length(); i++) {
            JSONObject panelist = panelists.getJSONObject(i);
            if (panelist.get(field).toString().equals(value)) {
                return panelist;
            }
        }
        return null;
    }
}
