/*
 * An auto-advancing carousel built on a ViewFlipper that shows image URLs or blog posts. Images
 * come either from a list passed to the constructor or from a feed downloaded by SliderController;
 * blog posts come from a feed read by BlogParser. Each non-empty feed result is cached in
 * transactionCoordinator under a kind key plus the feed. bind() rebuilds the flipper's pages from
 * items and blogItems, and starts flipping only when one of them holds more than one entry.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SliderFeed;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.parsers.SliderController;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Vector;

public class Slider extends BaseView {
    private Vector<String> items = null;
    private Vector<OCVItem> blogItems;
    private ViewFlipper slider;
    private boolean isBlog = false;
    private String feed;
    /**
     * Time between pages, in milliseconds.
     */
    private int delay = 5000;
    /**
     * Applied to every page image, both the plain ones and the blog ones.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;


    public Slider(Context context) {
        super(context);
        initView();
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Slider,
                0, 0
        );

        try {
            // XML supplies only the feed, so delay and scale type keep their defaults here.
            feed = a.getString(R.styleable.Slider_sliderFeed);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + Slider.class);
        }

        initView();
    }

    public Slider(Context context, String feed, String delay) {
        super(context);
        this.feed = feed;
        try {
            // delay is given in seconds and may be fractional, so "2.5" becomes 2500 ms. Null or
            // unparsable text falls back to 5000.
            this.delay = (int)(1000 * Float.valueOf(delay));
        } catch (Exception e) {
            this.delay = 5000;
        }
        initView();
    }

    public Slider(Context context, ArrayList<String> items, ImageView.ScaleType type, int delay) {
        super(context);
        // With no feed set, initView binds these URLs straight away instead of downloading
        // anything.
        this.items = new Vector<String>(items);
        this.scaleType = type;
        this.delay = delay;
        initView();
    }

    public Slider(CoordinatorActivity act, String feed) {
        super(act);
        this.feed = feed;
        initView();
    }

    public Slider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Slider,
                0, 0
        );

        try {
            feed = a.getString(R.styleable.Slider_sliderFeed);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + Slider.class);
        }

        initView();
    }

    public Slider(Context context, String feed, boolean blog) {
        super(context);
        this.feed = feed;
        this.isBlog = blog;
        initView();
    }


    @Override
    protected void initView() {
        super.initView();

        slider = (ViewFlipper) findViewById(R.id.slider_flipper);

        if(isBlog) {
            // Blog sliders get a fixed height of 160 dp and match the parent's width (-1).
            setLayoutParams(new LinearLayout.LayoutParams(-1, mAct.getDP(160)));
        }

        // Nothing is fetched for a null or empty feed.
        if(!mAct.isNullOrEmpty(feed)) {
            if(isBlog) {
                BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> data) {
                        // An empty result calls this callback's own error(), which does nothing,
                        // so the slider keeps whatever it was showing.
                        if(data != null && data.size() > 0) {
                            mAct.transactionCoordinator.cache("blogSlider", feed, data);
                            blogItems = data;
                            bind();
                        } else {
                            error("No content");
                        }
                    }

                    @Override
                    public void error(String error) {

                    }
                }, feed);
            } else {
                new SliderController(mAct).download(feed, new ReturnDelegate<SliderFeed>() {
                    @Override
                    public void receive(SliderFeed data) {
                        if(data != null && data.getData() != null && data.getData().size() > 0) {
                            mAct.transactionCoordinator.cache("slider", feed, data);
                            items = new Vector<>(data.getData());
                            bind();
                        } else {
                            // Sending an empty download to error() means an empty feed also falls
                            // back to the cached copy.
                            error("No content");
                        }
                    }

                    @Override
                    public void error(String error) {
                        // Fall back to the cached slider, if any
                        try {
                            // If nothing usable is cached under this feed, the load or the cast
                            // fails and is only logged, and the flipper stays as it was.
                            items = new Vector<>(((SliderFeed) mAct.transactionCoordinator.load("slider", feed)).getData());
                            bind();
                        } catch(Exception e) {
                            OCVLog.d("OCV - Caching Error", "No cached slider");
                        }
                    }
                });
            }
        }

        // Pre-loaded items are bound here only when there is no feed; with a feed, the download
        // callbacks call bind().
        if(items != null && mAct.isNullOrEmpty(feed)) {
            bind();
        }
    }

    public void bind() {
        // Clearing first lets bind() run again without duplicating pages.
        slider.removeAllViews();
        if(items != null)
        for(String x : items) {
            // Each URL gets a plain ImageView page that uses scaleType and is loaded by Glide.
            ImageView img = new ImageView(mAct);
            img.setScaleType(scaleType);
            slider.addView(img);

            Glide.with(mAct).load(x).into(img);
        }
        // Blog pages come after any image pages in the same flipper, and each has its own previous
        // and next arrows, a title and a tappable image.
        if(blogItems != null)
        for(final OCVItem item : blogItems) {
            final View itemLayout = LayoutInflater.from(mAct).inflate(R.layout.blog_slider, null, false);
            slider.addView(itemLayout);
            final ImageView imageView = (ImageView) itemLayout.findViewById(R.id.blog_slider_image);
            imageView.setScaleType(scaleType);

            TextView title = (TextView) itemLayout.findViewById(R.id.slider_title);
            View sliderLeft = itemLayout.findViewById(R.id.slider_left);
            View sliderRight = itemLayout.findViewById(R.id.slider_right);

            // The arrows move the flipper directly and do not stop or restart the automatic
            // flipping.
            sliderLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    slider.showPrevious();
                }
            });

            sliderRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    slider.showNext();
                }
            });

            title.setText(item.getTitle());

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the post as a PageFragment, passing it the title and the whole item.
                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", item.getTitle()), new SerialPair("item", item))));
                    OCVDialog.dismiss();
                }
            });

            // Only the first image URL is shown; a post with a null or empty URL list gets the
            // no-image placeholder.
            if(item.getImageUrls() == null || item.getImageUrls().size() <= 0) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_image_available));
            } else {
                Glide.with(mAct).load(item.getImageUrls().get(0)).into(imageView);
            }

        }

        // Each list is judged on its own, so one image plus one blog post makes two pages but
        // still stops flipping.
        if((blogItems == null || blogItems.size() <= 1) && (items == null || items.size() <= 1)) {
            slider.stopFlipping();
        } else {
            // Fade animations and auto-start are set only when there is something to rotate, and
            // the page interval comes from delay.
            slider.setInAnimation(mAct.animationCoordinator.getAnimation(R.anim.fade_in));
            slider.setOutAnimation(mAct.animationCoordinator.getAnimation(R.anim.fade_out));
            slider.startFlipping();
            slider.setAutoStart(true);
            slider.setFlipInterval(delay);
        }
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.slider_layout, this);
    }
}
