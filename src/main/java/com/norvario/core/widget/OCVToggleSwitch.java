/*
 * A two-choice toggle switch that keeps at most one button checked and tracks that button in
 * checkedPosition. A user tap goes through onToggleSwitchClicked, which unchecks the old button,
 * records the new index, re-checks it through onRedrawn and then tells the listener.
 * setCheckedPosition changes the selection from code and fires no callback.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.llollox.androidtoggleswitch.widgets.BaseToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitchButton;

import java.util.Arrays;
import java.util.List;

public class OCVToggleSwitch extends BaseToggleSwitch {
    public String first = "";
    public String second = "";
    /**
     * -1 means nothing is selected; otherwise this is an index into getButtons().
     */
    public int checkedPosition = -1;

    public ToggleSwitch.OnChangeListener onChangeListener = null;
    List entries;


    public OCVToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRedrawn() {
        // The range check lets -1, or an index beyond the current buttons, pass without throwing.
        if (checkedPosition >= 0 && checkedPosition < getButtons().size()) {
            getButtons().get(checkedPosition).check();
            getButtons().get(checkedPosition).setClickable(true);
        }
    }

    @Override
    public void onToggleSwitchClicked(ToggleSwitchButton button) {
        // Tapping the button that is already selected, or any tap while disabled, changes nothing
        // and fires no callback.
        if (button.isChecked() || !isEnabled())
            return;

        if (checkedPosition != -1)
            getButtons().get(checkedPosition).uncheck();
        checkedPosition = getButtons().indexOf(button);
        onRedrawn();
        button.check();
        manageSeparatorVisiblity();

        if (onChangeListener != null)
            onChangeListener.onToggleSwitchChanged(checkedPosition);
    }

    /**
     * An index outside the buttons leaves every button unchecked, but the index is still stored.
     */
    public void setCheckedPosition(int i) {
        checkedPosition = i;
        for (int count = 0; count < getButtons().size(); count++) {
            ToggleSwitchButton b = getButtons().get(count);
            if (i == count)
                b.check();
            else
                b.uncheck();
        }
        manageSeparatorVisiblity();
    }

    public void setOnChangeListener(ToggleSwitch.OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setBaseEntries(String first, String second) {
        this.first = first;
        this.second = second;
        setEntries(Arrays.asList(this.first, this.second));
    }
}
