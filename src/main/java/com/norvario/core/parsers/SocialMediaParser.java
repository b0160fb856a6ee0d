/*
 * Reads a social media feed from JSON into a Vector of SocialMediaItem, one item per element of
 * the root object's "data" array. The static parse starts the task on AsyncTask's thread pool with
 * only a return delegate. The instance parse copies id, title, type and message into each item,
 * logging and skipping any field it cannot read. A feed that cannot be read as a whole gives null.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialMediaParser extends BaseParser<SocialMediaItem> {
    // Constructor
    protected SocialMediaParser(Delegate onStart, Delegate onFinish, ReturnDelegate<Vector<SocialMediaItem>> onReturn, String jsonUrl) {
        super(onStart, onFinish, onReturn, jsonUrl);
    }


    // Public Parser
    public static void parse(ReturnDelegate<Vector<SocialMediaItem>> onReturn, String jsonUrl) {
        // No start or finish delegates are given; only onReturn is passed on.
        SocialMediaParser parser = new SocialMediaParser(null, null, onReturn, jsonUrl);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // Instance Parser
    @Override
    public Vector<SocialMediaItem> parse(String source) {
        try {
            JSONObject rootObject = new JSONObject(getSourceString(source));

            // getJSONArray throws when "data" is missing or is not an array, and that lands in the
            // outer catch.
            JSONArray feedArray = rootObject.getJSONArray("data");
            Vector<SocialMediaItem> items = new Vector<>();

            for (int i = 0; i < feedArray.length(); i++) {
                SocialMediaItem item = new SocialMediaItem();
                JSONObject feedDataObject = feedArray.getJSONObject(i);

                // Each field has its own try, so a missing field is logged with a one-based index,
                // for example the first element as item 1, and the item is still kept with that
                // field unset.
                try {
                    item.setId(feedDataObject.getString("id"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No id for social media feed item " + (i + 1));
                }

                try {
                    item.setTitle(feedDataObject.getString("title"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No title for social media feed item " + (i + 1));
                }

                try {
                    item.setType(feedDataObject.getString("type"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No type for social media feed item " + (i + 1));
                }

                try {
                    item.setMessage(feedDataObject.getString("message"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No message for social media feed item " + (i + 1));
                }

                items.add(item);
            }

            return items;
        } catch (Exception e) {
            // Any exception from building the root object, reading the array or fetching an
            // element ends here, so one bad element loses the whole list and the method returns
            // null.
            OCVLog.d("OCV - Parse Error", "Social Media feed malformed. Root is not an array.");
        }

        return null;
    }
}
