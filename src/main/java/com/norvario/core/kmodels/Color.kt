/*
 * Moshi qualifier that marks Int values to be read and written through ColorAdapter.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Color
