// Stand-in for com.wdullaer:materialdatetimepicker: a framework DialogFragment around the platform date picker.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import java.util.Calendar;

/**
 * Opens on today's date. Months are zero-based, as in Calendar. The accent colour, when set,
 * colours the dialog's buttons.
 */
@SuppressWarnings("deprecation")
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private final Calendar initial = Calendar.getInstance();
    private Calendar minDate;
    private Calendar maxDate;
    private Integer accentColor;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        return dialog;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = (Calendar) minDate.clone();
    }

    public Calendar getMinDate() {
        return minDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = (Calendar) maxDate.clone();
    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    /**
     * Unlike the library, which keeps min date, max date and accent colour in its saved instance
     * state, nothing is saved here, so a recreated fragment drops them. The accent colour also
     * reaches only the positive and negative buttons, not the header or the selected day.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), getTheme(),
                (picker, year, month, day) -> {
                    if (listener != null) listener.onDateSet(DatePickerDialog.this, year, month, day);
                },
                initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        if (accentColor != null) {
            final int color = accentColor;
            dialog.setOnShowListener(d -> {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    if (button != null) button.setTextColor(color);
                }
            });
        }
        return dialog;
    }
}
