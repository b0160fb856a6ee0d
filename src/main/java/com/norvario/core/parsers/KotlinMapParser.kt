/*
 * Reads a JSON map feed with Jackson's streaming parser, one token at a time, and builds at most
 * one OCVMap from the root object. That map gets a radar flag, tags, pin types, primary and
 * secondary filters, and pins with their images, contact entries and extras. The companion parse
 * is the entry point: it builds a KotlinMapParser that has only a completion delegate and hands it
 * to AsyncTask's thread pool. The instance parse override produces the vector for that delegate.
 * Each nesting level is a loop that reads tokens until its own closing token, and each field
 * handler consumes its value with further nextToken calls. Pins look up their type in the map's
 * pinTypes, so pin types must be read before points, while filter titles go to fields on
 * OCVMap.Filter itself rather than on the map.
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Vector

/**
 * Class used for parsing a Map object from a JSON response using Jackson's streaming parser.
 */
class KotlinMapParser(onPreExecute: Delegate?, doInBackground: Delegate?, onPostExecute: ReturnDelegate<Vector<OCVMap>>,
                      feed: String) : BaseParser<OCVMap>(onPreExecute, doInBackground, onPostExecute, feed) {

    /**
     * Makes one pass over the token stream and never rewinds. It returns null when the source
     * yields no token at all, an empty vector when the root is not an object, and otherwise a
     * vector holding the one map read from the root object. The map is added only after the
     * top-level loop ends, so an IOException caught below leaves the returned vector empty.
     */
    override fun parse(feed: String): Vector<OCVMap>? {
        // Result collection. The only add is after the top-level loop, so it ends up with zero or
        // one element.
        val mMaps = Vector<OCVMap>()

        // A new factory per call. The parser it creates stays local to this call, so separate
        // parse runs share no Jackson state.
        val jsonF = JsonFactory()

        try {
            // Parses the string returned by BaseParser's getSourceString(feed), not feed itself.
            // The raw feed string is what the OCVMap constructor below receives.
            val jp = jsonF.createJsonParser(getSourceString(feed))
            // The first token decides the outcome. Null means empty input and leads to the else
            // branch that returns null. Any other token that is not START_OBJECT, such as
            // START_ARRAY for a top-level array, skips all parsing and returns the empty vector.
            var token = jp.nextToken()
            if (token != null) {
                if (token == JsonToken.START_OBJECT) {
                    // create a new Map
                    val currentMap = OCVMap(feed)
                    // Top-level loop over the root object's members. Each pass looks at one token,
                    // dispatches on field names and passes over other tokens. It stops at the
                    // first END_OBJECT or when nextToken returns null. For that END_OBJECT to be
                    // the root's closing brace, every handler below has to consume its whole value
                    // before control returns here.
                    token = jp.nextToken()
                    while (token != null) {
                        if (token == JsonToken.END_OBJECT) {
                            break
                        }
                        // Only listed field names get a handler. When an unlisted name is followed
                        // by a scalar value, the next pass sees that value token, which is neither
                        // FIELD_NAME nor END_OBJECT, and moves past it.
                        if (token == JsonToken.FIELD_NAME) {
                            when (jp.currentName) {
                                "_id" -> {
                                    // Reads the "_id" value. An object value is skipped by reading
                                    // up to the first END_OBJECT, which is its own closing brace
                                    // when its members are scalars. A scalar value is consumed by
                                    // this one call, and the outer loop moves on.
                                    var moreToken = jp.nextToken()
                                    if (moreToken != null) {
                                        if (moreToken == JsonToken.START_OBJECT) {
                                            while (moreToken != null) {
                                                if (moreToken == JsonToken.END_OBJECT) {
                                                    break
                                                }
                                                // Steps through the members of the "_id" object.
                                                // None of them is stored.
                                                moreToken = jp.nextToken()
                                            }
                                        }
                                    }
                                }

                                "appID" -> jp.nextToken()

                                // Getting Data
                                "data" -> {
                                    // "data" holds everything the map keeps. A non-object value is
                                    // consumed here and ignored, which leaves currentMap with its
                                    // constructor defaults.
                                    val moreToken = jp.nextToken()
                                    if (moreToken != null) {
                                        if (moreToken == JsonToken.START_OBJECT) {
                                            // Same loop shape as the top level, one level down: it
                                            // dispatches on field names until the END_OBJECT of
                                            // "data". The "maxDate" and "minDate" values are read
                                            // past and dropped, and so are scalar values of
                                            // unlisted keys.
                                            var _token = jp.nextToken()
                                            while (_token != null) {
                                                if (_token == JsonToken.END_OBJECT) {
                                                    break
                                                }
                                                if (_token == JsonToken.FIELD_NAME) {
                                                    when (jp.currentName) {
                                                        "maxDate" -> jp.nextToken()
                                                        "minDate" -> jp.nextToken()

                                                        "showsWeatherRadar" -> {
                                                            // Reads the value token, then valueAsBoolean
                                                            // converts it using Jackson's rules. A JSON true, a
                                                            // nonzero integer or the string "true" gives true,
                                                            // and anything else gives false. The null check only
                                                            // guards against running out of input.
                                                            val __token = jp.nextToken()
                                                            if (__token != null) {
                                                                currentMap.showsWeatherRadar = jp.valueAsBoolean
                                                            }
                                                        }

                                                        "tags" -> {
                                                            // The vector is assigned to currentMap.tags below
                                                            // whether or not the value turns out to be an array.
                                                            // A non-array value therefore replaces any earlier
                                                            // tags with an empty vector.
                                                            val tags = Vector<OCVMap.Tag>()
                                                            // This nextToken consumes the value even when it is
                                                            // not an array. A scalar tags value is used up here
                                                            // and the data loop moves to the next key.
                                                            if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                var __token = jp.nextToken()
                                                                while (__token != null) {
                                                                    if (__token == JsonToken.END_ARRAY) {
                                                                        break
                                                                    }

                                                                    // Only string elements become tags, and numbers,
                                                                    // booleans and nulls are read past. Example:
                                                                    // ["parks", 3, "trails"] gives two Tag objects,
                                                                    // named parks and trails.
                                                                    if (__token == JsonToken.VALUE_STRING) {
                                                                        val tag = OCVMap.Tag()
                                                                        tag.name = jp.text
                                                                        tags.add(tag)
                                                                    }

                                                                    // Advances to the next element, or to the END_ARRAY
                                                                    // that ends this loop.
                                                                    __token = jp.nextToken()
                                                                }
                                                            }
                                                            currentMap.tags = tags
                                                        }

                                                        "pinTypes" -> {
                                                            // Each key of pinTypes names one pin type, and its
                                                            // object value describes that type. The pinType
                                                            // branch of a point looks these up, so this key has
                                                            // to come before "points". When the value is not an
                                                            // object, currentMap.pinTypes is left unchanged.
                                                            if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                                // we have a PinType
                                                                val types = HashMap<String, OCVMap.PinType>()

                                                                // Each entry takes two passes of this loop. The
                                                                // first sees the FIELD_NAME, the type key, and does
                                                                // nothing with it. The second sees the START_OBJECT
                                                                // of the value and parses it. An entry whose value
                                                                // is a scalar is read past and never stored.
                                                                var ___token = jp.nextToken()
                                                                while (___token != null) {
                                                                    if (___token == JsonToken.END_OBJECT) {
                                                                        break
                                                                    }

                                                                    // On a START_OBJECT token, Jackson's currentName
                                                                    // reports the name of the field that owns the
                                                                    // object, so type is the entry key. For
                                                                    // {"park":{"title":"Parks"}}, type is "park", and
                                                                    // the title "Parks" goes into pinType.name.
                                                                    val type = jp.currentName
                                                                    if (___token == JsonToken.START_OBJECT) {
                                                                        val pinType = OCVMap.PinType()
                                                                        // Reads title, color and icon for one type. Scalar
                                                                        // values of other keys are passed over by the loop's
                                                                        // next nextToken call.
                                                                        var ____token = jp.nextToken()
                                                                        while (____token != null) {
                                                                            if (____token == JsonToken.END_OBJECT) {
                                                                                break
                                                                            }

                                                                            if (____token == JsonToken.FIELD_NAME) {
                                                                                when (jp.currentName) {
                                                                                    "title" -> {
                                                                                        // The title is taken only from a string. Any other
                                                                                        // scalar is consumed here and the name keeps its
                                                                                        // default.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pinType.name = jp.text
                                                                                        }
                                                                                    }

                                                                                    "color" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            try {
                                                                                                pinType.pinColor = OCVMap.PinType.PinColors.valueOf(jp
                                                                                                        .text.uppercase(Locale.ENGLISH))
                                                                                            } catch (e: IllegalArgumentException) {
                                                                                                // An unknown color is logged and pinColor keeps its
                                                                                                // default. The exception is handled here and does
                                                                                                // not leave the method.
                                                                                                OCVLog.e("OCV - Parse Error", "Unknown pin color: " + jp.text)
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    "icon" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            // As with color, the string must name a PinIcons
                                                                                            // constant after English upper-casing. Any other
                                                                                            // string is logged and the icon keeps its default.
                                                                                            try {
                                                                                                pinType.pinIcon = OCVMap.PinType.PinIcons.valueOf(jp
                                                                                                        .text.uppercase(Locale.ENGLISH))
                                                                                            } catch (e: IllegalArgumentException) {
                                                                                                OCVLog.e("OCV - Parse Error", "Unknown pin icon: " + jp.text)
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            ____token = jp.nextToken()
                                                                        }
                                                                        // Stores the finished type under its key. If a key
                                                                        // repeats, the later entry replaces the earlier one
                                                                        // in the HashMap.
                                                                        types[type] = pinType
                                                                    }

                                                                    // Advances to the next entry key, or to the
                                                                    // END_OBJECT that closes pinTypes.
                                                                    ___token = jp.nextToken()
                                                                }
                                                                // set the types
                                                                currentMap.pinTypes = types
                                                            }
                                                        }

                                                        "filterSecondary" -> {
                                                            // filterSecondary is expected to be an object with
                                                            // "title" and "items". A non-object value is
                                                            // consumed by this check and ignored.
                                                            if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                                var ___token = jp.nextToken()
                                                                while (___token != null) {
                                                                    if (___token == JsonToken.END_OBJECT) {
                                                                        break
                                                                    }

                                                                    // Reads only "title" and "items". Scalar values of
                                                                    // other keys are passed over by the advance at the
                                                                    // end of this loop.
                                                                    if (___token == JsonToken.FIELD_NAME) {
                                                                        when (jp.currentName) {
                                                                            "title" -> {
                                                                                if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                    // secondaryTitle is written on OCVMap.Filter itself,
                                                                                    // not on currentMap. Every map therefore sees the
                                                                                    // same value, and each later parse that carries a
                                                                                    // title overwrites it, including parses running at
                                                                                    // the same time on the thread pool.
                                                                                    OCVMap.Filter.secondaryTitle = jp.text
                                                                                }
                                                                            }

                                                                            "items" -> {
                                                                                // Here "items" is an object whose keys are filter
                                                                                // groups and whose values are arrays of names,
                                                                                // unlike the flat array in filterPrimary. A
                                                                                // non-object value is consumed and this branch does
                                                                                // nothing more.
                                                                                var ____token = jp.nextToken()
                                                                                if (____token == JsonToken.START_OBJECT) {
                                                                                    ____token = jp.nextToken()
                                                                                    while (____token != null) {
                                                                                        if (____token == JsonToken.END_OBJECT) {
                                                                                            break
                                                                                        }

                                                                                        if (____token == JsonToken.FIELD_NAME) {
                                                                                            // On a FIELD_NAME token, currentName is the key
                                                                                            // itself, which becomes the group name passed to
                                                                                            // setSecondaryFilter.
                                                                                            val filterType = jp.currentName
                                                                                            // A group whose value is not an array has that value
                                                                                            // consumed here and is not reported to the map.
                                                                                            if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                                // Example:
                                                                                                // {"Parks":["Trail","Playground"],"Pools":[]} calls
                                                                                                // setSecondaryFilter twice: first with Parks and two
                                                                                                // Filter items, then with Pools and an empty vector.
                                                                                                // Unlike the primary list, these names are neither
                                                                                                // checked for blanks nor sorted.
                                                                                                val filterItems = Vector<OCVMap.Filter>()
                                                                                                var _____token = jp.nextToken()
                                                                                                while (_____token != null) {
                                                                                                    if (_____token == JsonToken.END_ARRAY) {
                                                                                                        break
                                                                                                    }

                                                                                                    if (_____token == JsonToken.VALUE_STRING) {
                                                                                                        val filterItem = OCVMap.Filter()
                                                                                                        filterItem.name = jp.text
                                                                                                        filterItems.add(filterItem)
                                                                                                    }

                                                                                                    _____token = jp.nextToken()
                                                                                                }
                                                                                                // Called once per group key, in feed order. How a
                                                                                                // repeated group key is handled depends on
                                                                                                // setSecondaryFilter.
                                                                                                currentMap.setSecondaryFilter(filterType, filterItems)
                                                                                            }
                                                                                        }

                                                                                        // Advances to the next group key, or to the
                                                                                        // END_OBJECT of "items".
                                                                                        ____token = jp.nextToken()
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // Advances past the value just handled, to the next
                                                                    // key of filterSecondary or its END_OBJECT.
                                                                    ___token = jp.nextToken()
                                                                }
                                                            }
                                                        }

                                                        "filterPrimary" -> {
                                                            // filterPrimary has the same title/items object
                                                            // shape as filterSecondary, but its items are a flat
                                                            // array of names that becomes currentMap.filters.
                                                            if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                                var ___token = jp.nextToken()
                                                                while (___token != null) {
                                                                    if (___token == JsonToken.END_OBJECT) {
                                                                        break
                                                                    }

                                                                    if (___token == JsonToken.FIELD_NAME) {
                                                                        when (jp.currentName) {
                                                                            "title" -> {
                                                                                if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                    // Like secondaryTitle, this is a single field on
                                                                                    // OCVMap.Filter, shared by every map rather than
                                                                                    // stored per map.
                                                                                    OCVMap.Filter.primaryTitle = jp.text
                                                                                }
                                                                            }

                                                                            "items" -> {
                                                                                // The vector is assigned to currentMap.filters
                                                                                // whenever "items" appears. A non-array value
                                                                                // therefore leaves the map with an empty primary
                                                                                // filter list.
                                                                                val filterItems = Vector<OCVMap.Filter>()
                                                                                if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                    var ____token = jp.nextToken()
                                                                                    while (____token != null) {
                                                                                        if (____token == JsonToken.END_ARRAY) {
                                                                                            break
                                                                                        }

                                                                                        // Only string elements are considered. Other scalars
                                                                                        // in the array are read past without creating a
                                                                                        // Filter.
                                                                                        if (____token == JsonToken.VALUE_STRING) {
                                                                                            val filter = OCVMap.Filter()
                                                                                            filter.name = jp.text
                                                                                            // Blank names are dropped: ["Parks", " ", "",
                                                                                            // "Libraries"] keeps two filters.
                                                                                            if (!filter.name.isNullOrBlank()) {
                                                                                                filterItems.add(filter)
                                                                                            }
                                                                                        }
                                                                                        ____token = jp.nextToken()
                                                                                    }
                                                                                }
                                                                                // Sorts in place by Filter's natural order, so
                                                                                // Filter must be Comparable for this call. The
                                                                                // primaryFilter strings on pins are not checked
                                                                                // against this list.
                                                                                filterItems.sort()
                                                                                currentMap.filters = filterItems
                                                                            }
                                                                        }
                                                                    }

                                                                    // Advances past the value just handled, to the next
                                                                    // key of filterPrimary or its END_OBJECT.
                                                                    ___token = jp.nextToken()
                                                                }
                                                            }
                                                        }

                                                        "points" -> {
                                                            // "points" is an array of pin objects.
                                                            // currentMap.pins is replaced only when the value
                                                            // really is an array.
                                                            if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                val pins = Vector<OCVMap.Pin>()
                                                                var _token = jp.nextToken()
                                                                while (_token != null) {
                                                                    if (_token == JsonToken.END_ARRAY) {
                                                                        break
                                                                    }

                                                                    // A Pin is built for every element token and added
                                                                    // after this block whatever the token's type. A bare
                                                                    // string in the array therefore adds a Pin with
                                                                    // default fields.
                                                                    val pin = OCVMap.Pin()

                                                                    if (_token == JsonToken.START_OBJECT) {
                                                                        // we have a point! wahoo!
                                                                        _token = jp.nextToken()
                                                                        // Reads one pin's keys until its END_OBJECT. Each
                                                                        // branch consumes its own value, and scalar values
                                                                        // of unlisted keys are passed over by the advance at
                                                                        // the end of this loop.
                                                                        while (_token != null) {
                                                                            if (_token == JsonToken.END_OBJECT) {
                                                                                break
                                                                            }
                                                                            if (_token == JsonToken.FIELD_NAME) {
                                                                                when (jp.currentName) {
                                                                                    "title" -> {
                                                                                        // Each string field of a pin follows this pattern:
                                                                                        // the value is stored only when it is a JSON string,
                                                                                        // and any other scalar is consumed and ignored.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.name = jp.text
                                                                                        }
                                                                                    }

                                                                                    "description" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.description = jp.text
                                                                                        }
                                                                                    }


                                                                                    "images" -> {
                                                                                        // "images" is an array of objects, each with
                                                                                        // optional "small" and "large" strings. An Image is
                                                                                        // added for every object, even one with neither key,
                                                                                        // and elements that are not objects are skipped.
                                                                                        if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                            val images = Vector<OCVMap.Image>()
                                                                                            var __token = jp.nextToken()
                                                                                            while (__token != null) {
                                                                                                if (__token == JsonToken.END_ARRAY) {
                                                                                                    break
                                                                                                }

                                                                                                if (__token == JsonToken.START_OBJECT) {
                                                                                                    val image = OCVMap.Image()
                                                                                                    // Reads the keys of one image object until its
                                                                                                    // END_OBJECT. Only "small" and "large" are stored.
                                                                                                    __token = jp.nextToken()
                                                                                                    while (__token != null) {
                                                                                                        if (__token == JsonToken.END_OBJECT) {
                                                                                                            break
                                                                                                        }

                                                                                                        if (__token == JsonToken.FIELD_NAME) {
                                                                                                            when (jp.currentName) {
                                                                                                                "small" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        image.small = jp.text
                                                                                                                    }
                                                                                                                }

                                                                                                                "large" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        image.large = jp.text
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }

                                                                                                        __token = jp.nextToken()
                                                                                                    }
                                                                                                    // Added after the image's END_OBJECT, so each image
                                                                                                    // object yields exactly one Image.
                                                                                                    images.add(image)
                                                                                                }

                                                                                                // Advances to the next image element, or to the
                                                                                                // END_ARRAY of "images".
                                                                                                __token = jp.nextToken()
                                                                                            }
                                                                                            // pin.images is replaced only when "images" is an
                                                                                            // array.
                                                                                            pin.images = images
                                                                                        }
                                                                                    }


                                                                                    "startDate" -> {
                                                                                        // Dates must be JSON integers. A quoted number or a
                                                                                        // float is consumed and ignored, and the long is
                                                                                        // stored exactly as given, with no unit conversion
                                                                                        // here.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_NUMBER_INT) {
                                                                                            pin.startDate = jp.longValue
                                                                                        }
                                                                                    }

                                                                                    "endDate" -> {
                                                                                        // Same rule as startDate: only an integer token is
                                                                                        // stored.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_NUMBER_INT) {
                                                                                            pin.endDate = jp.longValue
                                                                                        }
                                                                                    }

                                                                                    "pinID" -> {
                                                                                        // pinID is kept only as a string, so a numeric ID in
                                                                                        // the feed is consumed and leaves the pin without
                                                                                        // one.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.pinID = jp.text
                                                                                        }
                                                                                    }

                                                                                    "address" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.address = jp.text
                                                                                        }
                                                                                    }

                                                                                    "latitude" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.latitude = jp.text.toDouble()
                                                                                        }
                                                                                    }

                                                                                    "longitude" -> {
                                                                                        // Longitude follows the same rule as latitude: a
                                                                                        // quoted decimal is converted, and a bare JSON
                                                                                        // number is skipped.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.longitude = jp.text.toDouble()
                                                                                        }
                                                                                    }

                                                                                    "pinType" -> {
                                                                                        // The value stored is the pin type's title, not its
                                                                                        // key. With pinTypes {"park":{"title":"Parks"}},
                                                                                        // "pinType":"park" stores "Parks" in pinTypeName.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            // The lookup needs the pin type already in
                                                                                            // currentMap.pinTypes, so "pinTypes" must come
                                                                                            // before "points" inside "data". A name with no
                                                                                            // entry leaves the name empty (the default pin).
                                                                                            pin.pinTypeName = currentMap.pinTypes[jp.text]?.name ?: ""
                                                                                        }
                                                                                    }

                                                                                    "primaryFilter" -> {
                                                                                        // Stored as the raw string, with no check against
                                                                                        // the primary filter names read above.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.primaryFilter = jp.text
                                                                                        }
                                                                                    }

                                                                                    "secondaryFilter" -> {
                                                                                        // Stored as the raw string, with no check against
                                                                                        // the secondary filter groups.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.secondaryFilter = jp.text
                                                                                        }
                                                                                    }

                                                                                    "tags" -> {
                                                                                        // Pin tags are plain strings rather than Tag
                                                                                        // objects. As with the map tags, an empty vector is
                                                                                        // assigned when the value is not an array.
                                                                                        val tags = Vector<String>()
                                                                                        if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                            var __token = jp.nextToken()
                                                                                            while (__token != null) {
                                                                                                if (__token == JsonToken.END_ARRAY) {
                                                                                                    break
                                                                                                }

                                                                                                // Only string elements are kept. ["a", 1] gives one
                                                                                                // tag.
                                                                                                if (__token == JsonToken.VALUE_STRING) {
                                                                                                    tags.add(jp.text)
                                                                                                }

                                                                                                __token = jp.nextToken()
                                                                                            }
                                                                                        }
                                                                                        pin.tags = tags
                                                                                    }

                                                                                    "directions" -> {
                                                                                        // Unlike most pin fields, directions is read
                                                                                        // whatever the value's type. nextToken is called
                                                                                        // unchecked and valueAsBoolean converts the result,
                                                                                        // so "directions":1 and "directions":"true" both
                                                                                        // give true, while null gives false.
                                                                                        jp.nextToken()
                                                                                        pin.directions = jp.valueAsBoolean
                                                                                    }


                                                                                    "status" -> jp.nextToken()

                                                                                    "facebookLink" -> {
                                                                                        // Like other string fields, the link is stored as
                                                                                        // written, with no format check.
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.facebookLink = jp.text
                                                                                        }
                                                                                    }

                                                                                    "twitterHandle" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.twitterHandle = jp.text
                                                                                        }
                                                                                    }

                                                                                    "links" -> {
                                                                                        // "links" is an array of objects with optional
                                                                                        // "link" and "name" strings. Each object becomes a
                                                                                        // ContactInfo, and pin.links is replaced only when
                                                                                        // the value is an array.
                                                                                        if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                            val links = Vector<OCVMap.ContactInfo>()
                                                                                            var __token = jp.nextToken()
                                                                                            while (__token != null) {
                                                                                                if (__token == JsonToken.END_ARRAY) {
                                                                                                    break
                                                                                                }

                                                                                                if (__token == JsonToken.START_OBJECT) {
                                                                                                    val link = OCVMap.ContactInfo()
                                                                                                    __token = jp.nextToken()
                                                                                                    // Reads the keys of one link object until its
                                                                                                    // END_OBJECT. Other keys with scalar values are
                                                                                                    // passed over.
                                                                                                    while (__token != null) {
                                                                                                        if (__token == JsonToken.END_OBJECT) {
                                                                                                            break
                                                                                                        }

                                                                                                        if (__token == JsonToken.FIELD_NAME) {
                                                                                                            when (jp.currentName) {
                                                                                                                "link" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        // dataType is set to LINK only together with the
                                                                                                                        // link text. An object that has only "name" yields a
                                                                                                                        // ContactInfo whose dataType keeps its default.
                                                                                                                        link.data = jp.text
                                                                                                                        link.dataType = OCVMap.ContactInfo.DataType.LINK
                                                                                                                    }
                                                                                                                }

                                                                                                                "name" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        link.name = jp.text
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }

                                                                                                        __token = jp.nextToken()
                                                                                                    }
                                                                                                    // Added once per link object, after its END_OBJECT,
                                                                                                    // whether or not any key was recognised.
                                                                                                    links.add(link)
                                                                                                }

                                                                                                // Advances to the next element, or to the END_ARRAY
                                                                                                // of "links".
                                                                                                __token = jp.nextToken()
                                                                                            }
                                                                                            pin.links = links
                                                                                        }
                                                                                    }

                                                                                    "subtitle" -> {
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            pin.subtitle = jp.text
                                                                                        }
                                                                                    }

                                                                                    "extra" -> {
                                                                                        // "extra" is an object of free-form entries.
                                                                                        // pin.extras is replaced only when the value is an
                                                                                        // object.
                                                                                        if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                                                            val extras = Vector<OCVMap.Extra>()
                                                                                            var __token = jp.nextToken()
                                                                                            while (__token != null) {
                                                                                                if (__token == JsonToken.END_OBJECT) {
                                                                                                    break
                                                                                                }

                                                                                                if (__token == JsonToken.START_ARRAY) {
                                                                                                    val extra = OCVMap.Extra()
                                                                                                    __token = jp.nextToken()
                                                                                                    while (__token != null) {
                                                                                                        if (__token == JsonToken.END_ARRAY) {
                                                                                                            break
                                                                                                        }

                                                                                                        if (__token == JsonToken.FIELD_NAME) {
                                                                                                            if (__token == JsonToken.VALUE_STRING) {
                                                                                                                extra.name = jp.currentName
                                                                                                            }

                                                                                                            if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                extra.name = jp.text
                                                                                                            }
                                                                                                        }

                                                                                                        __token = jp.nextToken()
                                                                                                    }
                                                                                                    extras.add(extra)
                                                                                                } else if (__token == JsonToken.FIELD_NAME) {
                                                                                                    val innerToken = jp.nextToken()
                                                                                                    val extra = OCVMap.Extra()
                                                                                                    if (innerToken == JsonToken.VALUE_STRING) {
                                                                                                        extra.name = jp.currentName
                                                                                                    }
                                                                                                    if (innerToken == JsonToken.VALUE_STRING) {
                                                                                                        extra.value = jp.text
                                                                                                    }
                                                                                                    extras.add(extra)
                                                                                                }

                                                                                                // Advances to the next key, or to the END_OBJECT of
                                                                                                // "extra".
                                                                                                __token = jp.nextToken()
                                                                                            }
                                                                                            pin.extras = extras
                                                                                        }
                                                                                    }

                                                                                    "phone" -> {
                                                                                        // "phone" has the same array-of-objects shape as
                                                                                        // "links", with "number" as the data key and PHONE
                                                                                        // as the dataType.
                                                                                        if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                            val phones = Vector<OCVMap.ContactInfo>()
                                                                                            var __token = jp.nextToken()
                                                                                            while (__token != null) {
                                                                                                if (__token == JsonToken.END_ARRAY) {
                                                                                                    break
                                                                                                }

                                                                                                if (__token == JsonToken.START_OBJECT) {
                                                                                                    val phone = OCVMap.ContactInfo()
                                                                                                    // Reads the keys of one phone object until its
                                                                                                    // END_OBJECT.
                                                                                                    __token = jp.nextToken()
                                                                                                    while (__token != null) {
                                                                                                        if (__token == JsonToken.END_OBJECT) {
                                                                                                            break
                                                                                                        }

                                                                                                        if (__token == JsonToken.FIELD_NAME) {
                                                                                                            when (jp.currentName) {
                                                                                                                "number" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        phone.data = jp.text
                                                                                                                        // PHONE is set only when a number string is found,
                                                                                                                        // so an entry with only "name" keeps the default
                                                                                                                        // dataType.
                                                                                                                        phone.dataType = OCVMap.ContactInfo.DataType.PHONE
                                                                                                                    }
                                                                                                                }

                                                                                                                "name" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        phone.name = jp.text
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }

                                                                                                        __token = jp.nextToken()
                                                                                                    }
                                                                                                    // Added once per phone object, after its END_OBJECT.
                                                                                                    phones.add(phone)
                                                                                                }

                                                                                                __token = jp.nextToken()
                                                                                            }
                                                                                            // pin.phones is replaced only when "phone" is an
                                                                                            // array.
                                                                                            pin.phones = phones
                                                                                        }
                                                                                    }

                                                                                    "email" -> {
                                                                                        // "email" has the same array-of-objects shape.
                                                                                        // Inside each object the "email" key holds the
                                                                                        // address and sets dataType to EMAIL. This inner
                                                                                        // when matches the object's own keys, not the pin's.
                                                                                        if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                            val emails = Vector<OCVMap.ContactInfo>()
                                                                                            var __token = jp.nextToken()
                                                                                            while (__token != null) {
                                                                                                if (__token == JsonToken.END_ARRAY) {
                                                                                                    break
                                                                                                }

                                                                                                if (__token == JsonToken.START_OBJECT) {
                                                                                                    val email = OCVMap.ContactInfo()
                                                                                                    __token = jp.nextToken()
                                                                                                    while (__token != null) {
                                                                                                        if (__token == JsonToken.END_OBJECT) {
                                                                                                            break
                                                                                                        }

                                                                                                        if (__token == JsonToken.FIELD_NAME) {
                                                                                                            when (jp.currentName) {
                                                                                                                "email" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        email.data = jp.text
                                                                                                                        // EMAIL is set only together with the address, as
                                                                                                                        // with links and phones.
                                                                                                                        email.dataType = OCVMap.ContactInfo.DataType.EMAIL
                                                                                                                    }
                                                                                                                }

                                                                                                                "name" -> {
                                                                                                                    if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                                        email.name = jp.text
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }

                                                                                                        __token = jp.nextToken()
                                                                                                    }
                                                                                                    // Added once per email object, after its END_OBJECT.
                                                                                                    emails.add(email)
                                                                                                }

                                                                                                __token = jp.nextToken()
                                                                                            }
                                                                                            // pin.emails is replaced only when "email" is an
                                                                                            // array.
                                                                                            pin.emails = emails
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            // Advances within the pin object. Each handler above
                                                                            // has already consumed its value, so this lands on
                                                                            // the next key or on the pin's END_OBJECT.
                                                                            _token = jp.nextToken()
                                                                        }
                                                                    }
                                                                    // Appended for every element token, not only for
                                                                    // objects.
                                                                    pins.add(pin)

                                                                    // Moves past the pin's END_OBJECT to the next
                                                                    // element, or to the END_ARRAY of "points".
                                                                    _token = jp.nextToken()
                                                                }
                                                                // Replaces currentMap.pins as a whole, so a repeated
                                                                // "points" key keeps only the last array.
                                                                currentMap.pins = pins
                                                            }
                                                        }
                                                    }
                                                }
                                                // Advances in the "data" loop. After a handler has
                                                // consumed its value, this lands on the next key or
                                                // on the END_OBJECT of "data".
                                                _token = jp.nextToken()
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Advances in the top-level loop, to the next root key or to the root's
                        // END_OBJECT.
                        token = jp.nextToken()
                    }
                    // Reached only when the top-level loop exits without an exception, so a map is
                    // added even when the root object had no recognised fields.
                    mMaps.add(currentMap)
                }
            } else {
                // Empty input. Returning null here separates this case from a root that is not an
                // object, which gets an empty vector.
                return null
            }
        } catch (e: IOException) {
            // Only IOException is caught and logged here. Runtime exceptions from number
            // parsing or the pin type assertion leave this method.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + e.message)
        }

        // Returned even after a logged IOException. In that case callers get an empty vector, not
        // null.
        return mMaps
    }

    /**
     * Lets callers start a parse as KotlinMapParser.parse(delegate, feed), without building the
     * instance themselves.
     */
    companion object {
        /** Async parsing
         * @param delegate callback on parse completion
         * @param feed JSON feed input         */
        fun parse(delegate: ReturnDelegate<Vector<OCVMap>>, feed: String) {
            // The onPreExecute and doInBackground delegates are null, so only the completion
            // delegate sees the result, a Vector of OCVMap.
            val parser = KotlinMapParser(null, null, delegate, feed)
            // Runs on AsyncTask's shared THREAD_POOL_EXECUTOR, so several parses can run at once.
            // Their writes to the shared OCVMap.Filter titles can interleave, and the last write
            // wins.
            parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
