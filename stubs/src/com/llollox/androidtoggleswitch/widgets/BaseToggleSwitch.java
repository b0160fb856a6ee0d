// Stand-in for com.llollox:androidtoggleswitch: a horizontal row of ToggleSwitchButtons built from a list of labels.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * setEntries rebuilds one button per label and then calls onRedrawn. A tap on a button is handed
 * to onToggleSwitchClicked; what that does to the checked state is up to the subclass.
 */
public abstract class BaseToggleSwitch extends LinearLayout {

    private final List<ToggleSwitchButton> buttons = new ArrayList<>();

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The labels may come from the layout, as android:entries.
        int entries = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (entries != 0) setEntries(java.util.Arrays.asList(context.getResources().getStringArray(entries)));
    }

    protected abstract void onRedrawn();

    public abstract void onToggleSwitchClicked(ToggleSwitchButton button);

    public List<ToggleSwitchButton> getButtons() {
        return buttons;
    }

    public void setEntries(List<String> entries) {
        removeAllViews();
        buttons.clear();
        for (String entry : entries) {
            final ToggleSwitchButton button = new ToggleSwitchButton(getContext(), entry);
            button.setOnClickListener(v -> onToggleSwitchClicked(button));
            buttons.add(button);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        manageSeparatorVisiblity();
        onRedrawn();
    }

    /** A separator shows between two neighbouring buttons when neither of them is checked. */
    protected void manageSeparatorVisiblity() {
        for (int i = 0; i < buttons.size(); i++) {
            boolean last = i == buttons.size() - 1;
            boolean show = !last && !buttons.get(i).isChecked() && !buttons.get(i + 1).isChecked();
            buttons.get(i).setSeparatorVisible(show);
        }
    }
}
