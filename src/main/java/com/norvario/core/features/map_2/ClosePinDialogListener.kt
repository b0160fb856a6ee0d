package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.dialog.OCVDialog

/**
 * Closes the "Place a Pin" dialog without placing a pin.
 */
internal object ClosePinDialogListener : View.OnClickListener {
    /**
     * Holds no state, so one shared object serves every "Place a Pin" dialog.
     */
    override fun onClick(v: View?) {
        OCVDialog.dismiss()
    }
}
