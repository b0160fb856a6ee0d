/*
 * One wellness check choice read from JSON; healthProviderScore defaults to 0.0 and checked starts
 * false.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class WellnessCheckChoice(@field:Json(name = "title") val title: String?, @field:Json( name = "healthProviderScore") val healthProviderScore: Double = 0.0,
                               var checked: Boolean = false
) : Serializable
