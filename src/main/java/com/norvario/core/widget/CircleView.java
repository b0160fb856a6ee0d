/*
 * Builds a tappable round icon with a text label from the circle_view layout. Each constructor
 * that takes content copies its arguments into fields and then calls setUpViews. setUpViews wires
 * the tap to the Delegate, shows either a remote image or a local drawable, and tints the label,
 * the icon and its background from hex colour strings. It looks up views from the inflated layout,
 * so inflate must have run before it. The colour strings go through Color.parseColor, which throws
 * IllegalArgumentException on text it cannot parse.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.transactions.Delegate;

public class CircleView extends BaseView {
    /**
     * Shown only when imageURL is null or empty.
     */
    Drawable image;
    String text, color, textColor;
    /**
     * bgHex is used only when useFill is true and bgHex is not empty.
     */
    String imageURL, bgHex, alpha;
    Delegate feature;
    boolean useCircle, useFill;

    /**
     * Leaves every field at its default and never calls setUpViews, so the view has no label, no
     * image and no tap handling.
     */
    public CircleView(Context context) {
        super(context);
    }


    public CircleView(Context context, String text, String color, String textColor, Drawable image, Delegate feature, boolean useCircle) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.image = image;
        this.feature = feature;
        this.useCircle = useCircle;
        setUpViews();
    }

    public CircleView(Context context, String text, String color, String textColor, String imageURL, Delegate feature, boolean useCircle) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.imageURL = imageURL;
        this.feature = feature;
        this.useCircle = useCircle;
        setUpViews();
    }

    public CircleView(Context context, String text, String color, String textColor, Drawable image, Delegate feature, boolean useCircle,
                      boolean useFill, String bgHex) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.image = image;
        this.feature = feature;
        this.useCircle = useCircle;
        this.useFill = useFill;
        this.bgHex = bgHex;
        setUpViews();
    }
    public CircleView(Context context, String text, String color, String textColor, String imageURL, Delegate feature,
                      boolean useCircle, boolean useFill, String bgHex) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.imageURL = imageURL;
        this.feature = feature;
        this.useCircle = useCircle;
        this.useFill = useFill;
        this.bgHex = bgHex;
        setUpViews();
    }

    void setUpViews() {
        findViewById(R.id.circle_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap calls feature.execute(), so each constructor that calls setUpViews needs
                // a non-null Delegate for taps to work.
                feature.execute();
            }
        });

        TextView textView = (TextView) findViewById(R.id.circle_text);
        textView.setText(text);
        ImageView circleView = (ImageView) findViewById(R.id.circle);
        // A non-empty imageURL takes priority; the drawable is used only when there is no URL.
        if (mAct.isNullOrEmpty(imageURL)) {
            circleView.setImageDrawable(image);
        } else {
            Glide.with(mAct).load(imageURL).into(circleView);
        }
        if (!useCircle) {
            // An alpha of 0 hides the circle background and leaves the foreground image visible.
            circleView.getBackground().setAlpha(0);
        }
        // The label uses textColor first and falls back to color; with textColor null and color
        // "#336699", the label becomes #336699.
        if (!mAct.isNullOrEmpty(textColor)) textView.setTextColor(Color.parseColor(textColor));
        else if (!mAct.isNullOrEmpty(color)) textView.setTextColor(Color.parseColor(color));
        if (!mAct.isNullOrEmpty(color)) {
            // The foreground is tinted only for a local drawable, so images loaded from a URL keep
            // their own colours.
            if (mAct.isNullOrEmpty(imageURL)) circleView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            // The colour comes from bgHex only when useFill is true and bgHex is set, and the mode
            // depends only on useFill. For example, useFill true with an empty bgHex draws color
            // using SRC_OVER, while useFill false draws color using SRC_ATOP.
            circleView.getBackground().setColorFilter(Color.parseColor(useFill && !mAct.isNullOrEmpty(bgHex) ? bgHex : color), useFill ? PorterDuff.Mode.SRC_OVER : PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void hideForeground() {
        findViewById(R.id.circle).setVisibility(GONE);
        // GONE hides both views and also removes the space they took in the layout.
        findViewById(R.id.circle_text).setVisibility(GONE);
    }

    @Override
    protected void inflate() {
        // Inflates using mAct, not the context passed to the constructor.
        inflate(mAct, R.layout.circle_view, this);
    }

}
