// Stand-in for com.wdullaer:materialdatetimepicker: a framework DialogFragment around the platform time picker.
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/** Opens on the current time. The platform picker has no seconds, so second is always 0. */
@SuppressWarnings("deprecation")
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    /**
     * Unlike the library, which keeps this flag in its saved instance state, it is not saved here,
     * so a recreated fragment opens in 12-hour mode.
     */
    private boolean is24HourMode;
    private final Calendar initial = Calendar.getInstance();

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), getTheme(),
                (picker, hourOfDay, minute) -> {
                    if (listener != null) listener.onTimeSet(TimePickerDialog.this, hourOfDay, minute, 0);
                },
                initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), is24HourMode);
    }
}
