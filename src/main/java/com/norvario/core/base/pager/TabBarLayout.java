/*
 * A bottom navigation bar tied to a FragmentPager, so that each menu item shows one page of the
 * layout that inflate() supplies. setFragments looks up both child views by id, so it must run
 * once that layout is in place. It needs exactly one icon and label pair per fragment, turns off
 * each fragment's toolbar flag and keeps every page alive offscreen. It then adds menu items whose
 * ids equal page indexes. Selection is kept in step both ways: tapping an item moves the pager and
 * updates user-visible hints, and a page change selects the matching item.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TabBarLayout extends BaseView {

    private Vector<BaseFragment> fragments = new Vector<>();

    private List<Integer> ids = new ArrayList<>();
    public BottomNavigationView view;
    public FragmentPager pager;


    public TabBarLayout(Context mAct) {
        super(mAct);
    }

    public TabBarLayout(Context mAct, AttributeSet attrs) {
        super(mAct, attrs);
    }

    public TabBarLayout(Context mAct, AttributeSet attrs, int defStyleAttr) {
        super(mAct, attrs, defStyleAttr);
    }

    public TabBarLayout(Context mAct, boolean noInflate) {
        super(mAct, noInflate);
    }

    public TabBarLayout(Context mAct, AttributeSet attrs, int defStyleAttr, boolean noInflate) {
        super(mAct, attrs, defStyleAttr, noInflate);
    }

    public TabBarLayout(Context mAct, AttributeSet attrs, boolean noInflate) {
        super(mAct, attrs, noInflate);
    }

    public void setFragments(Vector<BaseFragment> fragments, Vector<Pair<Drawable, String>> drawableList, int tileBackgroundColor, int iconColor, int iconInactiveColor) {
        pager = findViewById(R.id.tab_bar_pager);
        view = findViewById(R.id.bottom_nav_bar);
        // Items and pages must match one to one. For example, 3 fragments with 2 pairs throw here,
        // before any view is changed.
        if(drawableList.size() != fragments.size())
            throw new IllegalArgumentException();
        this.fragments = fragments;
        for(BaseFragment fragment : fragments)
            fragment.usesToolbar = false;
        // A limit of size minus one keeps every page attached. With 4 fragments, the limit is 3,
        // which reaches every other page from any position.
        pager.setOffscreenPageLimit(fragments.size()-1);
        pager.setFragments(fragments);
        view.setBackground(new ColorDrawable(tileBackgroundColor));
        // ColorStateList uses the first state set that matches, so checked items get iconColor and
        // every other item gets iconInactiveColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };
        int[] colors = new int[]{
                iconColor,
                iconInactiveColor
        };
        view.setItemIconTintList(new ColorStateList(states, colors));
        view.setItemTextColor(new ColorStateList(states, colors));
        final Menu finalMenu = view.getMenu();
        int i = 0;
        for(Pair<Drawable, String> n : drawableList) {

            // The item id is the fragment's index in the list, and the selection listener relies
            // on this to choose both the pager page and the fragment.
            MenuItem menuItem = finalMenu.add(0, i, ids.size(), n.second);
            menuItem.setIcon(n.first);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setVisible(true);
            i++;
        }

        view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                pager.setCurrentItem(item.getItemId());
                // Menu items and fragments are indexed together here, which is valid only because
                // the size check above made both counts equal.
                for(int i = 0; i < finalMenu.size(); i++) {
                    finalMenu.getItem(i).setChecked(false);
                    fragments.get(i).setUserVisibleHint(false);
                }

                // Only the fragment of the tapped item is left with a visible hint of true.
                fragments.get(item.getItemId()).setUserVisibleHint(true);
                item.setChecked(true);
                return true;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors pager-driven page changes into the bar. A page change the bar did not
                // start still marks the correct item.
                view.setSelectedItemId(position);
            }
        });

        // Starts on the first page with the first item selected.
        pager.setCurrentItem(0);
        view.setSelectedItemId(0);
    }


    @Override
    protected void inflate() {
        // This layout must contain the tab_bar_pager and bottom_nav_bar ids that setFragments
        // looks up.
        inflate(mAct, R.layout.tab_bar_layout, this);
    }

}
