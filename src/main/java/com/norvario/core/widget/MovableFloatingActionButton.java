package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Simple floating action button that allows the developer to move the button
 * up and down on the screen. It can not leave its parent during movement.
 * Only stops when you stop touching the screen.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    // constant for how far a user can drag before the touch counts as a move
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this

    // internal values for recording and saving the drag constants
    private float downRawY;
    /**
     * The offset from the finger to the view's top, recorded on the down event. Adding it to each
     * move's rawY keeps the grab point fixed under the finger.
     */
    private float dY;

    // private setup methods to create the view
    private void init() {
        this.setOnTouchListener(this);
    }

    /**
     * Movable floating action button that allows the developer to move the fab
     * up and down on the screen. Should be only used where needed to
     * alleviate content.
     *
     * @param context of the calling class
     * @param attrs   of the calling class
     * @param defStyle of the calling class
     */
    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Movable floating action button that allows the developer to move the fab
     * up and down on the screen. Should be only used where needed to
     * alleviate content.
     *
     * @param context of the calling class
     * @param attrs   of the calling class
     */
    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Movable floating action button that allows the developer to move the fab
     * up and down on the screen. Should be only used where needed to
     * alleviate content.
     *
     * @param context of the calling class
     */
    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    // this method is used for the movement responses based on a users
    // interaction with the fab, just give it a view and motion event
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // userDown is used on the initial touch of the view
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                // For example, with the view at y=300 and the finger at rawY=500, dY is -200. A
                // move to rawY=560 then puts the view at 360.
                dY = view.getY() - downRawY;
                return true;

            // userMove is performed whenever the user is dragging
            // their finger across the view
            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newY = event.getRawY() + dY;
                // Top clamp to the parent.
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the screen
                // If the view is taller than the parent, the bottom bound goes negative and wins
                // over the top clamp.
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the screen
                // A zero duration makes the move instant while still going through the animator.
                view.animate().y(newY).setDuration(0).start();
                return true;
            case MotionEvent.ACTION_UP:
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                // Only vertical distance is measured, because the button moves only vertically.
                // upRawX is unused.
                float upDXY = (float) Math.abs(upRawY - downRawY);
                // A travel under 10 px counts as a tap.
                if (upDXY < CLICK_DRAG_TOLERANCE) { // If the tap was intentional, perform the click action.
                    return performClick();
                } else { // If the tap was unintentional, don't perform any action.
                    return true;
                }
            default:
                // Other actions, such as cancel, go to the normal touch handling.
                return super.onTouchEvent(event);
        }
    }
}
