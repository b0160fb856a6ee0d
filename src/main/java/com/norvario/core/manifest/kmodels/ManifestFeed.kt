/*
 * Root manifest feed: optional submenus and lookup, required maps of manifests (JSON key
 * "manifest") and popups.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class ManifestFeed(
    @Json(name= "submenus") val submenus: Map<String, KSubmenu>?,
    @Json(name= "lookup") val lookup: KLookup?,
    @Json(name= "manifest") val manifests: Map<String, KManifest>,
    @Json(name= "popups") val popups: Map<String, KPopup>
)
