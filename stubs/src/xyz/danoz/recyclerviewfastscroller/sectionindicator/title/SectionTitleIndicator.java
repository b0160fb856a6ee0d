// Stand-in for xyz.danoz:recyclerviewfastscroller: the bubble beside the fast scroller that shows the current section's title.
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Subclasses turn a section object into a title with setTitleText. The bubble is shown only while
 * the scroller handle is dragged, and follows the handle up and down.
 */
public abstract class SectionTitleIndicator<T> extends FrameLayout {

    private final TextView title;
    private final GradientDrawable bubble = new GradientDrawable();

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Size and colours are fixed and XML attributes are not read, unlike the library, which
        // takes indicator styling from layout attributes.
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(64 * density);
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(Color.DKGRAY);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        title.setBackground(bubble);
        addView(title, new LayoutParams(size, size, Gravity.END | Gravity.TOP));
        setVisibility(INVISIBLE);
    }

    /** Shows the section that the scroller has reached. */
    public abstract void setSection(T section);

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setIndicatorBackgroundColor(int color) {
        bubble.setColor(color);
    }

    /** Moves the bubble to the given fraction (0 top, 1 bottom) of this view's height. */
    public void setProgress(float progress) {
        float travel = getHeight() - title.getHeight();
        title.setTranslationY(Math.max(0, travel) * progress);
    }
}
