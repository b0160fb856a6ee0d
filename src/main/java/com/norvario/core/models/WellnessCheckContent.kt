/*
 * Holds wellness check text read by Moshi from JSON, with each key as a nullable String. The keys
 * group into history placeholder text and title, a no-test-needed set and a
 * contact-healthcare-provider set each with summary, secondary title and secondary text, and a
 * status string.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class WellnessCheckContent(
    @field:Json(name = "wellnessCheckHistoryPlaceholder") val wellnessCheckHistoryPlaceholder: String?,
    @field:Json(name = "wellnessCheckHistoryPlaceholderTitle") val wellnessCheckHistoryPlaceholderTitle: String?,
    @field:Json(name = "noTestNeeded_Summary") val noTestNeeded_Summary: String?,
    @field:Json(name = "noTestNeeded_SecondaryTitle") val noTestNeeded_SecondaryTitle: String?,
    @field:Json(name = "noTestNeeded_Secondary") val noTestNeeded_Secondary: String?,
    @field:Json(name = "contactHealthcareProvider_Summary") val contactHealthcareProvider_Summary: String?,
    @field:Json(name = "contactHealthcareProvider_SecondaryTitle") val contactHealthcareProvider_SecondaryTitle: String?,
    @field:Json(name = "contactHealthcareProvider_Secondary") val contactHealthcareProvider_Secondary: String?,
    @field:Json(name = "wellnessCheckStatus") val wellnessCheckStatus: String?
) : Serializable
