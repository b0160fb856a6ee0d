/*
 * Parses a conference feed holding booths and profile fields into one pair of lists, using
 * org.json objects. The root's "data" object must have a "booths" array, and each booth becomes a
 * ConferenceBoothItem. An optional "profileFields" array is turned into ConferenceProfileField
 * entries, and multi-picker fields also get their element list. Every property is read in its own
 * try block, so a missing key only leaves that property unset. The static parse method runs this
 * in the background through BaseParser.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ConferenceBoothItem;
import com.norvario.core.models.ConferenceProfileField;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferenceBoothParser extends BaseParser<Pair<Vector<ConferenceBoothItem>, Vector<ConferenceProfileField>>> {

    /**
     * Private, so parsing is started only through the static parse method.
     */
    private ConferenceBoothParser(Delegate delegateStart, Delegate delegateFinish, ReturnDelegate<Vector<Pair<Vector<ConferenceBoothItem>, Vector < ConferenceProfileField >>>> delegateReturn, String source) {
        super(delegateStart, delegateFinish, delegateReturn, source);
    }

    /**
     * The result vector holds at most one pair of (booths, profile fields). It is empty if the
     * source can't be fetched, the JSON is invalid, "data" or "booths" is missing, or
     * "profileFields" is present but isn't an array.
     */
    @Override
    protected Vector<Pair<Vector<ConferenceBoothItem>, Vector < ConferenceProfileField>>> parse(String source) {
        Vector<Pair<Vector<ConferenceBoothItem>, Vector <ConferenceProfileField>>> result = new Vector<>();

        String jsonString;
        try {
            jsonString = this.getSourceString(source);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", e.getMessage());
            return result;
        }

        Vector<ConferenceBoothItem> boothItems = new Vector<>();
        Vector<ConferenceProfileField> profileFields = new Vector<>();

        try {
            JSONObject dataObject = new JSONObject(jsonString);
            // A missing "data" or "booths" jumps to the outer catch, so the pair is never added.
            JSONObject data = dataObject.getJSONObject("data");
            JSONArray booths = data.getJSONArray("booths");
            for (int i = 0; i < booths.length(); i++) {
                // An element that isn't an object is logged and skipped, and the remaining booths
                // are still read.
                try {
                    JSONObject booth = booths.getJSONObject(i);
                    ConferenceBoothItem boothItem = new ConferenceBoothItem();

                    try {
                        boothItem.setTitle(booth.getString("title"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Key not found", e.getMessage());
                    }

                    try {
                        boothItem.setDescription(booth.getString("description"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Key not found", e.getMessage());
                    }

                    try {
                        // The single "imageURL" string is stored as a one-element image list.
                        boothItem.setImageUrls(new Vector<>(Collections.singletonList(booth.getString("imageURL"))));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Key not found", e.getMessage());
                    }

                    try {
                        boothItem.setBarcode(booth.getString("barcode"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Key not found", e.getMessage());
                    }

                    boothItems.add(boothItem);
                } catch (Exception e) {
                    OCVLog.i("OCV - Key not found", e.getMessage());
                }
            }

            JSONArray profileFieldsArray = null;
            // "profileFields" is optional; when the key is absent the pair is still returned, with
            // an empty field list.
            if (data.has("profileFields")) {
                profileFieldsArray = data.getJSONArray("profileFields");
            }
            if (profileFieldsArray != null) {
                for (int i = 0; i < profileFieldsArray.length(); i++) {
                    try {
                        JSONObject jsonObject = profileFieldsArray.getJSONObject(i);
                        ConferenceProfileField profileField = new ConferenceProfileField();

                        try {
                            profileField.setTitle(jsonObject.getString("title"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Key not found", e.getMessage());
                        }

                        try {
                            // The type comes in as a string; getType() is then compared with 3 as
                            // a number.
                            profileField.setType(jsonObject.getString("type"));

                            // Multi-picker fields carry a list of selectable elements
                            if (profileField.getType() == 3) {
                                // If "elements" is missing or not an array, the exception is
                                // caught below; the type already set stays, but no element list is
                                // stored.
                                JSONArray elements = jsonObject.getJSONArray("elements");
                                Vector<String> vElements = new Vector<>();
                                for (int j = 0; j < elements.length(); j++) {
                                    vElements.add(elements.getString(j));
                                }
                                profileField.setElements(vElements);
                            }
                        } catch (Exception e) {
                            OCVLog.i("OCV - Key not found", e.getMessage());
                        }

                        try {
                            profileField.setSubtype(jsonObject.getString("subtype"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Key not found", e.getMessage());
                        }

                        try {
                            profileField.setFieldID(jsonObject.getString("fieldID"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Key not found", e.getMessage());
                        }

                        try {
                            // Must be a JSON boolean or a value org.json can coerce to one;
                            // otherwise "required" keeps its default.
                            profileField.setRequired(jsonObject.getBoolean("required"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Key not found", e.getMessage());
                        }

                        profileFields.add(profileField);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Key not found", e.getMessage());
                    }
                }
            }

            // For example, data {"booths":[{"title":"A"}]} with no profileFields gives one pair: a
            // single booth titled "A" and an empty field list.
            result.add(new Pair<>(boothItems, profileFields));
        } catch (Exception e) {
            OCVLog.i("OCV - Key not found", e.getMessage());
        }

        return result;
    }

    /**
     * Runs the parse on the AsyncTask thread pool, and the single-pair vector goes to
     * delegateReturn.
     */
    public static void parse(Delegate delegateStart, Delegate delegateFinish, ReturnDelegate<Vector<Pair<Vector<ConferenceBoothItem>, Vector < ConferenceProfileField >>>> delegateReturn, String source) {
        ConferenceBoothParser conferenceBoothParser = new ConferenceBoothParser(delegateStart, delegateFinish, delegateReturn, source);
        conferenceBoothParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
