/*
 * Wraps the nullable checklist of EmergencyInfoContent sections, so the checklist nests feed, then
 * section, then item.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyInfoFeed(
        @Json(name = "checklist")
        val checklist: List<EmergencyInfoContent>?) : Serializable
