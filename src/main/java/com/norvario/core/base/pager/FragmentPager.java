/*
 * A ViewPager whose pages come from a shared vector of fragments through an inner state-saving
 * adapter, with horizontal swiping disabled until enabled. Each constructor and setFragments
 * install a new adapter built on the child fragment manager of the FragmentCoordinator singleton.
 * The adapter reads the outer fragments field on every call, so that field is the state the two
 * classes share. While swipeable is false, both touch overrides return false, so pages change only
 * through setCurrentItem.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.coordinators.FragmentCoordinator;

import java.util.Vector;

public class FragmentPager extends ViewPager {

    Vector<BaseFragment> fragments = new Vector<>();

    private boolean swipeable = false;

    public FragmentPager(Context context) {
        super(context);
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getChildFragmentManager()));
    }


    public FragmentPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getChildFragmentManager()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to child views instead of starting a page drag.
        if(swipeable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeable)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    /**
     * The vector is kept by reference, not copied. Installing a new adapter, rather than reusing
     * the old one, makes the pager ask again for the count and the pages of the new list.
     */
    public void setFragments(Vector<BaseFragment> fragments) {
        this.fragments = fragments;
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getChildFragmentManager()));
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public class FragmentPagerAdapter extends FragmentStatePagerAdapter {


        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null vector yields zero pages.
            return fragments != null ? fragments.size() : 0;
        }
    }
}
