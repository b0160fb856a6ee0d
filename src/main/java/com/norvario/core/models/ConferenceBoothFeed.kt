/*
 * Groups the booth list with optional profile fields; booths is non-null, unlike profileFields.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ConferenceBoothFeed(
    @field:Json(name = "booths") val booths: List<ConferenceBooth>,
    @field:Json(name = "profileFields") val profileFields: List<ProfileField?>?
) : Serializable
