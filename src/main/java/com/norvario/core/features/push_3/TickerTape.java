/*
 * Shows a single-line scrolling bar that summarises active push messages, using one colour scheme
 * when active pushes exist and another when none do. Tapping the bar opens PushHistoryFragment.
 * update refreshes the history through Push3Handler in three async steps: it filters active items,
 * removes duplicate ids, and caches the result or falls back to the cache; it then sorts newest
 * first, builds the text, and calls updateActive. update runs from inflate, on every attach to a
 * window, and on each push received through the registered callback.
 */
package com.norvario.core.features.push_3;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.PushModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A view representation of a collection of {@link PushModel}s that are represented as moving text.
 */
public class TickerTape extends BaseView {


    TextView message;
    /**
     * Guards inflate(): set to true in the constructor only after the colour fields are assigned,
     * so the body never runs with null colour strings.
     */
    boolean inflate = false;
    String defaultMessage = "Push History";
    /**
     * Holds only the freshly fetched active items, and its size is the count shown on the bar;
     * pushModels can instead come from the cache, so the two lists can differ in length.
     */
    ArrayList<PushHistoryGetDataPushHistoryItem> pushHistory = new ArrayList<>();
    ArrayList<PushModel> pushModels = new ArrayList<>();
    /**
     * Ids already accepted during the current refresh, used to skip duplicates.
     */
    ArrayList<String> pushIDs = new ArrayList<>();
    private String activeTextHex,activeBGHex,inactiveTextHex,inactiveBGHex;

    /**
     * Registered with Push3Handler under "TickerTape" inside inflate, so every received push
     * reruns update.
     */
    public Delegate onPushReceived = new Delegate() {
        @Override
        public void execute() {
           update();
        }
    };

    /**
     * Default TickerTape constructor
     *
     * @param context    the Activity context
     * @param defaultMsg the default message to display when there are no active pushes.
     * @param activeText active text color hex code
     * @param activeBG active bar background color hex code
     * @param inactiveText inactive text color hex code
     * @param inactiveBG inactive bar background color hex code
     */

    public TickerTape(Context context, String defaultMsg, String activeText,String activeBG, String inactiveText, String inactiveBG) {
        super(context);

        // The colour strings are later passed to Color.parseColor, which throws
        // IllegalArgumentException for values it cannot parse, so each must be a valid colour such
        // as "#FF0000".
        defaultMessage = defaultMsg;
         activeTextHex=activeText;
        activeBGHex=activeBG;
        inactiveTextHex=inactiveText;
        inactiveBGHex=inactiveBG;
        inflate = true;
        inflate();

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    @Override
    protected void inflate() {
        if (inflate) {
            Push3Handler.addPushCallback(onPushReceived, "TickerTape");
            inflate(mAct, R.layout.push3_ticker_tape, this);



            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, new OCVArgs("title", "Push History")));
                }
            });

            findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(inactiveBGHex));
            findViewById(R.id.ticker_div).setBackgroundColor(Color.parseColor(activeTextHex));


            message = (TextView) findViewById(R.id.ticker_message);
            // A marquee TextView only scrolls while it is selected; a repeat limit of -1 keeps it
            // scrolling without end.
            message.setSelected(true);
            message.setClickable(false);
            message.setTextColor(Color.parseColor(inactiveTextHex));

            message.setText(defaultMessage);
            message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            message.setFocusable(true);
            message.setFocusableInTouchMode(true);
            message.setFreezesText(false);
            message.setMarqueeRepeatLimit(-1);
            message.setHorizontallyScrolling(true);
            message.setSingleLine(true);
            // updateActive applies the inactive look straight away while the lists are still
            // empty, and update's final delegate calls it again once data has arrived.
            update();
            updateActive();

        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

       update();

    }



    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Applies the active or inactive colors to the ticker tape depending on whether there are active pushes.
     */
    public void updateActive() {
        // Active state depends on pushHistory, not pushModels; for example, three fresh active
        // items show the count "3", while models taken only from the cache keep the inactive
        // colours.
        if (pushHistory.size()>0) {
            TextView count = (TextView)findViewById(R.id.active_push_count);
            count.setText(""+pushHistory.size());
            count.setTextColor(Color.parseColor(activeTextHex));
            message.setTextColor(Color.parseColor(activeTextHex));

            findViewById(R.id.ticker_div).setVisibility(VISIBLE);
            ((ImageView)findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(activeTextHex));
             findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(activeBGHex));
            findViewById(R.id.active_push_layout).setVisibility(VISIBLE);

        } else {
               message.setTextColor(Color.parseColor(inactiveTextHex));
            findViewById(R.id.ticker_div).setVisibility(GONE);
            ((ImageView)findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(inactiveTextHex));
            findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(inactiveBGHex));

            findViewById(R.id.active_push_layout).setVisibility(GONE);

            // The default message replaces the text only when there are no models at all, so text
            // built from cached models stays visible.
            if (pushModels.isEmpty())
                updateMessage(defaultMessage);
        }
    }

    /**
     * Updates the ticker tape message.
     *
     * @param msg the new ticker tape message
     */
    public void updateMessage(String msg) {
        message.setText(msg);
    }


    public void update(){
        NetworkCoordinator.getInstance().runAsync(new Delegate() {
            @Override
            public void execute() {
                Push3Handler.initClient(mAct);
            }
        }, new Delegate() {
            @Override
            public void execute() {
                // Each refresh starts from empty lists, so models from the last refresh or cache
                // do not mix with new ones.
                pushHistory.clear();
                pushModels = new ArrayList<PushModel>();
                pushIDs.clear();

                try {
                    // Keeps items whose getActive() equals 1, and only the first item for each id.
                    // An exception stops the loop but is caught, leaving the lists as far as they
                    // were filled.
                    for (PushHistoryGetDataPushHistoryItem item : Push3Handler.getPushHistory()) {
                        if (item.getActive().equals(1)) {
                            if (!pushIDs.contains(item.getId())){
                                pushIDs.add(item.getId());
                                pushHistory.add(item);
                                pushModels.add(new PushModel(item));
                                OCVLog.i("OCV - Ticker Tape", "Active: " + item.getChannelName());
                            }

                        }
                    }
                    // Only a non-empty result is cached, so a refresh with no active pushes keeps
                    // the previous cache for the fallback below.
                    if (pushModels.size() != 0)
                        mAct.transactionCoordinator.cache("ticker", "history", pushModels);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (pushModels.size() == 0) {
                        ArrayList<PushModel> model = (ArrayList<PushModel>) mAct.transactionCoordinator.load("ticker", "history");
                        // A missing cache entry comes back as null and is replaced with an empty
                        // list, so the final step can iterate safely.
                        pushModels = model;
                        if (pushModels == null)
                            pushModels = new ArrayList<PushModel>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Delegate() {
            @Override
            public void execute() {
                try {
                    // Orders the models by date, newest first; for dates 1000 and 2000 the newer
                    // one sorts ahead.
                    Collections.sort(pushModels, new Comparator<PushModel>() {
                        @Override
                        public int compare(PushModel o1, PushModel o2) {
                            return (int) (o2.date - o1.date);
                        }


                    });
                    StringBuilder builder = new StringBuilder();
                    for (PushModel i : pushModels) {
                        // The date is treated as seconds and multiplied by 1000 for DateFormat.
                        // Each entry reads: title, long date, "~", time difference, then " -- "
                        // when the difference ends with "now", otherwise " ago -- ".
                        builder.append(i.getTitle()).append(" ")
                                .append(DateFormat.getDateInstance(DateFormat.LONG).format(i.date * 1000L)).append(" ~")
                                .append(mAct.getTimeDifference(i.date))
                                .append(mAct.getTimeDifference(i.date).endsWith("now") ? " -- " : " ago -- ");
                    }
                    // Calls setText only when the built text differs from what is already shown.
                    if (!builder.toString().equals(message.getText().toString())) {
                        updateMessage(builder.toString());
                    }
                    updateActive();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


}
