// Stand-in for com.llollox:androidtoggleswitch: a single-choice toggle switch and its change listener.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** Exactly one button (or none, at first) is checked; a tap on another one moves the check. */
public class ToggleSwitch extends BaseToggleSwitch {

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }

    private OnChangeListener onChangeListener;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    protected void onRedrawn() {
        manageSeparatorVisiblity();
    }

    @Override
    public void onToggleSwitchClicked(ToggleSwitchButton button) {
        if (button.isChecked() || !isEnabled()) return;
        for (ToggleSwitchButton b : getButtons()) b.uncheck();
        button.check();
        manageSeparatorVisiblity();
        if (onChangeListener != null) onChangeListener.onToggleSwitchChanged(getButtons().indexOf(button));
    }
}
