/*
 * Moshi model for collection view settings in which every field is nullable. The JSON keys
 * analyticsName and viewAllShowing map to properties with different names, analyticsId and
 * allShowing.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KCollectionView(
    @field:Json(name = "analyticsName") val analyticsId:String?,
    @field:Json(name = "scrollBGHex") val scrollBGHex:String?,
    @field:Json(name = "title") val title: String?,
    @field:Json(name = "titleBGHex") val titleBGHex: String?,
    @field:Json(name = "titleHex") val titleHex: String?,
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "viewAllShowing") val allShowing: Boolean?
)
