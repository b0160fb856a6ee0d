/*
 * A search bar that, on each button tap, animates its root view's width out to the full screen
 * width or back to 64 dp. Every tap flips expanded at once and runs the slide delegate. It then
 * starts a Handler loop that widens or narrows the root every 10 ms by a step that grows 2.25
 * times on each tick. While the loop runs, the button's listener is a no-op, and the original
 * listener goes back on the button when the width reaches its end value.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.transactions.Delegate;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class SearchView extends BaseView {
    private EditText searchEditText;
    private View searchButton;
    private boolean expanded = false;
    private View searchRoot;
    private MaterialIconView searchIcon;
    private Delegate slideListener;

    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void addTextWatcher(TextWatcher watcher) {
        searchEditText.addTextChangedListener(watcher);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.search_view, this);
        searchEditText = findViewById(R.id.search_edit_text);
        searchButton = findViewById(R.id.search_button);
        searchRoot = findViewById(R.id.search_root);
        searchIcon = findViewById(R.id.search_icon);

        // Screen metrics are read once here, and both the expand target and the 64 dp collapse
        // width come from them.
        final DisplayMetrics metrics = new DisplayMetrics();
        mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mAct.updateBGToAppColor(searchButton);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                final Handler handler = new Handler();
                // Ignore taps until the slide animation has finished
                searchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // slideListener is called on every tap with no null check, so setSlideListener
                // must be called before the button is first tapped.
                slideListener.execute();
                if (expanded) {
                    searchEditText.setEnabled(true);
                    searchIcon.setIcon(MaterialDrawableBuilder.IconValue.ARROW_COLLAPSE_RIGHT);
                    mAct.updateBGToAppColor(searchIcon);
                    // Keeps this outer listener so the animation's last tick can put it back on
                    // the button.
                    final OnClickListener current = this;
                    handler.postDelayed(new Runnable() {

                        int step = 1;

                        @Override
                        public void run() {
                            SearchView.this.invalidate();
                            ViewGroup.LayoutParams layoutParams = searchRoot.getLayoutParams();
                            // Example on a 1080 px screen starting at 168 px: the width goes 169,
                            // 171, 175, 184, 204, 249, 350, 577. At that point 577 is not below
                            // 1080 minus the next step of 510, so the width snaps to 1080.
                            if (layoutParams.width < metrics.widthPixels - step) {
                                layoutParams.width += step;
                                searchRoot.setLayoutParams(layoutParams);
                                step = (int) (step * 2.25);
                                handler.postDelayed(this, 10);
                            } else {
                                layoutParams.width = metrics.widthPixels;
                                searchButton.setOnClickListener(current);
                                searchRoot.setLayoutParams(layoutParams);
                            }
                        }
                    }, 10);
                } else {
                    final OnClickListener current = this;
                    searchEditText.setEnabled(false);
                    handler.postDelayed(new Runnable() {

                        int step = 1;

                        @Override
                        public void run() {
                            SearchView.this.invalidate();
                            ViewGroup.LayoutParams layoutParams = searchRoot.getLayoutParams();
                            // The last step can take the width below 64 dp for one tick. For
                            // example, 671 minus 510 gives 161 at density 2.625, and the next tick
                            // fails this test and snaps the width to 168.
                            if (layoutParams.width > 64 * metrics.density) {
                                layoutParams.width -= step;
                                searchRoot.setLayoutParams(layoutParams);
                                step = (int) (step * 2.25);
                                handler.postDelayed(this, 10);
                            } else {
                                layoutParams.width = (int) (64 * metrics.density);
                                searchButton.setOnClickListener(current);
                                searchRoot.setLayoutParams(layoutParams);
                                // The magnifier icon comes back only once the collapse has
                                // finished, while the expand sets its arrow icon at the start.
                                searchIcon.setIcon(MaterialDrawableBuilder.IconValue.MAGNIFY);
                            }
                        }
                    }, 10);
                }
            }
        });
    }

    public void setSlideListener(Delegate slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Reports the target state, which changes at the tap and not when the animation ends.
     */
    public boolean isExpanded() {
        return expanded;
    }
}
