/*
 * Abstract base for custom intro screens, exposing back and next buttons plus navigation flags
 * that start false.
 */
package com.norvario.core.dialog.intro;

import android.content.Context;
import android.widget.Button;

import com.norvario.core.base.BaseView;

public abstract class IntroView extends BaseView {

    public IntroView(Context context) {
        super(context);
    }

    public Button back;
    public Button next;

    public boolean canGoNext = false;
    public boolean hasBack = false;
}
