/*
 * Shows current weather in a view, using either the device's location or the app's configured
 * coordinates. inflate picks the layout, asks for location permission, registers the widget for
 * location updates, takes a first fix if one exists and then calls refreshData. refreshData runs a
 * background thread, held in a static field shared by every instance, that builds a request URL
 * and passes it to WeatherParser. The parser's delegate stores the first returned item, and
 * bindData then fills the views on the UI thread. onLocationChanged refreshes again when the
 * position moves or the local-weather choice changes, and saved state carries the last item so
 * that a restore can bind it again.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.WeatherParser;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.text.DecimalFormat;
import java.util.Vector;

public class WeatherWidget extends BaseView implements LocationUpdateDelegate {
    private WeatherItem data;
    /**
     * Static, so it is shared by every widget; inflate writes the result of the permission request
     * here and checkIfUsingLocalWeather reads it.
     */
    static boolean hasPermission;

    /**
     * Stops refreshData from starting a second fetch; the worker thread sets it, and both the
     * parser's receive callback and bindData clear it.
     */
    private boolean loading = false;
    private boolean error = false;
    private boolean loaded = false;
    /**
     * Selects the micro layout; the micro layout never shows the loading overlay, the icon, the
     * high/low text or the location text.
     */
    private boolean isMicro = false;
    private boolean widgetToWhere = false;
    private boolean useNavBar = false;
    private boolean isUsingLocal = false;

    /**
     * Static, so one worker thread exists across all widgets; each refresh interrupts the previous
     * thread if it is still alive.
     */
    static Thread thread;

    /**
     * A value of 0 means no local fix yet; checkIfUsingLocalWeather rejects local weather when
     * either coordinate is 0.
     */
    private double lat = 0;
    private double lon = 0;

    private String bgHex;
    private String textHex;
    /**
     * Limits refreshes caused by movement to one every 10 seconds, with the clock starting when
     * the widget is constructed.
     */
    long lastCheck = System.currentTimeMillis();

    public WeatherWidget(Context context) {
        super(context);
    }

    /**
     * Only textColor is applied, to the progress bar background; Color.parseColor throws on a
     * malformed string, which is caught and logged.
     */
    public WeatherWidget(Context context, String textColor, String bgColor) {
        super(context);
        if(!mAct.isNullOrEmpty(textColor)) {
            try {
                findViewById(R.id.weather_progress_bar).setBackgroundColor(Color.parseColor(textColor));
            }
            catch(Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather BG Hex");
            }
        }
        if(!mAct.isNullOrEmpty(bgColor)) {

        }
    }



    public WeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeatherWidget(Context context, String width, String bgColor, String textColor, boolean widgetToWhere) {
        super(context, false);
        this.bgHex = bgColor;
        this.textHex = textColor;
        this.widgetToWhere = widgetToWhere;
        initView();
        // View.setForeground exists only from API 23 (M), hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.forecastWidget).setForeground(getResources().getDrawable(R.drawable.ripple_bg));
        }
        if(!mAct.isNullOrEmpty(bgColor)) {
            try {
                findViewById(R.id.forecastWidget).setBackgroundColor(Color.parseColor(bgColor));
                findViewById(R.id.weather_progress_bar).setBackgroundColor(Color.parseColor(bgColor));
            }
            catch(Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather BG Hex");
            }
        }
        // Runs after initView so that the colour override reaches the inflated child views.
        if(!mAct.isNullOrEmpty(textColor)) {
            try {
                mAct.overrideTextAndImageColors(this, Color.parseColor(textColor));
            }
            catch(Exception e) {
                OCVLog.d("OCV - Type Mismatch", "Invalid Weather Text Hex");
            }
        }
    }

    public WeatherWidget(Context context, String bgColor, String textColor, boolean isMicro, boolean useNavBar) {
        super(context, false);
        this.textHex = textColor;
        // isMicro must be set before initView, because inflate reads it to choose micro_weather.
        this.isMicro = isMicro;
        initView();
        ImageView background = findViewById(R.id.background);
        background.setVisibility(VISIBLE);

        // Dark text is used only when the background is light and, if useNavBar is set, the nav
        // bar is also light; e.g. bgColor "#FFFFFF" with useNavBar false gives #121212 text and a
        // black tint at 15% alpha.
        if(isLightHex(bgColor) && (!useNavBar || mAct.isLightColor(mAct.getNavBarColor()))) {
            mAct.overrideTextAndImageColors(this, Color.parseColor("#121212"));
            background.setImageTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
            background.setAlpha(0.15f);
        }
        else {
            mAct.overrideTextAndImageColors(this, Color.parseColor("#FFFFFF"));
            background.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            background.setAlpha(0.15f);
        }
    }

    /**
     * A hex string that cannot be parsed counts as dark, which selects the white-text branch.
     */
    private boolean isLightHex(String hex) {
        try {
            return mAct.isLightColor(Color.parseColor(hex));
        }
        catch(Exception e) {
            OCVLog.d("OCV - Type Mismatch", "Invalid Weather BG Hex");
            return false;
        }
    }

    /**
     * True only when the view is shown and its global visible rectangle overlaps the full display
     * rectangle; Rect.intersect returns false when there is no overlap.
     */
    public boolean isVisible() {
        if(!this.isShown()) return false;

        Rect actualPosition = new Rect();
        this.getGlobalVisibleRect(actualPosition);
        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        Rect screenRect = new Rect(0, 0, screen.x, screen.y);

        return actualPosition.intersect(screenRect);
    }

    @Override
    protected void inflate() {
        inflate(mContext, isMicro ? R.layout.micro_weather : R.layout.weather_widget, this);
        // The result is stored statically and later gates local weather in
        // checkIfUsingLocalWeather.
        hasPermission = mAct.permissionCoordinator.requestLocationPermissions();

        // The delegate is registered before location is requested, so updates from the request
        // reach onLocationChanged.
        mAct.locationCoordinator.addLocationUpdateDelegate(this);
        mAct.locationCoordinator.askForLocation();
        mAct.locationCoordinator.getLocation();

        // getLatLon may be null when there is no fix yet; lat and lon then stay 0.
        if(mAct.locationCoordinator.getLatLon() != null) {
            lat = mAct.locationCoordinator.getLatLon().first;
            lon = mAct.locationCoordinator.getLatLon().second;
        }
        mAct.getPreferences().edit().putBoolean("has_weather", true).apply();

        // The default is cached only when nothing is stored, so an earlier saved choice survives.
        // Seeding it also keeps the Boolean cast in checkIfUsingLocalWeather from unboxing null.
        if(mAct.transactionCoordinator.load("weather_location", "isUsingLocal") == null) {
            mAct.transactionCoordinator.cache("weather_location", "isUsingLocal", isUsingLocal);
        }

        refreshData();
    }

    /**
     * Joins the coordinates, the units preference (default "auto"), the app ID and the hash and
     * time from apiCoordinator. For example, 40.5 and -74.2 give the path
     * "/forecast/40.5/-74.2?units=auto&appID=…".
     */
    protected String generateWeatherUrl(double lat, double lon) {
        final String COURSE_KEY = mAct.apiCoordinator.getAppID();
        Pair<String, Long> hashAndTime = mAct.apiCoordinator.getHashAndTime();
        long time = hashAndTime.second;
        String hash = hashAndTime.first;
        String urlAppend = "https://api.forecast-host.example/forecast/" + lat + "/" + lon + "?units=";
        SharedPreferences pref = mAct.getPreferences();
        urlAppend += pref.getString("units","auto");
        urlAppend += "&appID=" + COURSE_KEY + "&hash=" + hash + "&time=" + time;
        return urlAppend;
    }

    /**
     * In the micro layout the loading overlay is left untouched.
     */
    private void stopLoading() {
        RelativeLayout layout = findViewById(R.id.weather_widget_loading);
        if(!isMicro) layout.setVisibility(GONE);
    }

    private void startLoading() {
        RelativeLayout layout = findViewById(R.id.weather_widget_loading);
        if(!isMicro) layout.setVisibility(VISIBLE);
    }

    /**
     * Local weather needs all three: permission, both coordinates non-zero and the cached flag set
     * to true.
     */
    private boolean checkIfUsingLocalWeather() {
        boolean shouldWeSetLocal = (Boolean) mAct.transactionCoordinator.load("weather_location", "isUsingLocal");
        return hasPermission && lat != 0 && lon != 0 && shouldWeSetLocal;
    }

    public void refreshData() {
        if(loading)
            return;

        // Only one request runs at a time, so an older thread still running is interrupted before
        // it is replaced.
        if(thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the request at background priority so that it does not compete with the UI
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // The flag is checked again inside run, because another refresh may have set it
                // between the start call and run.
                if(!loading) {
                    loading = true;
                    // The coordinate source is decided when each fetch runs, not when the widget
                    // was built.
                    isUsingLocal = checkIfUsingLocalWeather();
                    String url = "";
                    if (isUsingLocal) {
                        url = generateWeatherUrl(lat, lon);
                    } else {
                        url = generateWeatherUrl(mAct.apiCoordinator.getLat(), mAct.apiCoordinator.getLon());
                    }

                    // A null or empty result clears loading but keeps the previous data. The error
                    // path logs the response and shows a toast to the user.
                    ReturnDelegate<Vector<WeatherItem>> parse = new ReturnDelegate<Vector<WeatherItem>>() {
                        @Override
                        public void receive(Vector<WeatherItem> weatherData) {
                            loading = false;
                            if(weatherData != null && weatherData.size() != 0) {
                                data = weatherData.get(0);
                                bindData();
                            }
                        }

                        @Override
                        public void error(String response) {
                            OCVLog.e("OCV - Critical Error", response);
                            mAct.displayToast("There was an error loading the weather. Try again later");
                        }
                    };
                    new WeatherParser(-2, null, null, parse, url);
                }
            }
        });
        thread.start();
        // Hands the thread to networkCoordinator, which tracks it along with the app's other
        // network threads.
        mAct.networkCoordinator.addThread(thread);
    }

    /**
     * All view changes are posted to the UI thread, because the parser callback may arrive on
     * another thread.
     */
    private void bindData() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data can still be null when a restore happens before any fetch has completed.
                if(data == null) return;
                stopLoading();
                loading = false;
                // The "#" pattern formats whole numbers with half-even rounding, e.g. 72.6 becomes
                // "73".
                DecimalFormat dec = new DecimalFormat("#");
                ImageView widget_icon = findViewById(R.id.weather_widget_icon);
                TextView location = findViewById(R.id.weather_widget_location);
                TextView hilo = findViewById(R.id.weather_widget_hilo);
                TextView weather_widget_tap = findViewById(R.id.weather_widget_tap);
                TextView currentTemp = findViewById(R.id.weather_widget_current_temp);

                if(widgetToWhere) {
                    weather_widget_tap.setText("Where Am I?");
                    View.OnClickListener mapClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAct.fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(mAct, new OCVArgs("title", "Where Am I?")));
                        }
                    };
                    weather_widget_tap.setOnClickListener(mapClick);
                    location.setOnClickListener(mapClick);
                }

                String current = (dec.format(data.getCurrentTemp()) + "°"); ;
                // The unit string "us" shows Fahrenheit and any other value shows Celsius, e.g.
                // 21.4 with "si" gives "21°C".
                current += data.getUnits().equals("us") ? "F" : "C";
                currentTemp.setText(current);

                if(!isMicro) {
                    Resources resources = mAct.getResources();
                    // getIdentifier returns 0 when no drawable has that name.
                    int resourceId = resources.getIdentifier(getIconDrawableName(data.getIcon()), "drawable", mAct.getPackageName());
                    widget_icon.setImageDrawable(getResources().getDrawable(resourceId));
                    weather_widget_tap.setText("Show more");
                    weather_widget_tap.setVisibility(VISIBLE);

                    String low = (dec.format(data.getLoTemp()) + "°") + " / ";
                    String high = dec.format(data.getHiTemp()) + "°";
                    hilo.setText(low + high);

                    // current is reused for the location string. In the full layout the empty
                    // check below therefore tests the location, while in micro it tests the
                    // temperature text.
                    current = mAct.getLocationString(data.getLatitude(), data.getLongitude());
                    location.setText(current);
                }

                // An empty result blanks the temperature text and marks the widget as in error.
                if(StringUtil.isNullOrEmpty(current)) {
                    showError();
                }

                loaded = true;
            }
        });
    }

    /**
     * Turns the hyphenated icon names from the weather data into drawable names without hyphens.
     */
    private String getIconDrawableName(String req) {
        // Unrecognised icon names fall back to the partly cloudy day icon
        String src = "partlycloudyday";

        if(req.equals("clear-day")) {
            src = "clearday";
        }
        else if(req.equals("clear-night")) {
            src = "clearnight";
        }
        else if(req.equals("rain")) {
            src = "rain";
        }
        else if(req.equals("snow")) {
            src = "snow";
        }
        else if(req.equals("sleet")) {
            src = "sleet";
        }
        else if(req.equals("wind")) {
            src = "wind";
        }
        else if(req.equals("fog")) {
            src = "fog";
        }
        else if(req.equals("cloudy")) {
            src = "cloudy";
        }
        else if(req.equals("partly-cloudy-day")) {
            src = "partlycloudyday";
        }
        else if(req.equals("partly-cloudy-night")) {
            src = "partlycloudynight";
        }
        else if(req.equals("hail")) {
            src = "hail";
        }
        else if(req.equals("thunderstorm")) {
            src = "thunderstorm";
        }
        else if(req.equals("tornado")) {
            src = "tornado";
        }

        return src;
    }

    private void showError() {
        TextView temp = findViewById(R.id.weather_widget_current_temp);
        temp.setText("");
        error = true;
    }

    @Override
    public void onLocationChanged(double lat, double lon) {
        // Refreshes when either coordinate moves by more than 0.01 degrees and more than 10
        // seconds have passed. For example, latitude 40.000 becoming 40.015 after 12 seconds
        // triggers a refresh. Otherwise, a change in the local-weather decision refreshes without
        // resetting the timer.
        if((Math.abs(this.lat - lat) > .01 || Math.abs(this.lon - lon) > .01) && (System.currentTimeMillis() - lastCheck) > 10000) {
            this.lat = lat;
            this.lon = lon;
            startLoading();
            refreshData();
            lastCheck = System.currentTimeMillis();
        }
        else if(isUsingLocal != checkIfUsingLocalWeather()) {
            isUsingLocal = checkIfUsingLocalWeather();
            startLoading();
            refreshData();
        }
    }

    @Override
    public void onLocationNotFound() {
        mAct.displayToast("There was an error loading your location. Try again later");
    }

    // Saving view state
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // Storing data with putSerializable needs WeatherItem to be Serializable; the restore
        // reads it back under the same "data" key.
        bundle.putSerializable("data", data);
        return bundle;
    }

    // Restoring view state
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Any state that is not a Bundle is passed straight to the superclass without binding
        // data.
        Parcelable superState = state;
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            data = (WeatherItem) bundle.getSerializable("data");
            bindData();
            superState = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(superState);
    }

}
