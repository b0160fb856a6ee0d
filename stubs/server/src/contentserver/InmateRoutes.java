// Stand-in for the app's content servers: the inmate requests, with their real behaviour.
package contentserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer.Request;
import contentserver.ContentServer.Response;

/**
 * The jail's inmate API (apprissVine). The inmates are those of
 * {@code <content>/feed-api.example/dev/inmates.json} ({"entries":[…]}, each entry as the list
 * answers it, plus its "charges" as a list of texts); registrations for custody notices are kept in
 * {@code <content>/feed-api.example/dev/registrations.json}. The list, search, charges and register
 * requests need an x-api-key header. Languages are a static file
 * (feed-api.example/dev/apprissLanguages/index.json, {"terms":[{"name","term_refid"}]}).
 */
final class InmateRoutes {

    static final String HOST = "feed-api.example";
    static final String INMATES = "dev/inmates.json";
    static final String REGISTRATIONS = "dev/registrations.json";
    static final int DEFAULT_LIMIT = 25;

    private InmateRoutes() {
    }

    static void register(ContentServer s) {
        // GET /dev/apprissList/<appID>?page&sort&limit: one page of all inmates in the given order.
        s.route(HOST + "/dev/apprissList/", (server, r) -> keyed(r, () -> page(r, inmates(server), sort(r.param("sort")))));
        // GET /dev/apprissSearch/<appID>?q[&page&limit]: inmates whose name or inmate ID holds q, by name.
        s.route(HOST + "/dev/apprissSearch/", (server, r) -> keyed(r, () -> search(server, r)));
        // GET charges-api.example/dev/charges/<$id>?agencyId&siteId&stage&appId: the inmate's charges as HTML.
        s.route("charges-api.example/dev/charges/", (server, r) -> keyed(r, () -> charges(server, r)));
        // POST /dev/apprissRegister/: a registration for the inmate's custody notices, kept.
        s.route(HOST + "/dev/apprissRegister/", (server, r) -> keyed(r, () -> registration(server, r)));
    }

    interface Answer {
        Response get() throws Exception;
    }

    /** The API gateway: no x-api-key, no answer. */
    static Response keyed(Request r, Answer answer) throws Exception {
        String key = r.headers.get("x-api-key");
        if (key == null || key.isEmpty()) return status(403, "{\"message\":\"Forbidden\"}");
        return answer.get();
    }

    static List<JSONObject> inmates(ContentServer s) throws Exception {
        String text = s.read(HOST, INMATES);
        List<JSONObject> out = new ArrayList<>();
        if (text == null) return out;
        JSONArray entries = new JSONObject(text).getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) out.add(entries.getJSONObject(i));
        return out;
    }

    static Comparator<JSONObject> sort(String sort) {
        Comparator<JSONObject> byDate = Comparator.comparingLong(e -> e.optJSONObject("date") == null ? 0 : e.optJSONObject("date").optLong("sec"));
        Comparator<JSONObject> byName = Comparator.comparing(e -> e.optString("title").toLowerCase(Locale.ROOT));
        if (sort == null || sort.isEmpty() || sort.equals("dateDesc")) return byDate.reversed();
        switch (sort) {
            case "dateAsc": return byDate;
            case "nameAZ": return byName;
            case "nameZA": return byName.reversed();
            default: return null;
        }
    }

    /** The page asked for (page from 1, limit 25 unless given) of the entries in the given order. */
    static Response page(Request r, List<JSONObject> entries, Comparator<JSONObject> order) throws Exception {
        if (order == null) return status(400, "{\"message\":\"Unknown sort " + JSONObject.quote(r.param("sort")) + "\"}");
        int page, limit;
        try {
            page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
            limit = r.param("limit") == null ? DEFAULT_LIMIT : Integer.parseInt(r.param("limit"));
        } catch (NumberFormatException e) {
            return status(400, "{\"message\":\"page and limit are numbers\"}");
        }
        if (page < 1 || limit < 1) return status(400, "{\"message\":\"page and limit start at 1\"}");
        entries.sort(order);
        int from = Math.min((page - 1) * limit, entries.size());
        int to = Math.min(from + limit, entries.size());
        JSONArray out = new JSONArray();
        for (JSONObject e : entries.subList(from, to)) {
            JSONObject listed = new JSONObject(e.toString());
            listed.remove("charges");
            out.put(listed);
        }
        JSONObject pagination = new JSONObject().put("limit", limit).put("page", String.valueOf(page))
                .put("numEntries", out.length()).put("totalInmates", entries.size()).put("next", to < entries.size());
        return Response.json(new JSONObject().put("pagination", pagination).put("entries", out).toString());
    }

    static Response search(ContentServer s, Request r) throws Exception {
        String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return status(400, "{\"message\":\"q is required\"}");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : inmates(s)) {
            if (e.optString("title").toLowerCase(Locale.ROOT).contains(q)
                    || e.optString("inmateID").toLowerCase(Locale.ROOT).contains(q)) found.add(e);
        }
        return page(r, found, sort("nameAZ"));
    }

    static JSONObject find(ContentServer s, String id) throws Exception {
        for (JSONObject e : inmates(s)) {
            JSONObject key = e.optJSONObject("_id");
            if (key != null && id.equals(key.optString("$id"))) return e;
        }
        return null;
    }

    /** The charges of the inmate of that agency and site, as an HTML list in a JSON string; "{}" when none. */
    static Response charges(ContentServer s, Request r) throws Exception {
        String id = r.path.substring(r.path.indexOf("/dev/charges/") + "/dev/charges/".length());
        JSONObject inmate = find(s, id);
        if (inmate == null || !inmate.optString("agencyID").equals(r.param("agencyId"))
                || !inmate.optString("siteID").equals(r.param("siteId"))) {
            return status(404, "{\"message\":\"No such inmate\"}");
        }
        JSONArray charges = inmate.optJSONArray("charges");
        if (charges == null || charges.length() == 0) return Response.json("{}");
        StringBuilder html = new StringBuilder("<h3>Charges</h3><ul>");
        for (int i = 0; i < charges.length(); i++) html.append("<li>").append(escape(charges.getString(i))).append("</li>");
        html.append("</ul>");
        return Response.json("\"" + html + "\"");
    }

    /**
     * Keeps a registration for an inmate's custody notices: the inmate must be held (not OUT or
     * TRANSFERRED), with at least one contact and a 4-digit PIN. One registration per inmate and
     * contact: a second one replaces the first.
     */
    static Response registration(ContentServer s, Request r) throws Exception {
        if (!"POST".equals(r.method)) return status(405, "{\"success\":false,\"message\":\"POST only\"}");
        JSONObject inmate = r.param("id") == null ? null : find(s, r.param("id"));
        if (inmate == null) return refused(404, "No such inmate.");
        String custody = inmate.optString("custody_status_cd");
        if (custody.contains("OUT") || custody.contains("TRANSFERRED")) return refused(409, "The inmate is no longer in custody.");
        String email = value(r, "email"), voice = value(r, "phoneVoice"), sms = value(r, "phoneSMS"), pin = value(r, "pin");
        if (email.isEmpty() && voice.isEmpty() && sms.isEmpty()) return refused(400, "An email address or a phone number is required.");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refused(400, "Invalid email address.");
        if (!voice.matches("|[0-9]{10}") || !sms.matches("|[0-9]{10}")) return refused(400, "Phone numbers have 10 digits.");
        if (!pin.matches("[0-9]{4}")) return refused(400, "The PIN has 4 digits.");

        JSONObject entry = new JSONObject().put("id", r.param("id")).put("inmateID", value(r, "inmateID"))
                .put("siteID", value(r, "siteID")).put("agencyID", value(r, "agencyID")).put("stage", value(r, "stage"))
                .put("language", value(r, "language")).put("email", email).put("phoneVoice", voice).put("phoneSMS", sms)
                .put("pin", pin).put("appID", value(r, "appID"));
        synchronized (InmateRoutes.class) {
            String text = s.read(HOST, REGISTRATIONS);
            JSONArray kept = text == null ? new JSONArray() : new JSONArray(text);
            JSONArray out = new JSONArray();
            for (int i = 0; i < kept.length(); i++) {
                JSONObject k = kept.getJSONObject(i);
                boolean same = k.optString("id").equals(entry.getString("id")) && k.optString("email").equals(email)
                        && k.optString("phoneVoice").equals(voice) && k.optString("phoneSMS").equals(sms);
                if (!same) out.put(k);
            }
            out.put(entry);
            Path p = s.content().resolve(HOST).resolve(REGISTRATIONS);
            Files.createDirectories(p.getParent());
            Files.write(p, out.toString(1).getBytes(StandardCharsets.UTF_8));
        }
        return Response.json(new JSONObject().put("success", true)
                .put("message", "Registered for notices about " + inmate.optString("title") + ".").toString());
    }

    private static String value(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v.trim();
    }

    private static Response refused(int status, String message) throws Exception {
        return status(status, new JSONObject().put("success", false).put("message", message).toString());
    }

    private static Response status(int status, String json) {
        return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
