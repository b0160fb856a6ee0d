/*
 * A banner view that shows recent push messages as one scrolling line of text, or a fixed label
 * when there are none. When it is attached to a window, it reads a test flag from preferences and
 * gives getData and then update to the network coordinator. getData loads the channel list from
 * the cache or the server and downloads the push history. It keeps pushes from registered channels
 * in the parallel dates and pushes lists, then calls getPushes, which builds result and sets
 * active. update reads active and result to choose which TextView is shown and how it is coloured.
 */
package com.norvario.core.features.push_2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerTape extends BaseView {

    private String inactiveText = "Push History";
    private String inactiveTextHex = "#FFFFFF";
    private String inactiveBGHex = "#000000";

    private String activeTextHex = "#FFFFFF";
    private String activeBGHex = "#e74c3c";

    private String tickerImageUrl = "";
    private String tickerImageAlpha = "";

    /**
     * Limit on how many entries getPushes walks; a negative value removes the limit.
     */
    private int maxShown = 100000;
    /**
     * Look-back window in hours; it is both the limit sent in the history URL and the age cutoff
     * in getPushes. The constructors without an interval argument keep 720 hours.
     */
    private double fromPastHours = 720;

    /**
     * Epoch seconds of each kept push, aligned by index with pushes; getPushes multiplies them by
     * 1000 to compare with the current time in milliseconds.
     */
    private ArrayList<Long> dates = new ArrayList<>();
    private ArrayList<String> pushes = new ArrayList<>();

    /**
     * In update, active chooses between the scrolling ticker and the default label; result holds
     * the text built by getPushes.
     */
    private boolean active = false;
    private String result = "";

    /**
     * Read from preferences on attach; any value other than 0 selects the history URL that carries
     * a test parameter.
     */
    private int testTicker = 0;
    /**
     * Set in every constructor after super returns, so any inflate() call made while the base
     * constructor runs finds it false and does nothing.
     */
    boolean inflate = false;

    public TickerTape(Context context) {
        super(context);
        inflate = true;
    }

    public TickerTape(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate = true;
    }

    public TickerTape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate = true;
    }

    public TickerTape(Context c,
                      String inactiveText,
                      String activeTextHex,
                      String activeBGHex,
                      String inactiveTextHex,
                      String inactiveBGHex,
                      String tickerImageUrl,
                      String tickerImageAlpha,
                      int tickerTapeInterval) {
        super(c);
        inflate = true;

        // The fields are assigned before inflate() is called below, because inflate and update
        // read them.
        this.inactiveText = inactiveText;
        this.activeTextHex = activeTextHex;
        this.activeBGHex = activeBGHex;
        this.inactiveTextHex = inactiveTextHex;
        this.inactiveBGHex = inactiveBGHex;

        this.tickerImageUrl = tickerImageUrl;
        this.tickerImageAlpha = tickerImageAlpha;

        // An interval of 0 falls back to 24 hours; an interval of 6 keeps pushes from the last six
        // hours.
        if (tickerTapeInterval != 0) {
            this.fromPastHours = tickerTapeInterval;
        } else {
            this.fromPastHours = 24;
        }
        // Update the view
        this.inflate();
    }

    /**
     * Changes only the window used by the next getData and getPushes; nothing is redrawn until the
     * view is attached or resumed again.
     */
    public void UpdateHours(int hours) {
        this.fromPastHours = hours;
    }


    /**
     * Builds the ticker text from dates and pushes and sets active according to whether any text
     * resulted. A one-entry list is tripled and a two-entry list is doubled, so one push appears
     * three times on the tape and two pushes appear four times.
     */
    private String getPushes() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("EEE, d MMM yy HH:mm:ss Z", Locale.ENGLISH);
        dateFormat.setTimeZone(timeZone);
        GregorianCalendar gcal = new GregorianCalendar(timeZone);
        gcal = new GregorianCalendar(timeZone);
        result = "";
        if (!dates.isEmpty()) {

            active = true;

            boolean yes = true;

            // One push at index 0 becomes three copies; the size is then 3, so the next check does
            // not double it again.
            if (dates.size() == 1) {

                ArrayList<Long> long_1 = new ArrayList<>();
                long_1.addAll(dates);
                dates.addAll(long_1);
                dates.addAll(long_1);

                ArrayList<String> long_2 = new ArrayList<>();
                long_2.addAll(pushes);
                pushes.addAll(long_2);
                pushes.addAll(long_2);
            }
            if (dates.size() == 2) {

                // Two entries become four.
                dates.addAll(dates);
                pushes.addAll(pushes);

            }

            // The loop runs while entries remain, no exception has cleared yes, and either i is
            // below maxShown or maxShown is negative.
            for (int i = 0; i < dates.size()
                    && ((yes && i < maxShown) || (yes && maxShown < 0)); i++) {
                try {

                    // Epoch seconds become milliseconds; s is one hour in milliseconds
                    // (3,600,000), so with a 24-hour window a push older than 86,400,000 ms is
                    // skipped.
                    long x = (long) dates.get(i) * 1000;
                    double s = (double) 60 * 60 * 1000;

                    // Entries whose push text is null are skipped as well.
                    if (System.currentTimeMillis() - x < fromPastHours * s && pushes.get(i) != null) {
                        String ago = mAct.getTimeDifference(dates.get(i));
                        // Only index 0 opens the text with a leading separator, so if that entry
                        // is filtered out the text begins directly with the next push. Two kept
                        // pushes give " | A - x ago | B - y ago | ", and an age ending in now gets
                        // no "ago".
                        if (i == 0) {
                            result = " | " + pushes.get(i)
                                    + " - " + ago
                                    + (!ago.endsWith("now") ? " ago " : " ") + "| ";
                        } else {
                            result += pushes.get(i)
                                    + " - " + ago
                                    + (!ago.endsWith("now") ? " ago " : " ") + "| ";
                        }
                    }
                } catch (Exception e) {
                    // Any failure stops the loop but keeps the text built so far.
                    e.printStackTrace();
                    yes = false;
                }
            }
            // active is true only when at least one entry passed the age and null checks.
            active = !result.isEmpty();
        } else {
            active = false;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming repeats the attach work, so the history is fetched again.
        onAttachedToWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        testTicker = mAct.getPreferences().getInt("testTicker", 0);

        // getData is passed as the first delegate and update as the second; update reads the
        // fields that getData fills.
        mAct.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                getData();
            }
        }, new Delegate() {
            @Override
            public void execute() {
                update();
            }
        });
    }

    private void getData() {

        // The pair holds the hash in first and the time in second; both are added to every request
        // URL.
        Pair authCredentials = APICoordinator.getInstance().getHashAndTime();
        long unix = (long) authCredentials.second;
        String hash = (String) authCredentials.first;

        ArrayList<PushChannelItem> channels = new ArrayList<>();

        try {
            // Cached channels are used first. The list is fetched from the server only when the
            // cache load returns null. If the fetch also fails, channels is left empty and every
            // push is dropped.
            channels = (ArrayList<PushChannelItem>) mAct.transactionCoordinator.load("push", "channels");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (channels == null) {
            String channelUrl = "https://api.pushvendor.example/apps/push/2/channels/list" + "?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + unix;
            ChannelListParser screensParser = new ChannelListParser(channelUrl);
            try {
                channels = screensParser.parse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (channels == null) {
                channels = new ArrayList<>();
            }
        }


        // Both URLs ask for fromPastHours truncated to an int as the limit; the one chosen when
        // testTicker is nonzero also carries the test flag.
        String url = "https://api.pushvendor.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID() + "?limit=" + (int) fromPastHours + "&test=" + testTicker + "&appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + unix;
        String normalUrl = "https://api.pushvendor.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID() + "?limit=" + (int) fromPastHours + "&appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hash + "&time=" + unix;

        InputStream inputStream2 = getInputStream(testTicker == 0 ? normalUrl : url);

        String total = "";
        if (inputStream2 != null) {
            try {
                Writer writer = new StringWriter();

                // The body is copied in 1024-character chunks decoded as UTF-8, and the stream is
                // closed even when reading fails.
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(
                            new InputStreamReader(inputStream2, "UTF-8"), 1024);
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    inputStream2.close();
                }
                total = writer.toString();
            } catch (Exception e) {
                Log.e("StringBuilding & Buffer", "Error Converting Result " + e.toString());
            }
        }

        // The old entries are cleared before parsing, so a failed download or parse leaves both
        // lists empty.
        dates.clear();
        pushes.clear();

        try {

            // An empty or non-JSON body throws here, so the loop is skipped.
            JSONObject jsonObject = new JSONObject(total);
            try {
                JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String key = item.getString("channel");

                    // Only keep pushes from channels the user is registered to
                    boolean allowedToSee = false;

                    for (PushChannelItem channelItem : channels) {
                        if (channelItem.isRegistered() && channelItem.getChannelKey().equalsIgnoreCase(key)) {
                            allowedToSee = true;
                            break;
                        }
                    }

                    if (allowedToSee) {
                        // The text and its epoch are added together so that each index pairs them;
                        // a missing field throws, which ends the loop and keeps the items already
                        // added.
                        pushes.add(item.getString("push"));
                        dates.add(item.getLong("epoch"));
                    }
                }


            } catch (JSONException e) {
                OCVLog.e("OCV - Ticker Tape", "Error: " + e.toString());
            }


        } catch (JSONException e) {
            Log.e("OCV - Ticker Tape", "Error: " + e.toString());
        }

        // getPushes runs only when something was kept; otherwise active and result keep their
        // values from the previous run.
        if (this.pushes.size() > 0) {
            getPushes();
        }
    }


    /**
     * Follows at most one redirect, taken from the Location header; any exception returns null,
     * which getData treats as an empty body.
     */
    private InputStream getInputStream(String url1) {
        try {
            URL url = new URL(url1);
            URLConnection con = url.openConnection();
            String redirectUrl = con.getHeaderField("Location");
            if (redirectUrl != null) {
                con = (new URL(redirectUrl)).openConnection();
            }
            return con.getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void inflate() {
        if (inflate) {

            // The layout is inflated into this view; the background image and its alpha are
            // applied only when their strings are non-empty.
            inflate(mAct, R.layout.push2_ticker_tape, this);

            if (!mAct.isNullOrEmpty(tickerImageUrl)) {
                ImageView image = ((ImageView) findViewById(R.id.tickerBG));
                Glide
                        .with(mAct)
                        .load(tickerImageUrl)
                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                        .into(image);

                if (!mAct.isNullOrEmpty(tickerImageAlpha)) {
                    // An alpha string that is not a number throws NumberFormatException here.
                    image.setAlpha(Float.valueOf(tickerImageAlpha));
                }
            }
            update();
        }
    }

    public void update() {
        // active picks the ticker TextView or ticker_default; either one opens the push feed in
        // the blog fragment when tapped.
        TextView t = ((TextView) findViewById(active ? R.id.ticker : R.id.ticker_default));
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mAct.fragmentCoordinator.newFragment(
                        PaginatedBlogFragment.newInstance(mAct,
                                new OCVArgs(new SerialPair("title", "Alert History"),
                                        new SerialPair("feed", "push"))));
            }
        });

        RelativeLayout box = (RelativeLayout) findViewById(R.id.ticker_root);

        if (active) {
            // A TextView marquee scrolls only while the view is selected.
            t.setSelected(true);
            t.setText(result);

            // Colour strings go through Color.parseColor, which throws IllegalArgumentException
            // for text it cannot parse; empty strings are skipped.
            if (!mAct.isNullOrEmpty(activeTextHex)) {
                t.setTextColor(Color.parseColor(activeTextHex));
            }

            if (!mAct.isNullOrEmpty(activeBGHex)) {
                ((View) findViewById(R.id.ticker_root)).setBackgroundColor(Color.parseColor(activeBGHex));
            }

            ((View) findViewById(R.id.ticker_default)).setVisibility(GONE);
            t.setVisibility(VISIBLE);

        } else {
            // The inactive state shows the fixed label and hides the scrolling ticker.
            t.setText(inactiveText);

            if (!mAct.isNullOrEmpty(inactiveTextHex)) {
                t.setTextColor(Color.parseColor(inactiveTextHex));
            }

            if (!mAct.isNullOrEmpty(inactiveBGHex)) {
                ((View) findViewById(R.id.ticker_root)).setBackgroundColor(Color.parseColor(inactiveBGHex));
            }

            ((View) findViewById(R.id.ticker_default)).setVisibility(VISIBLE);
            ((View) findViewById(R.id.ticker)).setVisibility(GONE);

        }
    }
}
