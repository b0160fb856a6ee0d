/*
 * Describes one feature entry parsed from JSON by Moshi, covering display text, images, link and
 * form targets, pin and submenu ids, Android launch data, colours and an adsFeed value. Every
 * field except subtypes is nullable and has no default, so Kotlin callers must pass each one.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing subtypes key falls back to emptyList(). The colour fields are Int, so they expect JSON
 * numbers. analyticsId and pin read the differently named keys analyticsName and pinID.
 */
@JsonClass(generateAdapter = true)
data class Feature(
        @Json(name = "title")
        val title: String?,
        @Json(name = "type")
        val type: String?,
        @Json(name = "subtypes")
        val subtypes: List<String> = emptyList(),
        @Json(name = "analyticsName")
        val analyticsId: String?,
        @Json(name = "image")
        val image: String?,
        @Json(name = "imageURL")
        val imageURL: String?,
        @Json(name = "url")
        val url: String?,
        @Json(name = "formDetailID")
        val formDetailID: String?,
        @Json(name = "formAutofillFieldID")
        val formAutofillFieldID: String?,
        @Json(name = "formAnalyticsID")
        val formAnalyticsID: String?,
        @Json(name = "backgroundHex")
        val backgroundHex: Int?,
        @Json(name = "buttonHex")
        val buttonHex: Int?,
        @Json(name = "textHex")
        val textHex: Int?,
        @Json(name = "backgroundAlpha")
        val backgroundAlpha: String?,
        @Json(name = "pinID")
        val pin: String?,
        @Json(name = "rememberPin")
        val rememberPin: String?,
        @Json(name = "submenuID")
        val submenuID: String?,
        @Json(name = "androidPackage")
        val androidPackage: String?,
        @Json(name = "androidURL")
        val androidURL: String?,
        @Json(name = "fullImage")
        val fullImage: String?,
        @Json(name = "iconHex")
        val iconHex: Int?,
        @Json(name = "adsFeed")
        val  adFeed: String?)
