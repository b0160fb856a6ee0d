/*
 * Turns a JSON preview listing into ManifestPreviewItem objects on a background thread. The static
 * parse starts the task on AsyncTask's thread pool, BaseParser passes the source to parse(String),
 * and the resulting Vector reaches the return delegate. Each key under "data" becomes one item
 * named by that key.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class ManifestPreviewParser extends BaseParser<ManifestPreviewItem> {

    protected ManifestPreviewParser(Delegate preDelegate, Delegate postDelegate, ReturnDelegate<Vector<ManifestPreviewItem>> returnDelegate, String source) {
        super(preDelegate, postDelegate, returnDelegate, source);
    }

    @Override
    protected Vector<ManifestPreviewItem> parse(String source) {
        Vector<ManifestPreviewItem> list = new Vector<ManifestPreviewItem>();

        try {
            JSONObject sourceJSON = new JSONObject(getSourceString(source));

            JSONObject data = sourceJSON.getJSONObject("data");

            Iterator<String> iterator = data.keys();

            while(iterator.hasNext()){
                String key = iterator.next();
                JSONObject manifestObject = data.getJSONObject(key);
                ManifestPreviewItem item = new ManifestPreviewItem();

                item.setName(key);
                // Each of pin, link, open, openMessage and closeMessage is required; a missing or
                // mistyped one throws.
                item.setPin(manifestObject.getString("pin"));
                item.setLink(manifestObject.getString("link"));
                item.setOpen(manifestObject.getBoolean("open"));
                item.setOpenMessage(manifestObject.getString("openMessage"));
                item.setCloseMessage(manifestObject.getString("closeMessage"));

                list.add(item);
            }
        }catch(Exception ex){
            // Any failure discards the items already parsed and returns an empty Vector, so one
            // bad entry empties the whole result.
            return new Vector<ManifestPreviewItem>();
        }

        return list;
    }

    public static void parse(ReturnDelegate<Vector<ManifestPreviewItem>> delegate, String source){
        // Runs with no pre or post delegate; only the return delegate receives the result.
        new ManifestPreviewParser(null, null, delegate, source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
