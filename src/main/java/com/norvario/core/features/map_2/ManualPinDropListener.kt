/*
 * Switches the map into manual pin placement by closing the dialog, showing a center indicator and
 * a sliding drop bar, and letting the bar's button add a user pin at the camera's center target.
 * Every view and all map state are reached through the fragment held by the PlacePinDialogListener
 * that created it, so that fragment's layout and map must already exist.
 */
package com.norvario.core.features.map_2

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

internal class ManualPinDropListener(val listener: PlacePinDialogListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The placement dialog closes first so the map underneath can be panned to aim the pin.
        OCVDialog.dismiss()
        val pinIndicator = listener.fragment.findViewById<ImageView>(R.id.manual_drop_indicator)
        val dropPinUI = listener.fragment.findViewById<LinearLayout>(R.id.manual_pin_drop_container)
        val cancelManual = listener.fragment.findViewById<Button>(R.id.manual_drop_pin_cancel)
        val dropManual = listener.fragment.findViewById<Button>(R.id.manual_drop_pin_button)
        pinIndicator.visibility = View.VISIBLE
        val slideLeft = AnimationUtils.loadAnimation(listener.fragment.context, R.anim.enter_left)
        val leaveRight = AnimationUtils.loadAnimation(listener.fragment.context, R.anim.leave_right)

        dropPinUI.visibility = View.VISIBLE
        dropPinUI.startAnimation(slideLeft)
        dropPinUI.alpha = 0.7f

        // The location is read from the camera target when this button is tapped, not when the bar
        // opened.
        dropManual.setOnClickListener {
            dropPinUI.startAnimation(leaveRight)
            pinIndicator.visibility = View.GONE
            dropPinUI.visibility = View.GONE
            val location = listener.fragment.gMap!!.cameraPosition.target
            val pin  = OCVMap.Pin().apply {
                name = "User Pin"
                latitude = location.latitude
                longitude = location.longitude
                pinTypeName = "userGenerated"
            }
            listener.fragment.markers.add(pin)
            // Clearing removes every drawn marker so the clusterer can redraw from one complete
            // list.
            listener.fragment.gMap?.clear()
            // With filtering on and a non-null filtered list, the map is rebuilt from
            // filteredPins, which this pin was not added to; otherwise it is rebuilt from markers,
            // which now includes it.
            if(listener.fragment.ocvMap.filtering && listener.fragment.ocvMap.filteredPins != null) listener.fragment.setUpClusterer(listener.fragment.gMap!!, listener.fragment.ocvMap.filteredPins!!)
            else listener.fragment.setUpClusterer(listener.fragment.gMap!!, listener.fragment.markers)
        }
        // Cancel is given the same bar, exit animation and indicator shown above.
        cancelManual.setOnClickListener(ManualDropCancelListener(dropPinUI, leaveRight, pinIndicator))
    }
}
