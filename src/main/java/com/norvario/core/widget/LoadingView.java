package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

/**
 * Loading views that handle the inflation of a given view based on where
 * this widget is added. If it is added at the root view this will inflate the
 * splash view and show some optional items based on app resources while
 * putting no layout overhead behind it after the transition away from the
 * widget. If it is used as a layout it will inflate a view that is similar to
 * the splash guide, but is sized by other content.
 */
public class LoadingView extends BaseView {
    /**
     * Once this is true, any later inflate uses the content layout instead of the splash.
     */
    boolean inflated = false;

    /**
     * Default constructor for creating an instance by backend code
     *
     * @param context Required reference to context
     */
    public LoadingView(Context context) {
        super(context);
    }

    /**
     * Constructor used when inflating from XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor used when inflating from XML with a default style.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Called when the splash start to be inflated into the splash page
    protected void inflate() {
        // The splash layout is used only on the first inflate, and only when the useSplash
        // resource is true.
        if (inflated || !getResources().getBoolean(R.bool.useSplash)) {
            inflate(mContext, R.layout.content_loading_view, this);
        } else {
            inflate(mContext, R.layout.splash, this);
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.androidicon);

            // If the splash color is fully transparent then use the top left pixel color of the icon instead
            if (getResources().getColor(R.color.splashHex) == Color.parseColor("#00FFFFFF"))
                findViewById(R.id.splash_bg).setBackgroundColor(b.getPixel(0, 0));
            else
                findViewById(R.id.splash_bg).setBackgroundColor(getResources().getColor(R.color.splashHex));

            if (!getResources().getBoolean(R.bool.splashLoading))
                findViewById(R.id.splash_loading).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.splash_text)).setTextColor(
                    getResources().getColor(R.color.splashTextColor));
        }
    }

    /**
     * This method will allow the main application to change the inflation of
     * this view to use a content layout that is similar to the splash once
     * it has loaded.
     */
    public void inflateOther() {
        // The flag is set before inflating, so any re-inflation afterwards also stays on the
        // content layout. The splash, or the content layout of an earlier call, is removed first.
        inflated = true;
        removeAllViews();
        inflate(mContext, R.layout.content_loading_view, this);
    }
}
