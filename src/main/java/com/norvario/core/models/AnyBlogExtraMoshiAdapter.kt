/*
 * Custom Moshi adapter that builds BlogExtra and FeatureObject values from the untyped value Moshi
 * reads for a JSON object. Both FromJson methods return null for anything that is not a map.
 * Button entries and feature objects both go through mapToFeatureObject, which copies only keys
 * whose values have the expected type, so absent or mistyped keys leave the FeatureObject's own
 * defaults in place.
 */
package com.norvario.core.models

import com.squareup.moshi.FromJson

class AnyBlogExtraMoshiAdapter {

    @FromJson
    fun extraFromJson(any: Any?): BlogExtra? {
        // Only a JSON object, read as a Map, yields a BlogExtra; a string, list or null gives
        // null.
        if (any is Map<*, *>) {
            // A missing "buttons" key leaves an empty list; each entry needs string colours and
            // title and an object "action", or the casts throw.
            return BlogExtra(
                any["link"] as String?,
                ArrayList<BlogButton>().apply {
                    (any["buttons"] as ArrayList<Map<*, *>>?)?.let { extra ->
                        extra.forEach { any ->
                            this.add(
                                BlogButton(
                                    any["buttonBackgroundColor"] as String,
                                    any["buttonTextColor"] as String,
                                    any["buttonTitle"] as String,
                                    mapToFeatureObject(any["action"] as Map<*, *>)
                                )
                            )
                        }
                    }
                }
            )

        } else {
            return null
        }
    }

    @FromJson
    fun featureObjectFromJson(any: Any?): FeatureObject? {
        if (any is Map<*, *>) {
            return mapToFeatureObject(any)

        } else {
            return null
        }
    }

    private fun mapToFeatureObject(map: Map<*, *>): FeatureObject {
        val featureObject = FeatureObject()
        featureObject.run {
            // A nested detailButton object is converted recursively, so each level becomes its own
            // FeatureObject.
            if (map["detailButton"] is Map<*, *>) detailButton = mapToFeatureObject(map["detailButton"] as Map<*, *>)

            // blog button keys
            if (map["buttonTitle"] is String) title = map["buttonTitle"] as String
            if (map["action"] is String) url = map["action"] as String
            if (map["buttonTextColor"] is String) textHex = map["buttonTextColor"] as String
            if (map["buttonBackgroundColor"] is String) backgroundHex = map["buttonBackgroundColor"] as String

            // These generic keys run after the blog button keys, so a map with buttonTitle "A" and
            // title "B" ends with title "B"; url likewise overrides action.
            if (map["title"] is String) title = map["title"] as String
            if (map["type"] is String) type = map["type"] as String
            if (map["subtypes"] is ArrayList<*>) subtypes = map["subtypes"] as ArrayList<String>
            if (map["url"] is String) url = map["url"] as String
            if (map["image"] is String) image = map["image"] as String
            if (map["imageURL"] is String) imageURL = map["imageURL"] as String
            if (map["formAutofillFieldID"] is String) formAutofillFieldID = map["formAutofillFieldID"] as String
            if (map["formAnalyticsID"] is String) formAnalyticsID = map["formAnalyticsID"] as String
            if (map["formDetailID"] is String) formDetailID = map["formDetailID"] as String
            if (map["analyticsName"] is String) analyticsName = map["analyticsName"] as String
            if (map["pinID"] is String) pinID = map["pinID"] as String
        }

        return featureObject
    }
}
