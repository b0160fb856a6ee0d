// Stand-in for the app's content servers: the content requests, with their real behaviour.
package contentserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The paged blog API (paginatedBlog / paginatedSearch on api.example and blog-api.example, the
 * app id after the route): a blog's posts are the JSON array in {@code <content>/blogs/<blogKey>.json},
 * newest first (or by title for sort=nameAZ), cut in pages of "limit" posts; a search returns the
 * posts whose title or content holds "q", ignoring case. The blog type (rtjb/integration/normal)
 * names no other store here. YouTube playlists are answered by playlistId.
 */
final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(ContentServer s) {
        for (String host : new String[]{"api.example", "blog-api.example"}) {
            s.route(host + "/dev/paginatedBlog/", ContentRoutes::page);
            s.route(host + "/dev/paginatedSearch/", ContentRoutes::search);
        }
        // Unlike the YouTube Data API, this ignores every parameter but playlistId, such as part,
        // maxResults, pageToken and key. It always returns the whole stored file.
        s.route("www.googleapis.com/youtube/v3/playlistItems", ContentRoutes::playlist);
    }

    private static List<JSONObject> posts(ContentServer server, String blogKey) throws Exception {
        if (blogKey == null || blogKey.contains("/") || blogKey.contains("..")) return null;
        String body = server.read("blogs", blogKey + ".json");
        if (body == null) return null;
        JSONArray all = new JSONArray(body);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) out.add(all.getJSONObject(i));
        return out;
    }

    private static long date(JSONObject post) {
        JSONObject d = post.optJSONObject("date");
        return d == null ? 0 : d.optLong("sec");
    }

    private static ContentServer.Response page(ContentServer server, ContentServer.Request req) throws Exception {
        List<JSONObject> posts = posts(server, req.param("blogKey"));
        if (posts == null) return ContentServer.Response.text(404, "no such blog");
        if ("nameAZ".equals(req.param("sort"))) {
            posts.sort(Comparator.comparing(p -> p.optString("title").toLowerCase(Locale.ROOT)));
        } else {
            posts.sort(Comparator.comparingLong(ContentRoutes::date).reversed());
        }
        int limit = number(req.param("limit"), 15);
        int page = number(req.param("page"), 1);
        int from = Math.min((page - 1) * limit, posts.size());
        int to = Math.min(from + limit, posts.size());
        return feed(posts.subList(from, to), to < posts.size(), page);
    }

    private static ContentServer.Response search(ContentServer server, ContentServer.Request req) throws Exception {
        List<JSONObject> posts = posts(server, req.param("blogKey"));
        if (posts == null) return ContentServer.Response.text(404, "no such blog");
        String q = req.param("q") == null ? "" : req.param("q").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : posts) {
            if (p.optString("title").toLowerCase(Locale.ROOT).contains(q)
                    || p.optString("content").toLowerCase(Locale.ROOT).contains(q)) found.add(p);
        }
        found.sort(Comparator.comparingLong(ContentRoutes::date).reversed());
        return feed(found, false, 1);
    }

    /** A YouTube playlist's items: {@code <content>/www.googleapis.com/youtube/v3/playlistItems/<playlistId>.json}. */
    private static ContentServer.Response playlist(ContentServer server, ContentServer.Request req) throws Exception {
        String id = req.param("playlistId");
        String body = id == null || id.contains("/") || id.contains("..") ? null
                : server.read("www.googleapis.com", "youtube/v3/playlistItems/" + id + ".json");
        return body == null ? ContentServer.Response.text(404, "no such playlist") : ContentServer.Response.json(body);
    }

    private static ContentServer.Response feed(List<JSONObject> entries, boolean next, int page) throws Exception {
        JSONObject out = new JSONObject();
        out.put("pagination", new JSONObject().put("next", next).put("page", String.valueOf(page)));
        out.put("entries", new JSONArray(entries));
        return ContentServer.Response.json(out.toString());
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
