/*
 * Swaps the pin-choice dialog for an AlertDialog with two numeric fields, checks the coordinates
 * entered there, and hands valid ones to placeUserPin with the listener's fragment.
 */
package com.norvario.core.features.map_2

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.norvario.core.dialog.OCVDialog

/**
 * Asks for a latitude and longitude and places a user pin there.
 */
internal class PinLatLngListener(private val listener: PlacePinDialogListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fragment = listener.fragment
        val mAct = fragment.mAct
        // The choice dialog closes first, so Cancel here leaves no dialog open and no pin placed.
        OCVDialog.dismiss()

        // The signed and decimal flags let the keyboard offer a minus sign and a point, e.g.
        // -33.87.
        val inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        val latitude = EditText(mAct).apply {
            hint = "Latitude"
            this.inputType = inputType
        }
        val longitude = EditText(mAct).apply {
            hint = "Longitude"
            this.inputType = inputType
        }
        val fields = LinearLayout(mAct).apply {
            orientation = LinearLayout.VERTICAL
            val padding = mAct.getDP(16)
            setPadding(padding, padding / 2, padding, 0)
            addView(latitude)
            addView(longitude)
        }

        // The null positive listener is replaced after show by one that closes the dialog only on
        // valid input.
        val dialog = AlertDialog.Builder(mAct)
            .setTitle("Place a Pin")
            .setView(fields)
            .setPositiveButton("Place Pin", null)
            .setNegativeButton("Cancel", null)
            .create()
        // getButton returns the button only once the dialog is shown, so the handler is attached
        // after this call.
        dialog.show()
        // Checked before closing, so a wrong entry can be corrected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val lat = latitude.text.toString().trim().toDoubleOrNull()
            val lon = longitude.text.toString().trim().toDoubleOrNull()
            // Bounds are inclusive, so 90 and -180 pass while 90.5 fails; text such as "12,5"
            // parses to null and is refused.
            if (lat == null || lon == null || lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                mAct.displayToast("Enter a latitude between -90 and 90 and a longitude between -180 and 180.")
            } else {
                dialog.dismiss()
                placeUserPin(fragment, lat, lon)
            }
        }
    }
}
