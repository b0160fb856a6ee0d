/*
 * Converts Feature objects to and from JSON objects with Moshi, handling each field by hand. Three
 * child adapters are looked up once from the given Moshi and shared by all fields: one for
 * nullable strings, one for string lists and one for nullable ints. fromJson reads the object in
 * one pass, matching keys through the precomputed options. It then builds a Feature and sets
 * subtypes through copy. toJson writes the same keys in the same order, mapping three renamed
 * properties back to their JSON names, so the key order in options must stay in step with the
 * index branches in fromJson.
 */
package com.norvario.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FeatureJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Feature>() {
    /**
     * selectName returns a key's position in this list, or -1 if the key is not in it, so position
     * 0 is "title" and position 21 is "adsFeed". Reordering, inserting or removing a name shifts
     * every later branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "type",
        "subtypes",
        "analyticsName",
        "image",
        "imageURL",
        "url",
        "formDetailID",
        "formAutofillFieldID",
        "formAnalyticsID",
        "backgroundHex",
        "buttonHex",
        "textHex",
        "backgroundAlpha",
        "pinID",
        "rememberPin",
        "submenuID",
        "androidPackage",
        "androidURL",
        "fullImage",
        "iconHex",
        "adsFeed",
    )

    /**
     * One adapter serves every string field, even though it is requested under the "title" name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * Its declared type is non-null, but a JSON null still comes back as null, which fromJson
     * rejects for subtypes.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "subtypes")

    /**
     * javaObjectType asks for the boxed Integer, so a JSON null yields null rather than failing as
     * a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "backgroundHex")

    /**
     * Keys missing from the input leave their local at null. If a key appears twice, the later
     * value overwrites the earlier one. The reader must be positioned at the start of an object.
     */
    override fun fromJson(reader: JsonReader): Feature {
        var title: String? = null
        var type: String? = null
        var subtypes: List<String>? = null
        var analyticsName: String? = null
        var image: String? = null
        var imageURL: String? = null
        var url: String? = null
        var formDetailID: String? = null
        var formAutofillFieldID: String? = null
        var formAnalyticsID: String? = null
        var backgroundHex: Int? = null
        var buttonHex: Int? = null
        var textHex: Int? = null
        var backgroundAlpha: String? = null
        var pinID: String? = null
        var rememberPin: String? = null
        var submenuID: String? = null
        var androidPackage: String? = null
        var androidURL: String? = null
        var fullImage: String? = null
        var iconHex: Int? = null
        var adsFeed: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = nullableStringAdapter.fromJson(reader)
                1 -> type = nullableStringAdapter.fromJson(reader)
                // An explicit "subtypes": null is an error, for example at path $.subtypes,
                // whereas a missing key is allowed and falls back below.
                2 -> subtypes = listOfStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'subtypes' was null at ${reader.path}")
                3 -> analyticsName = nullableStringAdapter.fromJson(reader)
                4 -> image = nullableStringAdapter.fromJson(reader)
                5 -> imageURL = nullableStringAdapter.fromJson(reader)
                6 -> url = nullableStringAdapter.fromJson(reader)
                7 -> formDetailID = nullableStringAdapter.fromJson(reader)
                8 -> formAutofillFieldID = nullableStringAdapter.fromJson(reader)
                9 -> formAnalyticsID = nullableStringAdapter.fromJson(reader)
                // The colour fields go through the Int adapter, so each value must be an integer
                // that fits in Int or be null.
                10 -> backgroundHex = nullableIntAdapter.fromJson(reader)
                11 -> buttonHex = nullableIntAdapter.fromJson(reader)
                12 -> textHex = nullableIntAdapter.fromJson(reader)
                13 -> backgroundAlpha = nullableStringAdapter.fromJson(reader)
                14 -> pinID = nullableStringAdapter.fromJson(reader)
                15 -> rememberPin = nullableStringAdapter.fromJson(reader)
                16 -> submenuID = nullableStringAdapter.fromJson(reader)
                17 -> androidPackage = nullableStringAdapter.fromJson(reader)
                18 -> androidURL = nullableStringAdapter.fromJson(reader)
                19 -> fullImage = nullableStringAdapter.fromJson(reader)
                20 -> iconHex = nullableIntAdapter.fromJson(reader)
                21 -> adsFeed = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This closes the object, leaving the reader just after it for whatever enclosing adapter
        // called this one.
        reader.endObject()

        // subtypes is left at its default here and filled in below
        val feature = Feature(
            title = title,
            type = type,
            analyticsId = analyticsName,
            image = image,
            imageURL = imageURL,
            url = url,
            formDetailID = formDetailID,
            formAutofillFieldID = formAutofillFieldID,
            formAnalyticsID = formAnalyticsID,
            backgroundHex = backgroundHex,
            buttonHex = buttonHex,
            textHex = textHex,
            backgroundAlpha = backgroundAlpha,
            pin = pinID,
            rememberPin = rememberPin,
            submenuID = submenuID,
            androidPackage = androidPackage,
            androidURL = androidURL,
            fullImage = fullImage,
            iconHex = iconHex,
            adFeed = adsFeed,
        )
        // If the input had "subtypes": ["a","b"], the copy carries that list. If the key was
        // absent, the value the constructor gave the Feature is kept.
        return feature.copy(
            subtypes = subtypes ?: feature.subtypes,
        )
    }

    /**
     * Every one of the 22 keys is written, in the same order as options. Whether keys with null
     * values appear in the output is decided by the writer's own null handling. analyticsId, pin
     * and adFeed are written as "analyticsName", "pinID" and "adsFeed", which mirrors fromJson so
     * a Feature survives a round trip.
     */
    override fun toJson(writer: JsonWriter, value: Feature?) {
        // A null Feature is not written as JSON null. Callers that need that must wrap this
        // adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("subtypes")
        listOfStringAdapter.toJson(writer, value.subtypes)
        writer.name("analyticsName")
        nullableStringAdapter.toJson(writer, value.analyticsId)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("imageURL")
        nullableStringAdapter.toJson(writer, value.imageURL)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("formDetailID")
        nullableStringAdapter.toJson(writer, value.formDetailID)
        writer.name("formAutofillFieldID")
        nullableStringAdapter.toJson(writer, value.formAutofillFieldID)
        writer.name("formAnalyticsID")
        nullableStringAdapter.toJson(writer, value.formAnalyticsID)
        writer.name("backgroundHex")
        nullableIntAdapter.toJson(writer, value.backgroundHex)
        writer.name("buttonHex")
        nullableIntAdapter.toJson(writer, value.buttonHex)
        writer.name("textHex")
        nullableIntAdapter.toJson(writer, value.textHex)
        writer.name("backgroundAlpha")
        nullableStringAdapter.toJson(writer, value.backgroundAlpha)
        writer.name("pinID")
        nullableStringAdapter.toJson(writer, value.pin)
        writer.name("rememberPin")
        nullableStringAdapter.toJson(writer, value.rememberPin)

        writer.name("submenuID")
        nullableStringAdapter.toJson(writer, value.submenuID)
        writer.name("androidPackage")
        nullableStringAdapter.toJson(writer, value.androidPackage)
        writer.name("androidURL")
        nullableStringAdapter.toJson(writer, value.androidURL)
        writer.name("fullImage")
        nullableStringAdapter.toJson(writer, value.fullImage)
        writer.name("iconHex")
        nullableIntAdapter.toJson(writer, value.iconHex)
        writer.name("adsFeed")
        nullableStringAdapter.toJson(writer, value.adFeed)
        writer.endObject()
    }

    /**
     * The 34 only presizes the builder; the resulting text is GeneratedJsonAdapter(Feature).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Feature").append(")")
    }
}
