/*
 * Describes one entry read from a JSON manifest through Moshi. Every property is a nullable
 * String, so a missing key becomes null, and values such as hex colours, alpha or the pin flag
 * stay as unparsed text for callers to convert.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KFeatureObject(
    @field:Json(name = "title") val title: String?,
    @field:Json(name = "type") val type: String?,
    @field:Json(name = "subtype") val subtype: String?,
    @field:Json(name = "analyticsName") val analyticsId: String?,
    @field:Json(name = "image") val image: String?,
    @field:Json(name = "imageURL") val imageURL: String?,
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "formDetailID") val formDetailID: String?,
    @field:Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
    @field:Json(name = "formAnalyticsID") val formAnalyticsID: String?,
    @field:Json(name = "backgroundHex") val backgroundHex: String?,
    @field:Json(name = "buttonHex") val buttonHex: String?,
    @field:Json(name = "textHex") val textHex: String?,
    @field:Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @field:Json(name = "pinID") val pin: String?,
    @field:Json(name = "rememberPin") val rememberPin: String?,
    @field:Json(name = "submenuID") val submenuID: String?,
    @field:Json(name = "androidPackage") val androidPackage: String?,
    @field:Json(name = "androidURL") val androidURL: String?,
    @field:Json(name = "fullImage") val fullImage: String?,
    @field:Json(name = "iconHex") val iconHex: String?
)
