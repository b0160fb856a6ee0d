/*
 * Reads a JSON feed into a Vector of OffenderWatchPin on a background task. Entry 0 describes the
 * county and each object in the "flat" array adds one more entry after it. The companion parse
 * builds the task with only a result delegate and starts it on the AsyncTask thread pool.
 * BaseParser receives the feed and the delegates, and it calls the overriding parse(feed). That
 * method walks the Jackson token stream by hand, one nested loop per JSON level. Each loop runs
 * until its closing token or until the input ends.
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import java.io.IOException
import java.util.Vector

/**
 * All four constructor arguments go unchanged to BaseParser, and the feed given here is the one
 * parse later receives.
 */
class OffenderWatchParser(onPreExecute: Delegate?, doInBackground: Delegate?, onPostExecute: ReturnDelegate<Vector<OffenderWatchPin>>, feed: String) : BaseParser<OffenderWatchPin>(onPreExecute, doInBackground, onPostExecute, feed) {

    /**
     * Returns null only when the source text holds no JSON token at all. In every other case,
     * including a parse error part way through, the result has the county pin at index 0, even
     * when no "county" object was read.
     */
    override fun parse(feed: String): Vector<OffenderWatchPin>? {
        val pins = Vector<OffenderWatchPin>()

        // first entry holds the county, filled from the "county" object
        val pin = OffenderWatchPin()
        // The pin is added before parsing so it stays at index 0, and the "county" branch below
        // fills it through this same reference.
        pins.add(pin)

        var t: JsonParser
        val jf = JsonFactory()
        try {
            // The parser reads whatever text getSourceString(feed) returns, not the feed argument
            // itself.
            t = jf.createJsonParser(getSourceString(feed))

            var token: JsonToken? = t.nextToken()

            // No Data
            if (token == null)
                // Empty input gives null rather than a list holding only the blank county pin, so
                // callers must handle both results.
                return null

            // Parse Root Object
            if (token == JsonToken.START_OBJECT) {
                token = t.nextToken()
                // A null token means the input has ended. Checking it in every loop stops each
                // nesting level from spinning on truncated JSON.
                while (!(token == null || token == JsonToken.END_OBJECT)) {
                    // Tokens that are not field names at this level fall through to the nextToken
                    // call at the bottom of the loop.
                    if (token == JsonToken.FIELD_NAME) {

                        val fieldname = t.currentName
                        if (fieldname != null)
                            when (fieldname) {
                                "appID" -> token = t.nextToken()
                                "data" -> {
                                    token = t.nextToken()
                                    // When "data" is not an object, nothing inside it is parsed
                                    // and the outer loop simply moves on.
                                    if (token != null && token == JsonToken.START_OBJECT) {
                                        token = t.nextToken()
                                        while (!(token == null || token == JsonToken.END_OBJECT)) {
                                            if (token == JsonToken.FIELD_NAME) {
                                                val fn = t.currentName
                                                if (fn != null)
                                                    when (fn) {
                                                        // Pins
                                                        "flat" -> {
                                                            token = t.nextToken()
                                                            if (token == JsonToken.START_ARRAY) {
                                                                token = t.nextToken()
                                                                while (!(token == null || token == JsonToken.END_ARRAY)) {
                                                                    // Elements that are not objects get no pin and are
                                                                    // stepped over by the nextToken call at the end of
                                                                    // the array loop.
                                                                    if (token == JsonToken.START_OBJECT) {
                                                                        val p = OffenderWatchPin()

                                                                        token = t.nextToken()
                                                                        while (!(token == null || token == JsonToken.END_OBJECT)) {
                                                                            if (token == JsonToken.FIELD_NAME) {

                                                                                val pfn = t.currentName
                                                                                if (pfn != null)
                                                                                    when (pfn) {
                                                                                        "title" -> {
                                                                                            token = t.nextToken()
                                                                                            // Each field is stored only when its value is a
                                                                                            // string, so a number or null value leaves the pin's
                                                                                            // default in place.
                                                                                            if (token == JsonToken.VALUE_STRING)
                                                                                                p.name = t.text
                                                                                        }
                                                                                        "subtitle" -> {
                                                                                            token = t.nextToken()
                                                                                            if (token == JsonToken.VALUE_STRING)
                                                                                                p.subtitle = t.text
                                                                                        }
                                                                                        "address" -> {
                                                                                            token = t.nextToken()
                                                                                            if (token == JsonToken.VALUE_STRING)
                                                                                                p.address = t.text
                                                                                        }

                                                                                        "latitude" -> {
                                                                                            token = t.nextToken()
                                                                                            // Only VALUE_NUMBER_FLOAT is accepted. For example,
                                                                                            // 30.5 is stored as the Double 30.5, but a whole
                                                                                            // number such as 30 arrives as VALUE_NUMBER_INT and
                                                                                            // is left unset.
                                                                                            if (token == JsonToken.VALUE_NUMBER_FLOAT)
                                                                                                p.latitude = t.text.toDouble()
                                                                                        }
                                                                                        "longitude" -> {
                                                                                            token = t.nextToken()
                                                                                            if (token == JsonToken.VALUE_NUMBER_FLOAT)
                                                                                                p.longitude = t.text.toDouble()
                                                                                        }

                                                                                        "images" -> {
                                                                                            // A new list is assigned even when the value is not
                                                                                            // an array, so in that case the pin ends up with an
                                                                                            // empty image list.
                                                                                            val imgs = Vector<String>()

                                                                                            // image array
                                                                                            token = t.nextToken()
                                                                                            if (token == JsonToken.START_ARRAY) {
                                                                                                token = t.nextToken()
                                                                                                while (!(token == null || token == JsonToken.END_ARRAY)) {

                                                                                                    // Elements that are not strings are dropped. For
                                                                                                    // example, ["a.jpg", 5, "b.jpg"] yields ["a.jpg",
                                                                                                    // "b.jpg"].
                                                                                                    if (token == JsonToken.VALUE_STRING)
                                                                                                        imgs.add(t.text)

                                                                                                    token = t.nextToken()
                                                                                                }
                                                                                            }

                                                                                            p.images = imgs
                                                                                        }

                                                                                        "content" -> {
                                                                                            token = t.nextToken()
                                                                                            if (token == JsonToken.VALUE_STRING)
                                                                                                p.content = t.text
                                                                                        }
                                                                                    }
                                                                            }

                                                                            // After a branch has consumed a field's value, this
                                                                            // step moves to the next field name or to the
                                                                            // object's closing token.
                                                                            token = t.nextToken()
                                                                        }
                                                                        // The pin is appended once its object closes, or
                                                                        // when input runs out inside it, so a cut-off object
                                                                        // still adds a partly filled pin.
                                                                        pins.add(p)

                                                                    }
                                                                    token = t.nextToken()
                                                                }
                                                            }
                                                        }

                                                        // County
                                                        "county" -> {
                                                            token = t.nextToken()
                                                            if (token == JsonToken.START_OBJECT) {
                                                                token = t.nextToken()
                                                                while (!(token == null || token == JsonToken.END_OBJECT)) {
                                                                    if (token == JsonToken.FIELD_NAME) {

                                                                        val cfn = t.currentName
                                                                        if (cfn != null)
                                                                            when (cfn) {
                                                                                "title" -> {
                                                                                    token = t.nextToken()
                                                                                    if (token == JsonToken.VALUE_STRING)
                                                                                        pin.name = t.text
                                                                                }
                                                                                "latitude" -> {
                                                                                    token = t.nextToken()
                                                                                    if (token == JsonToken.VALUE_NUMBER_FLOAT)
                                                                                        pin.latitude = t.text.toDouble()
                                                                                }
                                                                                "longitude" -> {
                                                                                    token = t.nextToken()
                                                                                    if (token == JsonToken.VALUE_NUMBER_FLOAT)
                                                                                        pin.longitude = t.text.toDouble()
                                                                                }
                                                                            }
                                                                    }

                                                                    // Advances past the value just read, or past a
                                                                    // county field that no branch handles.
                                                                    token = t.nextToken()
                                                                }
                                                            }
                                                        }
                                                    }
                                            }

                                            // Moves from the end of one "data" field to the next
                                            // field name, or to the close of "data".
                                            token = t.nextToken()
                                        }
                                    }
                                }
                                "_id" -> {
                                    token = t.nextToken()

                                    // Reads tokens until the first END_OBJECT it meets, then
                                    // leaves it for the outer loop's nextToken to step past.
                                    if (token != null && token == JsonToken.START_OBJECT) {
                                        while (!(token == null || token == JsonToken.END_OBJECT))
                                            token = t.nextToken()
                                    }
                                }
                            }
                    }

                    // Advances the root loop past the value just handled, toward the next root
                    // field or the root's END_OBJECT.
                    token = t.nextToken()
                }
            }
        } catch (e: IOException) {
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + e.message)
        }

        return pins
    }

    companion object {

        /**
         * Starts parsing without waiting for it. The result arrives only through the delegate, and
         * no pre or background delegates run.
         */
        fun parse(delegate: ReturnDelegate<Vector<OffenderWatchPin>>, feed: String) {
            val parser = OffenderWatchParser(null, null, delegate, feed)
            parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
