/*
 * Turns an emergency plan JSON feed into a single EmergencyPlanData record by walking the
 * top-level object token by token with Jackson's streaming parser and copying four string fields
 * from its nested "data" object. The static parse entry point creates a parser holding only a
 * return delegate and the URL, then starts it on AsyncTask's thread pool executor. The instance
 * parse fetches the feed text through getSourceString. It returns an empty vector on a fetch
 * failure or a truncated document, and null when the feed is not a JSON object or parsing throws.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

/**
 * uses plain old json to parse emergency plan feed.
 */
public class EmergencyPlanParser extends BaseParser<EmergencyPlanData>{

    /**
     * Private, so instances are only created through the static parse method, with both plain
     * delegates left null.
     */
    private EmergencyPlanParser(Delegate delegateRef, Delegate subscriberDelegateRef, ReturnDelegate<Vector<EmergencyPlanData>> returnDelegateRef, String url) {
        super(delegateRef, subscriberDelegateRef, returnDelegateRef, url);
    }

    @Override
    public Vector<EmergencyPlanData> parse(String url) {
        Vector<EmergencyPlanData> plans = new Vector<>();
        // The record is added before parsing and filled in place by the setters, so a successful
        // parse always returns exactly one element, even if no fields matched.
        EmergencyPlanData planData = new EmergencyPlanData();
        plans.add(planData);

        String jsonString;
        try {
            jsonString = getSourceString(url);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");
            // A fetch failure yields an empty vector rather than null, unlike the parse failures
            // further down.
            return new Vector<>();
        }

        JsonFactory jsonFactory = new JsonFactory();

        // Try-with-resources closes the Jackson parser on every return path, including the early
        // empty-vector returns.
        try (JsonParser jp = jsonFactory.createJsonParser(jsonString)) {

            JsonToken current = jp.nextToken(); // start

            // A null first token means there was no content at all.
            if (current == null) {
                return new Vector<>();
            }

            // Only a top-level object is read. Any other first token, such as START_ARRAY, skips
            // the block and reaches the null return below.
            if(current.equals(JsonToken.START_OBJECT)) {
                while (true) {
                    current = jp.nextToken();
                    // The stream ended before the closing brace, so the document is treated as
                    // truncated.
                    if (current == null) {
                        return new Vector<>();
                    }

                    if (current.equals(JsonToken.END_OBJECT)) {
                        break;
                    }
                    else if (current.equals(JsonToken.FIELD_NAME)) {
                        String name = jp.getCurrentName();
                        switch (name) {
                        case "appID":
                            // Advances past the value so the next loop iteration lands on the
                            // following field name.
                            jp.nextToken();
                            // appID value - not using
                            break;
                        case "_id":
                            current = jp.nextToken();
                            if (current == null) {
                                return new Vector<>();
                            }
                            // When "_id" holds an object, tokens are consumed up to its
                            // END_OBJECT. A scalar "_id" value was already consumed by the
                            // nextToken call above.
                            if(current.equals(JsonToken.START_OBJECT)) {
                                // skip over the _id object
                                id_innards_loop:
                                while ((current = jp.nextToken()) != null) {
                                    if(current.equals(JsonToken.END_OBJECT)) {
                                        break id_innards_loop;
                                    }
                                }
                            }
                            break;
                        case "data":
                            current = jp.nextToken();
                            if (current == null) {
                                return new Vector<>();
                            }
                            // If "data" is not an object, its scalar value was just consumed and
                            // the outer loop moves on.
                            if(current.equals(JsonToken.START_OBJECT)) {
                                // read through the data fields until the end of the object
                                innard_loop:
                                while (true) {
                                    current = jp.nextToken();
                                    if (current == null) { return new Vector<>(); }
                                    if(current.equals(JsonToken.END_OBJECT)) {
                                        break innard_loop;
                                    } else if (current.equals(JsonToken.FIELD_NAME)) {
                                        String innardFieldName = jp.getCurrentName();
                                        switch (innardFieldName) {
                                        case "checklistFeed":
                                            current = jp.nextToken();
                                            if (current == null) { return new Vector<>(); }
                                            // A value of another type, such as JSON null or a
                                            // number, is consumed and ignored, leaving that field
                                            // unset on the record.
                                            if (current.equals(JsonToken.VALUE_STRING)) {
                                                String val = jp.getText();
                                                planData.setChecklistFeed(val);
                                            }
                                            break;
                                        case "bePreparedFeed":
                                            current = jp.nextToken();
                                            if (current == null) { return new Vector<>(); }
                                            if (current.equals(JsonToken.VALUE_STRING)) {
                                                String val = jp.getText();
                                                planData.setBePreparedFeed(val);
                                            }
                                            break;
                                        case "emergencyFeed":
                                            current = jp.nextToken();
                                            if (current == null) { return new Vector<>(); }
                                            if (current.equals(JsonToken.VALUE_STRING)) {
                                                String val = jp.getText();
                                                planData.setEmergencyFeed(val);
                                            }
                                            break;
                                        case "myPlanFormID":
                                            current = jp.nextToken();
                                            if (current == null) { return new Vector<>(); }
                                            if (current.equals(JsonToken.VALUE_STRING)) {
                                                String val = jp.getText();
                                                planData.setMyPlanFormID(val);
                                            }
                                            break;
                                        // The value of an unknown key is not consumed here. For
                                        // "extra": "x", the next iteration reads VALUE_STRING,
                                        // which matches neither branch and is passed over.
                                        default:
                                            break;
                                        } // end inner switch

                                    } // end if(current.equals(JsonToken.FIELD_NAME))
                                } // end innard_loop
                            }
                            break;
                        // Unknown top-level keys work the same way: their scalar value token is
                        // skipped on the next pass because it is neither FIELD_NAME nor
                        // END_OBJECT.
                        default:
                            break;
                        } // end case statement
                    } // end outer else/if
                } // end outer while loop
                // Reached only after the matching top-level END_OBJECT has been seen.
                return plans;
            }
            // the feed is not a json object
            return null;
        } catch (Exception e) {
            // Any Jackson or I/O exception is logged with its message, and null is returned.
            OCVLog.e("OCV - Parse Error", "Emergency Plan could not be parsed for following reason\n" + e.getMessage());
            return null;
        }
    }

    /**
     * The result is not returned here. It is delivered through the given ReturnDelegate once the
     * task runs.
     */
    public static void parse(ReturnDelegate<Vector<EmergencyPlanData>> delegate, String url) {
        EmergencyPlanParser parser = new EmergencyPlanParser(null, null, delegate, url);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the serial default executor.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
