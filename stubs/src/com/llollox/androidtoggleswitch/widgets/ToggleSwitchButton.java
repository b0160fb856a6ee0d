// Stand-in for com.llollox:androidtoggleswitch: one labelled segment of a toggle switch, checked or not.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitchButton extends LinearLayout {

    private final TextView label;
    private final View separator;
    private final int checkedColor;
    private boolean checked;

    public ToggleSwitchButton(Context context, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        checkedColor = a.getColor(0, Color.DKGRAY);
        a.recycle();

        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setPadding(padding, padding, padding, padding);
        addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        separator = new View(context);
        separator.setBackgroundColor(Color.LTGRAY);
        addView(separator, new LayoutParams(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)),
                LayoutParams.MATCH_PARENT));
        uncheck();
    }

    public void check() {
        checked = true;
        setBackgroundColor(checkedColor);
        label.setTextColor(Color.WHITE);
    }

    public void uncheck() {
        checked = false;
        setBackgroundColor(Color.TRANSPARENT);
        label.setTextColor(Color.DKGRAY);
    }

    public boolean isChecked() {
        return checked;
    }

    void setSeparatorVisible(boolean visible) {
        separator.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
