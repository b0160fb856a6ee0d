/*
 * An AppCompatImageView with the two standard constructors, which changes only how it is measured.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ContactIconView extends AppCompatImageView {
    public ContactIconView(final Context context) {
        super(context);
    }
    public ContactIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    // Keeps the view square, using the measured width as the height
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        // super runs first, so the width already reflects the parent's constraint. The height
        // constraint is ignored: a slot 120px wide gives 120x120 even if the parent allowed only
        // 80px of height.
        setMeasuredDimension(width, width);
    }
}
