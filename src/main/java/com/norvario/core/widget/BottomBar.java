package com.norvario.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.AnimationCoordinator;
import com.norvario.core.features.settings.SettingsFragment;

/**
 * <font>BottomBar</font> - BottomBar, a panel that slides up and down
 *
 */

public class BottomBar extends BaseView {

    private View dim_view;
    private RelativeLayout sliding_frame;
    private LinearLayout menu;
    private LinearLayout settings;
    private View menu_icon;
    private boolean hidden;
    private boolean dim;
    private boolean dropDown;

    /**
     * BottomBar() -The Bottom Bar Constructor
     *
     * @param context - The context the view runs in
     * @see BaseView
     */
    public BottomBar(Context context) {
        super(context);
        hidden = false;
        dim = false;
        dropDown = true;

    }

    /**
     * BottomBar() - Constructor used when inflating from xml, reads the BottomBar attributes
     *
     * @param context - The context the view runs in
     * @param attrs - The xml attributes of the view
     * @see BaseView
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hidden = false;
        dim = false;
        dropDown = true;

        // This gets xml attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomBar, 0, 0);
        try {
            dim = a.getBoolean(R.styleable.BottomBar_dimBehind, false);
            dropDown = a.getBoolean(R.styleable.BottomBar_useDropDownIcon, true);
            // The stored flag is inverted so that a startOpen panel begins with hidden true. The
            // code below then reverts it and slides, which leaves it shown.
            hidden = !a.getBoolean(R.styleable.BottomBar_startOpen, false);
        } catch(Exception ex) {
            Log.d("OCV - Warning","No attributes! "+BottomBar.class );
        }

        if(hidden) {
            hidden = false;
            // slideView toggles hidden, so it is reset first to end up hidden after the animation.
            slideView();
        }

        // This runs after attributes are read, relying on inflate() having set dim_view during
        // super(). It throws if the layout lacks bottom_bar_dim.
        dim_view.setVisibility(dim ? View.VISIBLE : View.GONE);
    }

    /**
     * inflate() - Inflates the bottom bar layout and sets up its click listeners
     *
     * @see BaseView
     */
    @Override
    protected void inflate() {
        inflate(mAct, R.layout.bottom_bar, this);

        sliding_frame = (RelativeLayout) findViewById(R.id.sliding_frame);
        menu_icon = findViewById(R.id.bottom_bar_menu_icon);
        menu = (LinearLayout) findViewById(R.id.bottom_bar_menu);
        settings = (LinearLayout) findViewById(R.id.bottom_bar_settings);

        dim_view = findViewById(R.id.bottom_bar_dim);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideView();
            }
        };
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct,null));
            }
        });

        menu.setOnClickListener(click);
        dim_view.setOnClickListener(click);

    }

    /**
     * slideView() - Slides the view up or down depending on context
     *
     * @see AnimationCoordinator
     */
    public void slideView() {
        // The fade direction is chosen from dim_view's current visibility, not from hidden, so the
        // two can drift apart if the visibility is changed elsewhere.
        hidden = !hidden;
        AnimationCoordinator ac = mAct.animationCoordinator;
        Animation fade = ac.getAnimation(dim_view.getVisibility() == View.GONE ? R.anim.fade_in : R.anim.fade_out), slide = ac.getAnimation(hidden ? R.anim.slide_up : R.anim.slide_down);
        ac.animate(slide, sliding_frame, true);
        if(dim) ac.animate(fade, dim_view, true);
        // The icon rotation uses the slide animation's duration so both finish together.
        menu_icon.animate().rotation(hidden ? 180 : 0).setDuration(slide.getDuration()).start();
    }

    /**
     * isHidden() - Is the view hidden?
     *
     * @return boolean equal to hidden or shown of view
     */
    public boolean isHidden(){
        return hidden;
    }


    public void attachView(BaseView view) {
        // Children go into sliding_frame so they move with the panel.
        sliding_frame.addView(view);
    }
}
