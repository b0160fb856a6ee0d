/*
 * Builds and opens the "Place a Pin" dialog and wires its buttons to listeners. Three of those
 * listeners receive this object, which gives them access to the map fragment. Backgrounds are
 * tinted through the fragment's activity before the dialog is shown.
 */
package com.norvario.core.features.map_2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog

internal class PlacePinDialogListener(val fragment: MapViewFragment2) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Inflated with no parent. The cast fails if the layout's root is not a ScrollView.
        val dialogLayout = LayoutInflater.from(fragment.mAct as Context).inflate(
            R.layout.dialog_layout_map_drop_pin,
            null,
            false
        ) as ScrollView
        val dropManual = dialogLayout.findViewById<Button>(R.id.pin_placement_manual)
        val cancel = dialogLayout.findViewById<Button>(R.id.pin_placement_cancel)
        val currentLocation = dialogLayout.findViewById<Button>(R.id.pin_placement_location)
        val latlong = dialogLayout.findViewById<Button>(R.id.pin_placement_latlong)

        fragment.mAct.updateBGToAppColor(cancel as View)
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.location_input_background))
        fragment.mAct.updateBGToAppColor(dialogLayout.findViewById(R.id.latlng_input_background))

        // Cancel uses a shared object, while the other three get this listener so they can reach
        // the fragment.
        cancel.setOnClickListener(ClosePinDialogListener)
        currentLocation.setOnClickListener(PinLocationListener(this))
        latlong.setOnClickListener(PinLatLngListener(this))
        dropManual.setOnClickListener(ManualPinDropListener(this))

        OCVDialog.createDialog(fragment.mAct, "Place a Pin", dialogLayout)
    }
}
