/*
 * Describes a popup's text and contact actions read from JSON. Unlike the menu models, every field
 * is non-null, and showOnce is a real Boolean.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KPopup(
    @Json(name = "popupTitle") val title: String,
    @Json(name = "popupDesc") val description: String,
    @Json(name = "popupCall") val call: String,
    @Json(name = "popupEmail") val email: String,
    @Json(name = "popupWebsite") val website: String,
    @Json(name = "popupShowOnce") val showOnce: Boolean
) {
}
