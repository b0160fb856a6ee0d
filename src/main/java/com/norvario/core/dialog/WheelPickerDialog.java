/*
 * A bottom sheet that shows a title and a wheel over a list of strings, reports the index of the
 * chosen string when Done is pressed, and then closes. onCreateView takes the title and values
 * from the fragment arguments, so a recreated instance can rebuild the wheel. The value listener
 * exists only in a field, so it is set only on instances made by newInstance.
 */
package com.norvario.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvario.core.R;

import java.util.ArrayList;

public class WheelPickerDialog extends BottomSheetDialogFragment{

    ArrayList<String> values;
    String title;

    private NumberPicker.OnValueChangeListener valueChangeListener;

    /**
     * Title and values are kept in the arguments so they survive recreation of the fragment; the
     * listener lives only in a field.
     */
    public static WheelPickerDialog newInstance(NumberPicker.OnValueChangeListener valueChangeListener, String title, ArrayList<String> values) {
        WheelPickerDialog wheelPickerDialog = new WheelPickerDialog();
        wheelPickerDialog.valueChangeListener = valueChangeListener;
        wheelPickerDialog.title = title;
        wheelPickerDialog.values = values;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("values", values);
        wheelPickerDialog.setArguments(args);
        return wheelPickerDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take precedence. The fields filled by newInstance are used only when no
        // arguments are present.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            values = args.getStringArrayList("values");
        }
        View view = inflater.inflate(R.layout.bottom_wheel_picker, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        final NumberPicker numberPicker = view.findViewById(R.id.wheel_picker);
        // With wrapping off, the wheel stops at the first and last entries instead of cycling
        // around.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setMinValue(0);
        // The wheel's values are indexes into the list. With 3 strings the range is 0 to 2, so the
        // list must hold at least one string.
        numberPicker.setMaxValue(values.size()-1);
        String[] strings = new String[values.size()];
        values.toArray(strings);
        // The array length must cover max minus min plus one. That holds here because both come
        // from values.size().
        numberPicker.setDisplayedValues(strings);
        Button button = view.findViewById(R.id.done_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valueChangeListener != null) {
                    // No earlier value is tracked, so the current index is passed as both the old
                    // and the new value. For example, choosing the third label reports 2 for both.
                    valueChangeListener.onValueChange(numberPicker, numberPicker.getValue(), numberPicker.getValue());
                }
                dismiss();
            }
        });

        return view;
    }
}
