// Stand-in for the app's content servers: the forms requests, with their real behaviour.
package contentserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import contentserver.ContentServer.Request;
import contentserver.ContentServer.Response;

final class FormsRoutes {

    private FormsRoutes() {
    }

    static void register(ContentServer s) {
        // Form submissions: POST /forms/submit/<appID>/<formID>?appID=&hash=&time=, url-encoded
        // answers (images as images[]). A submission for a form the app publishes
        // (cdn.appdata.example/apps/<appID>/public/form_<formID>.json) is stored as
        // <content>/api.forms.example/submissions/<appID>/<formID>/<n>.json.
        s.route("api.forms.example/forms/submit/", FormsRoutes::submit);
        // Google Calendar events: the events of <content>/www.googleapis.com/calendar/v3/calendars/<id>/events
        // ({"items":[...]}), limited to timeMin/timeMax, ordered by start time when asked, at most maxResults.
        s.route("www.googleapis.com/calendar/v3/calendars/", FormsRoutes::calendarEvents);
        // Settings feedback: POST /apps/feedback/<appID>, url-encoded and signed like a form
        // (appID, hash, time); stored as <content>/api.mobileapps.example/feedback/<appID>/<n>.json.
        s.route("api.mobileapps.example/apps/feedback/", FormsRoutes::feedback);
    }

    static Response feedback(ContentServer s, Request r) throws Exception {
        if (!"POST".equals(r.method)) return Response.text(405, "POST only");
        String appID = r.path.substring("/apps/feedback/".length());
        if (appID.isEmpty() || !appID.equals(r.param("appID")) || isEmpty(r.param("hash")) || isEmpty(r.param("time"))) {
            return error(403, "missing or wrong app signature");
        }
        if (isEmpty(r.param("email"))) return error(422, "email is required");
        JSONObject stored = new JSONObject();
        for (String key : new String[]{"email", "information", "contact", "device", "os", "appVersion", "time"}) {
            stored.put(key, r.param(key) == null ? "" : r.param(key));
        }
        return keep(s.content().resolve("api.mobileapps.example/feedback").resolve(appID), stored, "feedback");
    }

    static Response submit(ContentServer s, Request r) throws Exception {
        if (!"POST".equals(r.method)) return Response.text(405, "POST only");
        String[] seg = r.path.substring("/forms/submit/".length()).split("/");
        if (seg.length != 2 || seg[0].isEmpty() || seg[1].isEmpty()) return error(404, "unknown form");
        String appID = seg[0], formID = seg[1];
        if (!appID.equals(r.param("appID")) || isEmpty(r.param("hash")) || isEmpty(r.param("time"))) {
            return error(403, "missing or wrong app signature");
        }
        String definition = s.read("cdn.appdata.example", "/apps/" + appID + "/public/form_" + formID + ".json");
        if (definition == null) return error(404, "unknown form");
        JSONObject form = new JSONObject(definition);
        if (form.optInt("active", 1) != 1) return error(409, "form is not active");

        Map<String, List<String>> params = r.params();
        JSONObject answers = new JSONObject();
        List<String> missing = new ArrayList<>();
        JSONArray sections = form.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONArray fields = sections.getJSONObject(i).optJSONArray("fields");
            for (int j = 0; fields != null && j < fields.length(); j++) {
                JSONObject f = fields.getJSONObject(j);
                String id = f.getString("fieldID");
                List<String> v = params.get(id);
                if (v != null && !v.isEmpty() && !v.get(0).trim().isEmpty()) answers.put(id, v.get(0));
                else if (f.optInt("optional", 0) != 1) missing.add(id);
            }
        }
        if (!missing.isEmpty()) return error(422, "required fields missing: " + String.join(", ", missing));

        JSONObject stored = new JSONObject();
        stored.put("answers", answers);
        stored.put("images", new JSONArray(params.getOrDefault("images[]", new ArrayList<>())));
        stored.put("time", r.param("time"));
        return keep(s.content().resolve("api.forms.example/submissions").resolve(appID).resolve(formID), stored, "submission");
    }

    /** Stores the JSON as the next <n>.json of the folder and answers success with that n under key. */
    private static Response keep(Path dir, JSONObject stored, String key) throws Exception {
        Files.createDirectories(dir);
        synchronized (FormsRoutes.class) {
            int n = 1;
            while (Files.exists(dir.resolve(n + ".json"))) n++;
            Files.write(dir.resolve(n + ".json"), stored.toString().getBytes(StandardCharsets.UTF_8));
            return Response.json("{\"status\":\"success\",\"" + key + "\":" + n + "}");
        }
    }

    static Response calendarEvents(ContentServer s, Request r) throws Exception {
        if (!r.path.endsWith("/events")) return null;
        // The key and access_token parameters are never checked here, unlike the Google Calendar
        // API, which refuses a request that carries neither an API key nor an OAuth token.
        String body = s.read(r.host, r.path);
        // This stub's errors are {"status":"error","message"}, unlike the Google Calendar API,
        // whose errors come as {"error":{"code","message","errors"}}.
        if (body == null) return error(404, "calendar not found");
        JSONArray all = new JSONObject(body).optJSONArray("items");
        OffsetDateTime min = time(r.param("timeMin")), max = time(r.param("timeMax"));
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            OffsetDateTime start = eventTime(e.optJSONObject("start")), end = eventTime(e.optJSONObject("end"));
            if (end == null) end = start;
            // As the API does: an event is kept when it ends after timeMin and starts before timeMax.
            if (min != null && end != null && !end.isAfter(min)) continue;
            if (max != null && start != null && !start.isBefore(max)) continue;
            kept.add(e);
        }
        // This stub orders by start time whatever singleEvents is, unlike the Google Calendar API,
        // which accepts orderBy=startTime only with singleEvents=true and answers 400 otherwise.
        if ("startTime".equals(r.param("orderBy"))) {
            kept.sort((a, b) -> {
                try {
                    return eventTime(a.optJSONObject("start")).compareTo(eventTime(b.optJSONObject("start")));
                } catch (Exception ex) {
                    return 0;
                }
            });
        }
        int limit = r.param("maxResults") == null ? 250 : Integer.parseInt(r.param("maxResults"));
        JSONArray items = new JSONArray();
        // This stub drops the events beyond maxResults and gives no nextPageToken, unlike the
        // Google Calendar API, which lets the caller page through the rest with nextPageToken.
        for (int i = 0; i < kept.size() && i < limit; i++) items.put(kept.get(i));
        JSONObject out = new JSONObject();
        out.put("kind", "calendar#events");
        out.put("items", items);
        return Response.json(out.toString());
    }

    /** An RFC 3339 time; also takes an offset without a colon (-0600), as the app sends it. */
    private static OffsetDateTime time(String t) {
        if (isEmpty(t)) return null;
        return OffsetDateTime.parse(t.trim().replace(' ', '+').replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2"));
    }

    /** The start or end of an event: "dateTime", or the day of "date" (UTC midnight). */
    private static OffsetDateTime eventTime(JSONObject o) {
        if (o == null) return null;
        String dt = o.optString("dateTime", "");
        if (!dt.isEmpty()) return time(dt);
        String d = o.optString("date", "");
        return d.isEmpty() ? null : LocalDate.parse(d).atStartOfDay().atOffset(ZoneOffset.UTC);
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static Response error(int status, String message) throws Exception {
        JSONObject o = new JSONObject();
        o.put("status", "error");
        o.put("message", message);
        return new Response(status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
