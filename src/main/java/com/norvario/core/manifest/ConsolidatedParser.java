/*
 * Turns a JSON manifest's "page" and "blog" sections into one vector of items, each with a title,
 * a description and paired large and small image URLs, and reports progress as a float through a
 * delegate. The static parse builds a parser with no pre or post delegates and starts it on
 * AsyncTask's thread pool executor. The instance parse(String) normalises the source with
 * getSourceString, then walks every page entry before any blog entry, so pages always come first
 * in the result.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsolidatedParser extends BaseParser<OCVItem>{

    /**
     * Called with a fraction after each page and after each blog key, and is dereferenced without
     * a null check.
     */
    private ValueDelegate<Float> progressUpdate = null;

    protected ConsolidatedParser(Delegate preDelegate, Delegate postDelegate, ReturnDelegate<Vector<OCVItem>> action, String url, ValueDelegate<Float> progressUpdate) {
        super(preDelegate, postDelegate, action, url);
        this.progressUpdate = progressUpdate;
    }

    protected Vector<OCVItem> parse(String source) {

        Vector<OCVItem> resultItems = new Vector<>();
        try {
            source = getSourceString(source);
            JSONObject manifest = new JSONObject(source);
            JSONObject page = null;
            JSONObject blog = null;
            Iterator<String> pageIndices = null;
            Iterator<String> blogIndices = null;
            // Counts keys in both sections, not individual blog posts. For example, 3 pages and 2
            // blog keys give a total of 5, so the second page reports 2 / 5 = 0.4.
            float total = 0;
            if(manifest.has("page")) {
                page = manifest.getJSONObject("page");
                pageIndices = page.keys();
                total += page.length();
            }
            if(manifest.has("blog")) {
                blog = manifest.getJSONObject("blog");
                blogIndices = blog.keys();
                total += blog.length();
            }
            // Each page entry keeps its fields under "data". A missing field throws into the
            // catch, and parsing stops there.
            while(page != null && pageIndices.hasNext()) {
                String index = pageIndices.next();
                OCVItem current = new OCVItem();
                JSONObject object = page.getJSONObject(index);
                object = object.getJSONObject("data");
                current.setTitle(object.getString("title"));
                current.setDescription(object.getString("content"));
                JSONArray arr = object.getJSONArray("images");
                // Every image object must carry both "large" and "small", so the image and thumb
                // lists grow together and stay index-aligned.
                for(int j = 0; j < object.getJSONArray("images").length(); j++) {
                    current.addImageUrl(arr.getJSONObject(j).getString("large"));
                    current.addThumbUrl(arr.getJSONObject(j).getString("small"));
                }
                resultItems.add(current);
                progressUpdate.execute((float) resultItems.size() / total);
            }

            // Each blog key holds an array of posts; progress is reported per key
            while(blog != null && blogIndices.hasNext()) {
                String index = blogIndices.next();
                JSONArray blogPosts = blog.getJSONArray(index);
                // One blog key can yield several items, so resultItems.size() can jump by more
                // than one between progress reports.
                for(int i = 0; i < blogPosts.length(); i++) {
                    JSONObject temp = blogPosts.getJSONObject(i);
                    OCVItem current = new OCVItem();
                    current.setTitle(temp.getString("title"));
                    current.setDescription(temp.getString("content"));
                    JSONArray arr = temp.getJSONArray("images");
                    for(int j = 0; j < temp.getJSONArray("images").length(); j++) {
                        current.addImageUrl(arr.getJSONObject(j).getString("large"));
                        current.addThumbUrl(arr.getJSONObject(j).getString("small"));
                    }
                    resultItems.add(current);
                }
                progressUpdate.execute((float) resultItems.size() / total);
            }

        }
        catch(Exception e) {
            // Items added before the failure are kept, so a malformed entry returns a partial
            // vector rather than an empty one.
            e.printStackTrace();
        }

        return resultItems;

    }

    /**
     * Static entry point. The returned vector goes to toRun through BaseParser, and progress goes
     * to progressUpdate.
     */
    public static void parse(ReturnDelegate<Vector<OCVItem>> toRun, String url, ValueDelegate<Float> progressUpdate) {
        new ConsolidatedParser(null, null, toRun, url, progressUpdate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

}
