/*
 * Ads feed settings: delay and ratio default to 8 and 0.375f when not passed.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class AdsFeed(
    @Json(name="delay") val delay: Int? = 8,
    @Json(name="ratio") val ratio: Float? = 0.375f,
    @Json(name="ads") val ads: List<Ad>?,
    @Json(name = "extend") val extend: Boolean?
)
