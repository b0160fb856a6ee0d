/*
 * Turns a JSON playlist feed into a Vector of YouTubePlaylistModel items, running the work as an
 * AsyncTask. The two static parse helpers build a parser with different callback sets and start it
 * on the shared thread pool. The instance parse(String) fetches the text through the inherited
 * getSourceString, reads its "items" array, and builds one model per entry. Each model gets only
 * the fields that entry actually contains, and any failure yields an empty result.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.YouTubePlaylistModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubePlaylistParser extends BaseParser<YouTubePlaylistModel> {

    /**
     * Optional progress callback; the four-argument static parse leaves it null.
     */
    private ValueDelegate<Float> progressUpdate = null;

    public YouTubePlaylistParser(Delegate preParse, Delegate postParse, ReturnDelegate<Vector<YouTubePlaylistModel>> returnDelegate, String feed, ValueDelegate<Float> progressUpdate) {
        super(preParse, postParse, returnDelegate, feed);
        this.progressUpdate = progressUpdate;
    }

    /**
     * Starts a parse with pre- and post-parse delegates and no progress callback.
     */
    public static void parse(Delegate preDelegate, Delegate postDelegate, ReturnDelegate<Vector<YouTubePlaylistModel>> returnDelegate, String feed) {
        YouTubePlaylistParser parser = new YouTubePlaylistParser(preDelegate, postDelegate, returnDelegate, feed, null);
        // THREAD_POOL_EXECUTOR lets several parsers run in parallel rather than queueing on
        // AsyncTask's default serial executor.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a parse with only a result delegate and a progress callback; the pre- and post-parse
     * delegates are null.
     */
    public static void parse(ReturnDelegate<Vector<YouTubePlaylistModel>> returnDelegate, String feed, ValueDelegate<Float> progressUpdate) {
        YouTubePlaylistParser parser = new YouTubePlaylistParser(null, null, returnDelegate, feed, progressUpdate);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Vector<YouTubePlaylistModel> parse(String feed) {
        Vector<YouTubePlaylistModel> items = new Vector<>();

        // A fetch failure, malformed JSON or a missing "items" key all land in the catch below.
        try {
            String jsonStr = getSourceString(feed);
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray playlist = obj.getJSONArray("items");

            // Every entry adds a model, even one without a snippet, so the result has exactly
            // playlist.length() items on success.
            for(int i = 0; i<playlist.length(); i++) {
                YouTubePlaylistModel item = new YouTubePlaylistModel();
                JSONObject curItem = playlist.getJSONObject(i);
                if(curItem.has("snippet")) {
                    JSONObject snippet = curItem.getJSONObject("snippet");
                    if (snippet.has("thumbnails")) {
                        JSONObject thumbs = snippet.getJSONObject("thumbnails");
                        // Only the "medium" thumbnail size is read; other sizes are ignored.
                        if(thumbs.has("medium")){
                            JSONObject thumb = thumbs.getJSONObject("medium");
                            if(thumb.has("url"))
                                item.setThumbURL(thumb.getString("url"));
                        }
                    }
                    if(snippet.has("title")){
                        item.setTitle(snippet.getString("title"));
                    }
                    if(snippet.has("description")){
                        item.setDescription(snippet.getString("description"));
                    }
                    // The video id sits two levels down, under snippet.resourceId.videoId.
                    if(snippet.has("resourceId")){
                        JSONObject resourceID = snippet.getJSONObject("resourceId");
                        if(resourceID.has("videoId")){
                            item.setVideoID(resourceID.getString("videoId"));
                        }
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");
            // Drops any items already built, so callers get either the whole list or an empty one,
            // never null.
            items = new Vector<>();
        }

        return items;
    }
}
