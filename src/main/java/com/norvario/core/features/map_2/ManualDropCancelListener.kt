package com.norvario.core.features.map_2

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Leaves manual pin placement without a pin: the drop bar slides out and the indicator goes.
 */
internal class ManualDropCancelListener(
    private val dropPinUI: LinearLayout,
    private val leaveRight: Animation,
    private val pinIndicator: ImageView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The animation starts before the bar is set GONE; the indicator is hidden at once,
        // without animation.
        dropPinUI.startAnimation(leaveRight)
        dropPinUI.visibility = View.GONE
        pinIndicator.visibility = View.GONE
    }
}
