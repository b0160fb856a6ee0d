/*
 * One ad: a required feature item and an optional image URL.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class Ad(
    @Json(name = "featureItem") val featureItem: Feature,
    @Json(name = "adImageURL") val adImageURL: String?
)
