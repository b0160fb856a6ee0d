// Stand-in for the app's content servers: the push requests, with their real behaviour.
package contentserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import contentserver.ContentServer.Request;
import contentserver.ContentServer.Response;

/**
 * The push servers keep their state under {@code <content>/push-server/}:
 * <ul>
 * <li>push 2 (any host, {@code /apps/push/2/}): {@code 2/channels.json} is the channel feed
 * ({"messages":{key:{title,register,protection,order,hidden,authcode?}},"mass":{…},"content":{"contentUpdates":{…}}});
 * the authcode of a protected channel is never listed. {@code 2/devices/<token>.json} holds a
 * device's registrations {key:bool}; {@code 2/history.json} is {"data":[{channel,channelTitle,push,description,epoch}]}.</li>
 * <li>push 3 ({@code api.pushvendor.example/apps/push/3/}): {@code 3/channels.json} is
 * {"channels":[{id,channelName,title,type,protection,sound}]}, protection being the channel's
 * PIN (empty when public); {@code 3/devices/<token>.json} is {"registered":[names]} once the
 * device is verified; {@code 3/history.json} is {"pushHistory":[{id,push,channelName,…}]};
 * {@code 3/analytics.json} collects the analytics events.</li>
 * </ul>
 */
final class PushRoutes {

    private PushRoutes() {
    }

    static void register(ContentServer s) {
        s.route("*/apps/push/2/", PushRoutes::push2);
        s.route("api.pushvendor.example/apps/push/3/", PushRoutes::push3);
    }

    // ---- push 2 ----

    static Response push2(ContentServer s, Request r) throws Exception {
        String rest = r.path.substring(r.path.indexOf("/apps/push/2/") + "/apps/push/2/".length());
        JSONObject feed = new JSONObject(read(s, "2/channels.json", "{}"));
        if (rest.equals("channels/list")) {
            for (JSONObject ch : channels2(feed)) ch.remove("authcode");
            return Response.json(feed.toString());
        }
        if (rest.equals("authenticate")) {
            JSONObject ch = channel2(feed, r.param("channel"));
            String code = r.param("authcode");
            if (ch != null && code != null && !ch.optString("authcode").isEmpty() && code.equals(ch.optString("authcode"))) {
                return Response.json("{\"success\":\"Authorized\"}");
            }
            return new Response(401, "application/json", "{\"error\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        }
        if (rest.startsWith("register/fcm/")) {
            String token = rest.substring("register/fcm/".length());
            if (token.isEmpty()) return Response.text(400, "no token");
            String file = "2/devices/" + safe(token) + ".json";
            JSONObject reg = new JSONObject(read(s, file, "{}"));
            for (String key : r.params().keySet()) {
                if (!key.startsWith("channels[") || !key.endsWith("]")) continue;
                String channel = key.substring("channels[".length(), key.length() - 1);
                if (channel2(feed, channel) == null) {
                    return Response.json("{\"error\":\"unknown channel " + channel + "\"}");
                }
                reg.put(channel, Boolean.parseBoolean(r.param(key)));
            }
            write(s, file, reg.toString());
            return Response.json("{\"success\":\"channel registrations complete\"}");
        }
        if (rest.startsWith("history/")) {
            JSONArray all = new JSONObject(read(s, "2/history.json", "{\"data\":[]}")).getJSONArray("data");
            String limit = r.param("limit");
            long since = limit == null || limit.isEmpty() ? 0 : System.currentTimeMillis() / 1000 - Long.parseLong(limit) * 3600;
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optLong("epoch") >= since) out.put(all.getJSONObject(i));
            }
            return Response.json(new JSONObject().put("data", out).toString());
        }
        return null;
    }

    /** The channel objects of the feed's three sections. */
    private static java.util.List<JSONObject> channels2(JSONObject feed) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (String section : new String[]{"messages", "mass"}) {
            JSONObject sec = feed.optJSONObject(section);
            if (sec == null) continue;
            for (Iterator<String> it = sec.keys(); it.hasNext(); ) out.add(sec.getJSONObject(it.next()));
        }
        JSONObject content = feed.optJSONObject("content");
        if (content != null && content.optJSONObject("contentUpdates") != null) out.add(content.getJSONObject("contentUpdates"));
        return out;
    }

    private static JSONObject channel2(JSONObject feed, String key) throws Exception {
        if (key == null) return null;
        for (String section : new String[]{"messages", "mass"}) {
            JSONObject sec = feed.optJSONObject(section);
            if (sec != null && sec.optJSONObject(key) != null) return sec.getJSONObject(key);
        }
        JSONObject content = feed.optJSONObject("content");
        return content != null && "contentUpdates".equals(key) ? content.optJSONObject(key) : null;
    }

    // ---- push 3 ----

    static Response push3(ContentServer s, Request r) throws Exception {
        String rest = r.path.substring(r.path.indexOf("/apps/push/3/") + "/apps/push/3/".length());
        JSONObject body = r.body == null || r.body.trim().isEmpty() ? new JSONObject() : new JSONObject(r.body);
        String token = "POST".equals(r.method) ? body.optString("token") : r.param("token");
        if (rest.equals("analytics")) {
            JSONArray events = new JSONArray(read(s, "3/analytics.json", "[]"));
            events.put(body);
            write(s, "3/analytics.json", events.toString());
            return Response.json("{\"success\":true}");
        }
        if (token == null || token.isEmpty()) return Response.text(400, "no token");
        String file = "3/devices/" + safe(token) + ".json";
        String device = read(s, file, null);
        if (rest.equals("user/verify")) {
            if (device == null) write(s, file, device = "{\"registered\":[]}");
        } else if (device == null) {
            return Response.text(404, "unknown device");
        }
        JSONArray registered = new JSONObject(device).getJSONArray("registered");
        JSONArray catalogue = new JSONObject(read(s, "3/channels.json", "{\"channels\":[]}")).getJSONArray("channels");
        switch (rest) {
            case "user/verify":
            case "channels":
                return Response.json(channels3(catalogue, registered));
            case "channels/register": {
                JSONArray asked = body.getJSONObject("data").getJSONArray("channels");
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject a = asked.getJSONObject(i);
                    JSONObject ch = find3(catalogue, a.optString("channelName"));
                    if (ch == null) continue;
                    String protection = ch.optString("protection", "");
                    boolean register = a.optBoolean("isRegistered");
                    if (register && !protection.isEmpty() && !protection.equals(a.optString("pin"))) continue;
                    JSONArray next = new JSONArray();
                    for (int j = 0; j < registered.length(); j++) {
                        if (!registered.getString(j).equals(ch.getString("channelName"))) next.put(registered.getString(j));
                    }
                    if (register) next.put(ch.getString("channelName"));
                    registered = next;
                }
                write(s, file, new JSONObject().put("registered", registered).toString());
                return Response.json(channels3(catalogue, registered));
            }
            case "history": {
                JSONArray all = new JSONObject(read(s, "3/history.json", "{\"pushHistory\":[]}")).getJSONArray("pushHistory");
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (contains(registered, all.getJSONObject(i).optString("channelName"))) out.put(all.getJSONObject(i));
                }
                return Response.json(new JSONObject().put("data", new JSONObject().put("pushHistory", out)).toString());
            }
            default:
                return null;
        }
    }

    private static String channels3(JSONArray catalogue, JSONArray registered) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject ch = new JSONObject(catalogue.getJSONObject(i).toString());
            ch.put("isRegistered", contains(registered, ch.optString("channelName")));
            out.put(ch);
        }
        return new JSONObject().put("data", new JSONObject().put("channels", out)).toString();
    }

    private static JSONObject find3(JSONArray catalogue, String name) throws Exception {
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).optString("channelName").equals(name)) return catalogue.getJSONObject(i);
        }
        return null;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    // ---- state ----

    private static String safe(String token) {
        return token.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    private static synchronized String read(ContentServer s, String name, String fallback) throws IOException {
        Path p = s.content().resolve("push-server").resolve(name);
        return Files.isRegularFile(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : fallback;
    }

    private static synchronized void write(ContentServer s, String name, String text) throws IOException {
        Path p = s.content().resolve("push-server").resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }
}
