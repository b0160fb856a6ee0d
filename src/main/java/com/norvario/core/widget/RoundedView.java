/*
 * A tappable tile that shows a title and an optional icon on a colour-tinted background, and runs
 * a Delegate when clicked. The value constructors store their arguments and then call initView,
 * which fills the inflated layout from those fields. inflate picks the rounded or the ghost layout
 * from type.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.Delegate;

import java.util.Locale;

public class RoundedView extends BaseView {
    FeatureObject badgeData = null;
    private boolean useIndicator;
    private Delegate feature;
    private String type;
    private String color;
    private String title;
    private Drawable image;
    private String textHex;
    private String iconHex;
    private String imageURL;


    public RoundedView(Context context) {
        super(context);
    }

    public RoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedView(Context act, String title, String color, String textHex, Drawable image, Delegate feature) {
        super(act, false);
        this.title = title;
        this.color = color;
        this.textHex = textHex;
        this.iconHex = textHex;
        this.image = image;
        this.feature = feature;
        // The fields must be set before this call, because initView reads color, title, textHex,
        // image and imageURL.
        initView();
    }

    public RoundedView(CoordinatorActivity act, String title, String color, String textHex, String type, Drawable image, Delegate feature) {
        super(act, false);
        this.title = title;
        this.color = color;
        this.textHex = textHex;
        this.iconHex = textHex;
        this.type = type;
        this.image = image;
        this.feature = feature;
        initView();
    }

    public RoundedView(CoordinatorActivity act, String title, String color, String textHex, String type, String imageURL, Delegate feature) {
        super(act, false);
        this.title = title;
        this.type = type;
        this.color = color;
        this.imageURL = imageURL;
        this.textHex = textHex;
        this.iconHex = textHex;
        this.feature = feature;
        this.feature = feature;
        initView();
    }


    @Override
    protected void initView() {
        super.initView();

        final ImageView i = (ImageView) findViewById(R.id.section1_background);
        Drawable d = i.getBackground();
        // color has no fallback. Color.parseColor needs a form such as #RRGGBB or a colour name,
        // and this call is outside any try.
        d.setColorFilter(Color.parseColor(this.color), PorterDuff.Mode.SRC_ATOP);
        i.setBackground(d);


        TextView textView = (TextView) findViewById(R.id.section1_text);
        textView.setText(title);

        try {
            // Uppercasing with a fixed locale keeps the hex text the same on devices whose default
            // locale changes letter case. A null or unparsable value is only logged, and the text
            // keeps its layout colour.
            textView.setTextColor(Color.parseColor(this.textHex.toUpperCase(Locale.ENGLISH)));
        } catch (Exception e) {
            OCVLog.d("OCV - Error", "textColor for the list item is not a valid color");
        }

        try {
            ImageView imageView = (ImageView) findViewById(R.id.section1_icon);
            // A non-empty imageURL wins and is loaded through Glide. The drawable is used only
            // when there is no URL, and with neither the layout's own icon stays.
            if(mAct.isNullOrEmpty(imageURL) && image != null) {
                imageView.setImageDrawable(image);
            } else if(!mAct.isNullOrEmpty(imageURL)) {
                Glide.with(mAct).load(imageURL).into(imageView);
            }

        } catch(Exception e){
            // In a layout without the icon view, findViewById returns null, so the failure ends up
            // in this catch and is only logged.
            OCVLog.d("OCV - Error", "Layout doesn't have image");
        }

        setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the tile runs the delegate that was given to the
                    // constructor.
                    feature.execute();
                }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void inflate() {
        // A null type, or any other value, gets the ghost layout.
        if("6".equals(type) || "rounded".equals(type)) {
            // For example, type "6" or "rounded" gets the rounded layout. Each comparison starts
            // from the literal, so a null type does not throw.
            inflate(mAct, R.layout.section1_rounded, this);
        } else {
            inflate(mAct, R.layout.section1_ghost, this);
        }
    }
}
