/*
 * Turns a JSON checklist feed into a flat, ordered Vector of ChecklistItem by walking Jackson
 * tokens by hand. Each object in the top-level "data" array is a section: one with "defaultCheck"
 * is added as a checkable item of type 1, and one with "items" is added as a header followed by
 * one type 1 item per entry. The companion entry point runs the parse on AsyncTask's thread pool,
 * and BaseParser receives the delegate as its post-execute callback.
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ChecklistItem
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import java.io.IOException
import java.util.Vector

class OCVChecklistParser(
    onPreExecute: Delegate?,
    doInBackground: Delegate?,
    onPostExecute: ReturnDelegate<Vector<ChecklistItem>>,
    feed: String
) :
    BaseParser<ChecklistItem>(onPreExecute, doInBackground, onPostExecute, feed) {

    /**
     * Every loop below ends with an explicit nextToken, so each case must leave the parser on the
     * last token it consumed or the following key would be missed.
     */
    override fun parse(feed: String): Vector<ChecklistItem>? {
        val checklistItems = Vector<ChecklistItem>()
        val f = JsonFactory()
        try {
            val jp = f.createJsonParser(getSourceString(feed)) // or URL, Stream, Reader, String, byte[]

            // Empty input returns null, whereas a feed whose first token is not an object returns
            // an empty Vector.
            var token: JsonToken? = jp.nextToken() ?: return null

            // Only parse when the feed starts with an object.
            if (token === JsonToken.START_OBJECT) {
                token = jp.nextToken()
                while (token != null && token !== JsonToken.END_OBJECT) {
                    if (token === JsonToken.FIELD_NAME) {
                        val keyName = jp.currentName
                        when (keyName) {
                            "data" -> if (jp.nextToken() === JsonToken.START_ARRAY) {
                                // When "data" is not an array, its value token was already
                                // consumed by the check above, and the outer advance moves on.
                                token = jp.nextToken()
                                while (token != null && token !== JsonToken.END_ARRAY) {
                                    if (token === JsonToken.START_OBJECT) {
                                        token = jp.nextToken()
                                        // Sections start as headers (type 0); only a
                                        // "defaultCheck" key turns them into a checkable item.
                                        val nextItem = ChecklistItem()
                                        nextItem.type = 0
                                        while (token != null && token !== JsonToken.END_OBJECT) {
                                            if (token === JsonToken.FIELD_NAME) {
                                                val objKey = jp.currentName
                                                if (objKey != null) {
                                                    when (objKey) {
                                                        "title" -> {
                                                            token = jp.nextToken()
                                                            if (token === JsonToken.VALUE_STRING) {
                                                                nextItem.title = jp.text
                                                            }
                                                        }
                                                        "defaultCheck" -> {
                                                            token = jp.nextToken()
                                                            // getValueAsBoolean converts the current value token
                                                            // and falls back to false when it cannot.
                                                            nextItem.isChecked = jp.valueAsBoolean
                                                            nextItem.type = 1
                                                            checklistItems.add(nextItem)
                                                        }
                                                        "items" -> {
                                                            // The header is added by reference as soon as
                                                            // "items" is met, so a "title" that appears later in
                                                            // the same section still shows on it; a section with
                                                            // neither "defaultCheck" nor "items" is never added.
                                                            checklistItems.add(nextItem)
                                                            // Get array of specific items for section
                                                            token = jp.nextToken()
                                                            // Start of array
                                                            if (token === JsonToken.START_ARRAY) {
                                                                token = jp.nextToken()
                                                                // Non-object entries in the items array are skipped
                                                                // by the advance at the end of this loop.
                                                                while (token != null && token !== JsonToken.END_ARRAY) {
                                                                    if (token === JsonToken.START_OBJECT) {
                                                                        val checkItem = ChecklistItem()
                                                                        checkItem.type = 1
                                                                        token = jp.nextToken()
                                                                        while (token != null && token !== JsonToken.END_OBJECT) {
                                                                            if (token === JsonToken.FIELD_NAME) {
                                                                                val key = jp.currentName
                                                                                if (key != null) {
                                                                                    when (key) {
                                                                                        "title" -> {
                                                                                            token = jp.nextToken()
                                                                                            if (token === JsonToken.VALUE_STRING) {
                                                                                                checkItem.title = jp.text
                                                                                            }
                                                                                        }
                                                                                        "defaultCheck" -> {
                                                                                            // token is left on the field name, so the advance
                                                                                            // below moves from the boolean straight to the next
                                                                                            // key or to END_OBJECT.
                                                                                            jp.nextToken()
                                                                                            checkItem.isChecked = jp.valueAsBoolean
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // For an unknown key this advance lands on its
                                                                            // scalar value, and the next pass, seeing no
                                                                            // FIELD_NAME, advances again to the following key.
                                                                            token = jp.nextToken()
                                                                        }
                                                                        checklistItems.add(checkItem)
                                                                    }
                                                                    // Steps past the item's END_OBJECT to the next array
                                                                    // element or END_ARRAY.
                                                                    token = jp.nextToken()
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // As in the items loop: after a handled key this moves
                                            // past its value or END_ARRAY, and after an unknown
                                            // key onto its scalar value.
                                            token = jp.nextToken()
                                        }
                                    }
                                    // Moves past the section's END_OBJECT, or past any non-object
                                    // element of "data".
                                    token = jp.nextToken()
                                }
                            }
                            "_id" -> {
                                token = jp.nextToken()
                                // The loop stops at the first END_OBJECT; a scalar "_id" stays
                                // current and is stepped over by the advance at the end of the
                                // outer loop.
                                if (token != null && token === JsonToken.START_OBJECT) {
                                    while (token != null && token !== JsonToken.END_OBJECT) {
                                        token = jp.nextToken()
                                    }
                                }
                            }
                        }
                        // For any other field this skips its scalar value so the advance below
                        // lands on the next field name; "data" and "_id" have already left the
                        // parser on their closing token.
                        if (keyName != "data" && keyName != "_id") jp.nextToken()
                    }
                    token = jp.nextToken()
                }
            }
        } catch (e: IOException) {
            // Jackson's JsonParseException is an IOException, so malformed JSON also lands here
            // and the items added so far are still returned.
            OCVLog.e("OCV - Parse Error", "Error parsing checklist items: " + e.message)
        }

        return checklistItems
    }

    companion object {

        fun parse(delegate: ReturnDelegate<Vector<ChecklistItem>>, feed: String) {
            // THREAD_POOL_EXECUTOR lets several parses run in parallel instead of queuing on
            // AsyncTask's serial default executor; the pre-execute and background delegates are
            // null.
            OCVChecklistParser(null, null, delegate, feed).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
            )
        }
    }
}
