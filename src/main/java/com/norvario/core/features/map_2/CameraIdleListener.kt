/*
 * Singleton map camera-idle callback with no state and an empty handler.
 */
package com.norvario.core.features.map_2

import com.google.android.gms.maps.GoogleMap

internal object CameraIdleListener : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {

    }
}
