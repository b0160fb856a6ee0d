/*
 * Manages one side drawer in the activity's layout. The constructor finds the DrawerLayout and its
 * holder and locks the drawer closed, so it cannot be swiped open before a drawer exists.
 * addDrawer installs the DrawerView and unlocks the layout. It also sets a menu icon on the
 * toolbar, tinted for the theme, and enables the drawer on the activity. Opening, closing and
 * state checks act on the START-gravity drawer.
 */
package com.norvario.core.base.coordinators;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norvario.core.R;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.widget.DrawerView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class DrawerCoordinator extends Coordinator {

    private DrawerLayout drawerLayout;
    private FrameLayout drawerContainer;
    private DrawerView drawer;

    /**
     * The activity's content view must already contain drawer_root and drawer_holder; otherwise
     * findViewById yields null and the lock-mode call fails.
     */
    public DrawerCoordinator(final CoordinatorActivity mAct){
        super(mAct);
        drawerLayout = mAct.findViewById(R.id.drawer_root);
        drawerContainer = mAct.findViewById(R.id.drawer_holder);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Only the first call installs a drawer; later calls return false and leave the existing
     * drawer, toolbar and lock mode unchanged.
     */
    public boolean addDrawer(DrawerView drawer){
        if(this.drawer == null){
            this.drawer = drawer;
            drawerContainer.addView(drawer);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mAct.setToolbar(null, MaterialDrawableBuilder.with(mAct)
                    .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                    .setColor(mAct.useDarkTheme() ? Color.BLACK : Color.WHITE)
                    .build());
            mAct.enableDrawer();
            return true;
        }
        return false;
    }

    /**
     * Without a drawer this changes nothing and only reports the layout's current open state;
     * otherwise it returns isDrawerOpen read right after the open or close request.
     */
    public boolean toggleDrawer(){
        if(drawer != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public boolean isShowing(){
        return drawer != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Each call adds a separate listener that runs its delegate on the next close and then
     * unregisters itself, so every delegate fires at most once.
     */
    public void addDrawerClosedListener(final Delegate delegate){
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                delegate.execute();
                // Removing this inside its own callback makes the listener one-shot.
                drawerLayout.removeDrawerListener(this);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }
}
