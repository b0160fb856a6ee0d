/*
 * A custom view whose constructors all pass straight through to BaseView, and whose only behaviour
 * of its own is inflating the intro layout into itself.
 */
package com.norvario.core.features.intro;

import android.content.Context;
import android.util.AttributeSet;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

public class AppIntroView extends BaseView {

    public AppIntroView(Context context) {
        super(context);
    }

    public AppIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppIntroView(Context context, boolean edit) {
        super(context, edit);
    }

    public AppIntroView(Context context, AttributeSet attrs, boolean edit) {
        super(context, attrs, edit);
    }

    public AppIntroView(Context context, AttributeSet attrs, int defStyle, boolean edit) {
        super(context, attrs, defStyle, edit);
    }

    /**
     * Inflates R.layout.intro with mAct as the context and attaches the result to this view as its
     * root.
     */
    @Override
    protected void inflate() {
        inflate(mAct, R.layout.intro, this);
    }

}
