/*
 * Moshi model of a wellness check feed; healthProviderSum falls back to 0.0 when the key is
 * absent, and the other fields may be null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class WellnessCheckFeed(
    @Json(name = "healthProviderSum") val healthProviderSum: Double = 0.0,
    @Json(name = "content") val content: WellnessCheckContent?,
    @Json(name = "questions") val questions: List<WellnessCheckQuestion>?
) : Serializable
