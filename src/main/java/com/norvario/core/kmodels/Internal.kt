/*
 * Generic wrapper whose payload is read from the JSON key data.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class Internal<T>(
        @Json(name = "data")
        val data: T
)
