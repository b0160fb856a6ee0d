package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Feature object as read by Moshi. Color fields are marked with [Color].
 */
data class KFeatureObject(
    @Json(name = "title")               val title: String?,
    @Json(name = "type")                val type: String?,
    @Json(name = "subtype")             val subtype: String?,
    @Json(name = "analyticsName")       val analyticsId: String?,
    @Json(name = "image")               val image: String?,
    @Json(name = "imageURL")            val imageURL: String?,
    @Json(name = "url")                 val url: String?,
    @Json(name = "formDetailID")        val formDetailID: String?,
    @Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
    @Json(name = "formAnalyticsID")     val formAnalyticsID: String?,
    @Json(name = "backgroundHex")       @Color val backgroundHex: Int?,
    @Json(name = "buttonHex")           @Color val buttonHex: Int?,
    @Json(name = "textHex")             @Color val textHex: Int?,
    @Json(name = "backgroundAlpha")     val backgroundAlpha: String?,
    @Json(name = "pinID")               val pin: String?,
    @Json(name = "rememberPin")         val rememberPin: String?,
    @Json(name = "submenuID")           val submenuID: String?,
    @Json(name = "androidPackage")      val androidPackage: String?,
    @Json(name = "androidURL")          val androidURL: String?,
    @Json(name = "fullImage")           val fullImage: String?,
    @Json(name = "iconHex")             @Color val iconHex: Int?
)
