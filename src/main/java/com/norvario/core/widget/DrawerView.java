/*
 * Hosts a drawer layout resource in a BaseView, registers itself with the activity's drawer
 * coordinator, and toggles the drawer on every click. The layout is inflated and registered only
 * by constructors that call inflate(). The View constructor also places the given view in the
 * drawer frame.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

public class DrawerView extends BaseView {

    int drawerRes = R.layout.linear_drawer;

    public DrawerView(Context context) {
        super(context);
    }

    /**
     * res is stored before inflate() runs, so this resource is the one inflated.
     */
    public DrawerView(Context context, int res) {
        super(context);
        drawerRes = res;
        this.inflate();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawerView(Context context, View view){
        super(context);
        this.inflate();
        RelativeLayout frame = findViewById(R.id.drawer_frame);
        frame.addView(view);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The drawer is toggled before the caller's listener runs. A null listener leaves only
        // the toggle.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.drawerCoordinator.toggleDrawer();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void inflate() {
        // If inflate() runs from the superclass constructor, drawerRes is still 0 because field
        // initializers have not yet run, so this guard skips it.
        if (drawerRes != 0) {
            super.inflate(mAct, drawerRes, this);
            if (mAct != null) {
                mAct.drawerCoordinator.addDrawer(this);
            }
        }
    }
}
