/*
 * Serializable model of a feed screen's hex colours, buttons, optional header image and optional
 * form ID, mapped from the JSON keys named in the @Json annotations.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * Colours and headerImageRatio have defaults, but buttons, headerImageURL and formID do not and
 * may be null.
 */
data class NarcanFeed(
    @Json(name = "backgroundHex")
    val backgroundHex: String = "#EEEEEE",
    @Json(name = "buttons")
    val buttons: List<NarcanButton>?,
    @Json(name = "buttonTextHex")
    val buttonTextHex: String = "#FFFFFF",
    @Json(name = "buttonBackgroundHex")
    val buttonBackgroundHex: String = "#121212",
    @Json(name = "headerImageURL")
    val headerImageURL: String?,
    @Json(name = "headerImageRatio")
    val headerImageRatio: Double = 0.375,
    @Json(name = "textHex")
    val textHex: String = "#FFFFFF",
    @Json(name = "formID")
    val formID: String?
): Serializable
