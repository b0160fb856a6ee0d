/*
 * Builds a flat, sectioned contact list from a JSON feed whose "headers" array gives the section
 * order and whose "entries" object maps each header name to an array of contacts. Each header
 * except "default" first adds a header row (contact type 1), and its contacts follow as rows of
 * type 0. Contact properties are read one by one, so missing keys leave gaps rather than dropping
 * the contact. The static parse method runs this on the AsyncTask thread pool.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactParser extends BaseParser<OCVItem> {

    private ContactParser(Delegate delegateStart, Delegate delegateFinish, ReturnDelegate<Vector<OCVItem>> delegateReturn, String source) {
        super(delegateStart, delegateFinish, delegateReturn, source);
    }

    /**
     * Returns the rows in header order and keeps whatever was gathered before a failure; it is
     * empty only if nothing was reached.
     */
    @Override
    protected Vector<OCVItem> parse(String source) {
        Vector<OCVItem> contactItems = new Vector<>();

        String jsonString ;
        try {
            jsonString = this.getSourceString(source);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", e.getMessage());
            // A fetch failure yields the empty list.
            return contactItems;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Both "entries" and "headers" are required; if either is missing, the outer catch
            // returns an empty list.
            JSONObject items = jsonObject.getJSONObject("entries");
            JSONArray headers = jsonObject.getJSONArray("headers");
            for (int i = 0; i < headers.length(); i++) {
                // The "default" section has no header row, so headers ["default","Police"] with
                // entries {"default":[a],"Police":[b,c]} give a, Police, b, c.
                if (!headers.getString(i).equals("default")) {
                    OCVItem item = new OCVItem();
                    item.setTitle(headers.getString(i));
                    // Header row
                    item.setContactType(1);
                    contactItems.add(item);
                }

                // A header with no matching entries key adds only its header row; a value that
                // isn't an array throws to the outer catch, which stops all later headers.
                if (items.has(headers.getString(i))) {
                    JSONArray itemsForHeader = items.getJSONArray(headers.getString(i));

                    for (int j = 0; j < itemsForHeader.length(); j++) {
                        // A bad entry is logged and skipped without affecting its neighbours.
                        try {
                            JSONObject data = itemsForHeader.getJSONObject(j);
                            OCVItem item = new OCVItem();
                            // Single contact row
                            item.setContactType(0);

                            try {
                                item.setTitle(data.getString("title"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setJobTitle(data.getString("jobtitle"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setDescription(data.getString("description"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setAddress(data.getString("address"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setEmail(data.getString("email"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setPhone(data.getString("phone"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                // The "secondary" key fills the secondary phone number.
                                item.setSecondaryPhone(data.getString("secondary"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setFaxNumber(data.getString("fax"));
                            } catch (Exception e) {
                                OCVLog.i("OCV - Key not found", e.getMessage());
                            }

                            try {
                                item.setUrl(data.getString("website"));
                            } catch (Exception ex) {
                                OCVLog.i("OCV - Key not found", ex.getMessage());
                            }

                            try {
                                // Appends the single "image" URL to the item's image list.
                                item.addImageUrl(data.getString("image"));
                            } catch (Exception ex) {
                                OCVLog.i("OCV - Key not found", ex.getMessage());
                            }

                            contactItems.add(item);
                        } catch (Exception ex) {
                            OCVLog.i("OCV - Key not found", ex.getMessage());
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Rows added before the failure are kept and returned.
            OCVLog.i("OCV - Key not found", e.getMessage());
        }

        return contactItems;
    }

    /**
     * Starts the parser on the AsyncTask thread pool, passing all three delegates through to
     * BaseParser.
     */
    public static void parse(Delegate delegateStart, Delegate delegateFinish, ReturnDelegate<Vector<OCVItem>> delegateReturn, String source) {
        ContactParser contactParser = new ContactParser(delegateStart, delegateFinish, delegateReturn, source);
        contactParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
