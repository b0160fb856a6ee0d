/*
 * Opens a date picker for the end of the date range. The picked day is stored as ocvMap.maxDate in
 * epoch milliseconds and shown on the button as MM/dd/yyyy.
 */
package com.norvario.core.features.map_2

import android.view.View
import android.widget.Button
import com.norvario.core.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EndDateClickListener(private val parent: SearchButtonClickListener, private val endDateSelector: Button) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fFrag = parent.fragment.mAct.fragmentCoordinator
        // While a fragment tagged "date" exists, no second picker opens. Both date listeners share
        // this tag.
        if (fFrag.manager.findFragmentByTag("date") == null) {
            val datePickerDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    val calendar = Calendar.getInstance()
                    // Calendar.getInstance carries the current time of day, and set replaces only
                    // the year, month and day. Picking the 3rd at 14:05 therefore stores the 3rd
                    // at 14:05 local time. monthOfYear is zero-based, as Calendar expects.
                    calendar.set(year, monthOfYear, dayOfMonth)
                    parent.fragment.ocvMap!!.maxDate =  calendar.timeInMillis
                    endDateSelector.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(parent.fragment.ocvMap!!.maxDate)
                }
            })
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = parent.fragment.ocvMap!!.minDate
            // When minDate is 0, no start date has been chosen, so the earliest selectable day is
            // left open.
            if (parent.fragment.ocvMap!!.minDate > 0) {
                datePickerDialog.minDate = calendar
            }
            datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0)
            datePickerDialog.show(parent.fragment.mAct.fragmentManager, "date")
        }
    }

}
