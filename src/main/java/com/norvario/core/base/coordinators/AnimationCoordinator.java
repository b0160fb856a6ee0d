/*
 * Plays view animations for the activity held by the base class. It loads animation resources and
 * starts them on a view. It can also flip the view between GONE and VISIBLE once the animation's
 * duration has passed, using a Handler. One animate overload takes a prepared Animation; the other
 * builds one from a type constant and two values.
 */
package com.norvario.core.base.coordinators;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;

public class AnimationCoordinator extends Coordinator {

    /**
     * Type codes for the second animate overload; its switch has cases only for ALPHA, ROTATION,
     * TRANSLATIONX and TRANSLATIONY.
     */
    public static final int ALPHA = 0;
    public static final int ROTATION = 1;
    public static final int TRANSLATIONX = 2;
    public static final int TRANSLATIONY = 3;
    public static final int SCALE = 4;

    public AnimationCoordinator(CoordinatorActivity act){
        super(act);
    }

    public Animation getAnimation(int id){
        return AnimationUtils.loadAnimation(mAct, id);
    }

    /**
     * With toggleClickable, the view ignores clicks for getDuration() milliseconds, then its
     * visibility flips and clicks come back; GONE becomes VISIBLE and any other state, INVISIBLE
     * included, becomes GONE. new Handler() binds to the calling thread's Looper, so call this
     * from a thread that has one, such as the main thread.
     */
    public void animate(final Animation animation, final View viewToAnimate, boolean toggleClickable){
        viewToAnimate.startAnimation(animation);
        if(toggleClickable) {
            viewToAnimate.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewToAnimate.setVisibility(viewToAnimate.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    viewToAnimate.setClickable(true);
                }
            }, animation.getDuration());
        }
    }

    public void animate(int type, final View viewToAnimate, int duration, float firstProp, float secondProp, boolean reverse, boolean needHideAfter){
        switch(type){
            // reverse swaps the fade endpoints: with firstProp 0 and secondProp 1, reverse false
            // fades from 1 to 0 and reverse true fades from 0 to 1.
            case ALPHA:
                // This animation is attached to viewToAnimate and fades it over the given duration.
                AlphaAnimation bAnim = new AlphaAnimation(reverse ? firstProp : secondProp, reverse ? secondProp : firstProp);
                bAnim.setDuration(duration);
                viewToAnimate.startAnimation(bAnim);
                break;
            case ROTATION:
                // Property animations use a single target value, secondProp normally or firstProp
                // when reversed, and animate to it from the view's current value.
                viewToAnimate.animate().rotation(reverse ? firstProp : secondProp).setDuration(duration).start();
                break;
            case TRANSLATIONX:
                viewToAnimate.animate().translationX(reverse ? firstProp : secondProp).setDuration(duration).start();
                break;
            case TRANSLATIONY:
                viewToAnimate.animate().translationY(reverse ? firstProp : secondProp).setDuration(duration).start();
                break;
        }
        // The flip runs after duration milliseconds for every type, even an unmatched one, using
        // the same GONE/VISIBLE toggle as the first overload.
        if(needHideAfter) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewToAnimate.setVisibility(viewToAnimate.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            }, duration);
        }
    }
}
