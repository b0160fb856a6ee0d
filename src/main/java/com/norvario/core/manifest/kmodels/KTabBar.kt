/*
 * Moshi-mapped tab bar settings: three hex colour strings, a list of tab strings and features
 * keyed by string, each nullable.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KTabBar(
    @Json(name= "selectedButtonHex") val selectedButtonHex: String?,
    @Json(name= "unselectedButtonHex") val unselectedButtonHex: String?,
    @Json(name= "backgroundHex") val backgroundHex: String?,
    @Json(name= "tabs") val tabs: List<String>?,
    @Json(name= "features") val features: Map<String,KFeatureObject>?
)
