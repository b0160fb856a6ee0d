/*
 * Shows a weather screen for either a city, whose coordinates and colors come from the fragment
 * arguments, or the device's own location, chosen by two tabs. onViewInflated picks the starting
 * tab from a stored isUsingLocal flag, sets the lat and lon fields, and calls build, which turns
 * them into a request URL and hands it to WeatherParser. The parser's delegate stores the parsed
 * items and calls bind, which sorts them by type into current conditions, summaries, hourly, daily
 * and alert lists, then fills the views and three recycler adapters. The units field is written by
 * generateWeatherUrl before each parse and may be replaced by the current item, and the labels
 * read it afterwards. Tab changes, swipe refresh and a granted location permission each start the
 * same build path again.
 */
package com.norvario.core.features.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.WeatherParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.OCVToggleSwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Also acts as its own swipe-refresh listener; the refresh field tells the parse callback whether
 * it must stop the spinner.
 */
public class WeatherFragment extends OCVFragment implements SwipeRefreshLayout.OnRefreshListener {

    //Vector to hold weather items from parse in
    private Vector<WeatherItem> items = new Vector<>();

    //Coordinates
    Double lat; Double lon;

    //Is the swipe menu refreshing
    private boolean refresh = false;

    //Swipe refresh layout
    SwipeRefreshLayout swipeRefreshLayout;

    //Tabs switching between city and local view
    TabLayout tabLayout;

    //Selectable color
    int bgColor = 0;

    //Night mode flag
    boolean nightMode = false;

    private Context c;

    //Temperature formatter
    DecimalFormat tempFormat = new DecimalFormat("#");

    //Units
    private String units;

    //Time formatter
    final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    /**
     * city holds the city name from the arguments, used for the first tab title, the radar title
     * and the settings arguments.
     */
    String city; String local;


    SpannableString current;


    public WeatherFragment() {
        // Turns off the base fragment's toolbar flag; the layout has its own weather_toolbar view,
        // which bind colors.
        usesToolbar = false;
    }

    /**
     * Wraps the OCVArgs in a Bundle under the key "args" and ties the fragment to its coordinator
     * activity before it is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment a = new WeatherFragment();
        a.setCoordinatorAct(mAct);
        Bundle b = new Bundle();
        b.putSerializable("args",args);
        a.setArguments(b);

        return a;
    }

    @Override
    public void onViewInflated() {

        //check for location permissions and updates if granted
        mAct.locationCoordinator.askForLocation();

        // The city name must be present, because its length is read a few lines below.
        city = (String) arguments.get("city");
        String tabTitle = city;

        String bgHex = (String) arguments.get("bgHex");
        // An empty or absent bgHex leaves bgColor at 0; otherwise the string must be one
        // Color.parseColor accepts, such as "#3366CC".
        bgColor = mAct.isNullOrEmpty(bgHex) ? 0 : Color.parseColor(bgHex);

        //Shorten long city names for the tab only
        if (tabTitle.length() > 15) {
            // Names over 15 characters keep their first 12 plus an ellipsis, so a 20-character
            // name becomes 15 characters in the tab; the city field itself stays whole for the
            // other titles.
            tabTitle = tabTitle.substring(0,12) + "...";
        }

        tabLayout = findViewById(R.id.tab_layout);

        //Set selectable tab indicator color
        if(mAct.isLightColor(bgColor)) {
            // Light accent colors are replaced by dark gray for the indicator; darker ones are
            // used as they are.
            tabLayout.setSelectedTabIndicatorColor(Color.DKGRAY);
        } else {
            tabLayout.setSelectedTabIndicatorColor(bgColor);
        }

        //Check if internet for local weather option
        if(mAct.networkCoordinator.checkInternet()) {
            // Tab 0 is the city and tab 1 the device location; the listener, bind and the radar
            // title all test these positions.
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
            tabLayout.addTab(tabLayout.newTab().setText("Local"));
        } else {
            // Without a network the strip is hidden and holds no tabs, so the getTabAt calls below
            // return null.
            tabLayout.setVisibility(View.GONE);
        }


        //Swipe layout
        swipeRefreshLayout = findViewById(R.id.weather_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        //On local/city tab selected
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Only a change of selection does work here; reselecting the current tab does nothing,
            // because the other two callbacks are empty.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                //Show loading indicator
                mAct.startLoading();

                // Each branch only sets lat and lon, and both then fall through to build; tab 0
                // parses the argument coordinates, which are stored as strings, with
                // Double.valueOf.
                switch (tab.getPosition()) {
                    //Home location weather
                    case 0:

                            //Update coordinates to original parsed lat/lon
                            lat = Double.valueOf((String) arguments.get("lat"));
                            lon = Double.valueOf((String) arguments.get("lon"));

                            break;
                    //Local user location
                    case 1:

                            //Get any location updates
                            if(mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.COARSE_LOCATION)) {


                                //Check if couldn't get location
                                if (mAct.locationCoordinator.getLatLon() == null) {
                                    Toast.makeText(getContext(), "Couldn't get your location!", Toast.LENGTH_LONG).show();
                                    // Returning here skips build, leaving lat and lon at their
                                    // previous values.
                                    return;
                                }

                                //Update coordinates to local user location
                                lat = (Double) mAct.locationCoordinator.getLatLon().first;
                                // When the permission call does not return true, lat and lon stay
                                // as they were and build runs with the previous coordinates.
                                lon = (Double) mAct.locationCoordinator.getLatLon().second;
                            }
                            break;
                    default:
                        break;
                }


                build();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //Get current local setting from global load
        if(mAct.transactionCoordinator.load("weather_location","isUsingLocal") != null &&
                !(Boolean)mAct.transactionCoordinator.load("weather_location","isUsingLocal")) {
            // A stored isUsingLocal of false selects the city tab; a missing value or true takes
            // the local branch, so local weather is the default when nothing has been saved.
            tabLayout.selectTab(tabLayout.getTabAt(0));
            lat = Double.valueOf((String) arguments.get("lat"));
            lon = Double.valueOf((String) arguments.get("lon"));

        } else {
            // When tab 1 is not already selected, selectTab notifies the listener added above,
            // which reads the location and calls build itself before the lines below run.
            tabLayout.selectTab(tabLayout.getTabAt(1));

            //Get current location or location updates if they're on local weather when opening app
            if (mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.COARSE_LOCATION)) {

                mAct.locationCoordinator.askForLocation();

                //Check if couldn't get location
                if (mAct.locationCoordinator.getLatLon() == null) {
                    Toast.makeText(getContext(), "Couldn't get your location!", Toast.LENGTH_LONG).show();

                    //Show city
                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    // Switching to the city tab runs the listener's tab-0 branch, which sets the
                    // argument coordinates and builds, so this path returns without its own build
                    // call.
                    return;
                }

                //Update coordinates to local user location
                lat = (Double) mAct.locationCoordinator.getLatLon().first;
                lon = (Double) mAct.locationCoordinator.getLatLon().second;


            } else {
                // When the permission is declined the city tab is chosen, and the listener's tab-0
                // branch sets the argument coordinates.
                tabLayout.selectTab(tabLayout.getTabAt(0));
            }
        }

        //Show loading indicator
        mAct.startLoading();

        //Build weather view
        build();

    }

    //Generate a url for weather parsing
    protected String generateWeatherUrl(double lat, double lon) {

        // Builds the request URL from the coordinates, the units preference (default "auto"), the
        // app ID, and a hash and timestamp pair from the API coordinator. Storing units in the
        // field means each build refreshes the unit string that bind reads later. The doubles are
        // appended in Java's string form, for example 40.7 and -74.0.
        String appID = mAct.apiCoordinator.getAppID();

        Pair<String, Long> p = mAct.apiCoordinator.getHashAndTime();

        // The pair holds the hash first and the timestamp second, and both go into the query
        // string together.
        long timestamp = p.second;
        String hash = p.first;

        //Get units
        units = mAct.getPreferences().getString("units","auto");

        //Format and return url
        return "https://api.forecast-provider.example/forecast/" + lat + "/" + lon + "?units=" + units + "&appID=" + appID + "&hash=" + hash + "&time=" + timestamp;
    }

    @Override
    public void setLayoutID() {
        // The base fragment inflates this layout, and every view id looked up in this class is
        // expected to come from it.
        layoutID = R.layout.weather2_frag;
    }

    /**
     * Starts one asynchronous parse for the current lat and lon; a zero coordinate is treated the
     * same as a missing one.
     */
    public void build() {


        //If lat is null reset view
        if(lat == null || lon == null || lat == 0 || lon == 0) {
            // A missing or zero coordinate sends the view back to the city tab and the argument
            // coordinates, and then reports the location problem.
            tabLayout.selectTab(tabLayout.getTabAt(0));

            //Update coordinates to original parsed lat/lon
            lat = Double.valueOf((String) arguments.get("lat"));
            lon = Double.valueOf((String) arguments.get("lon"));

            // This recursive call runs with the argument coordinates already set, so it passes the
            // check above and starts the parse before the toast is shown; without them it stops.
            if(lat != 0 && lon != 0) build(); else mAct.stopLoading();
            // The toast is shown on both paths, including when the argument coordinates were
            // usable and a parse has already started.
            mAct.displayToast("There was an issue getting your location. Make sure location services are enabled and that you have a stable internet connection before trying to use Local weather.");
            return;
        }

        //Parser
        new WeatherParser(-2, null, null, new ReturnDelegate<Vector<WeatherItem>>() {

            // On success the parsed vector replaces items entirely, and bind then redraws every
            // section from it.
            @Override
            public void receive(Vector<WeatherItem> weatherItems) {

                //Update items from parse
                items = weatherItems;

                //Bind items to view
                bind();

                //Stop refresh animation is on refresh
                if(refresh) {
                    // Clearing the flag after the spinner stops keeps later builds that did not
                    // come from a swipe from touching the swipe layout.
                    swipeRefreshLayout.setRefreshing(false);
                    refresh = false;
                }

            }

            @Override
            public void error(String err_msg) {

            }
        },generateWeatherUrl(lat,lon));
    }

    /**
     * Recolors a view tree for night or day: text and icons take the given color, container
     * backgrounds that are not solid colors are faded, and children are visited depth first. The
     * checks run in order, so a toggle switch is left alone whatever it extends, and a card view
     * ends the descent, so everything inside a card keeps its own colors.
     */
    public void overrideColors(View v, int overrideColor) {

        //Return if toggle switch
        if(v instanceof OCVToggleSwitch) {
            return;

            //Set text views
        } else if(v instanceof TextView && v.getId() != R.id.weather_alerts_title) {

            ((TextView)v).setTextColor(overrideColor);

            //Return if cardview
        } else if(v instanceof CardView) {
            return;

            //Set image views
        } else if(v instanceof ImageView && v.getId() != R.id.weather_radar_gif) {

            ((ImageView)v).setColorFilter(overrideColor);

            //Return if alerts recycler view
        } else if(v instanceof ViewGroup && v.getId() != R.id.weather_alerts) {

            // Only ViewGroups other than the alerts list reach this branch; the alerts title and
            // the radar image fail their checks above and fall through every branch unchanged.
            Drawable bg = v.getBackground();

            //Fade non-solid backgrounds
            if(bg != null && !(bg instanceof ColorDrawable)) {
                // mutate gives this view its own drawable state, so the alpha of 50 out of 255
                // does not carry over to other views sharing the drawable; solid ColorDrawable
                // backgrounds stay at full strength.
                bg = bg.mutate();
                bg.setAlpha(50);
                v.setBackground(bg);
            }

            // Each child is visited with the same color, so a whole subtree is recolored in one
            // call.
            for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                overrideColors(((ViewGroup)v).getChildAt(i), overrideColor);
            }
        }
    }


    //Load item into view once parsed
    public void bind() {

        //Stop loading indicator
        mAct.stopLoading();

        //Settings view
        MaterialIconView settingsButton = findViewById(R.id.weather_settings_button);
        // Every successful parse calls bind, which first stops the loading indicator and then
        // rewires and refills the whole screen, so these click listeners are replaced on each run.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ads is passed as a boolean that is true whenever any ads argument exists;
                // vertical and adFeed are passed through as they are.
                mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", "Settings"),
                        new SerialPair<>("analyticsID", "settings"),
                        new SerialPair<>("city", city),
                        new SerialPair<>("toolbar", true),
                        new SerialPair<>("vertical", (Serializable) arguments.get("vertical")),
                        new SerialPair<>("ads", arguments.get("ads") != null),
                        new SerialPair<>("adFeed", (Serializable) arguments.get("adFeed"))
                )));
            }
        });

        //Open radar view
        TextView radarOpen = findViewById(R.id.weather_open_radar);
        radarOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radar receives the nightMode value from the most recent bind and the current
                // lat and lon; its title is the city name on tab 0 and "Local" otherwise, for
                // example "Local Radar".
                mAct.fragmentCoordinator.newFragment(RadarFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("nightMode",nightMode),
                        new SerialPair<>("lat",lat),
                        new SerialPair<>("lon",lon),
                        new SerialPair<>("title", (tabLayout.getSelectedTabPosition() == 0 ? city : "Local") + " Radar")
                )));
            }
        });

        //Today weather
        TextView tempCurrent = findViewById(R.id.weather_todays_avg);
        TextView tempLow = findViewById(R.id.weather_todays_low);
        TextView tempHigh = findViewById(R.id.weather_todays_high);
        TextView summary = findViewById(R.id.weather_todays_summary);
        TextView todaysDate = findViewById(R.id.weather_todays_date);
        TextView local = findViewById(R.id.weather_local_location);
        TextView condition = findViewById(R.id.weather_todays_condition);
        TextView precip = findViewById(R.id.weather_todays_precip);
        TextView humidity = findViewById(R.id.weather_todays_humidity);
        TextView wind = findViewById(R.id.weather_todays_wind);
        TextView sunrise = findViewById(R.id.weather_todays_sunrise);
        TextView sunset = findViewById(R.id.weather_todays_sunset);
        TextView updateTime = findViewById(R.id.weather_todays_update_time);
        TextView more = findViewById(R.id.weather_todays_more);

        //Daily weather
        TextView dailySummary = findViewById(R.id.weather_daily_summary);
        TextView dailyUpdate = findViewById(R.id.weather_daily_update_time);

        //Hourly weather
        TextView hourlySummary = findViewById(R.id.weather_hourly_summary);
        TextView hourlyUpdate = findViewById(R.id.weather_hourly_update_time);
        TextView hourlyDate = findViewById(R.id.weather_hourly_date);

        final SimpleDateFormat sdfUpdate = new SimpleDateFormat("M/dd/yyyy hh:mm aa", Locale.ENGLISH);
        final SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE M/d", Locale.ENGLISH);



        final SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH);

        // Both header dates come from the device clock at bind time, not from the parsed data.
        hourlyDate.setText(sdfDate.format(new Date()));
        todaysDate.setText(sdf.format(new Date()).toUpperCase(Locale.ENGLISH));

        Geocoder geocoder = new Geocoder(mAct);
        try {
            // Reverse geocoding asks for one result; any exception, including get(0) failing on an
            // empty result list, falls back to "Undefined Location".
            local.setText(geocoder.getFromLocation(lat, lon, 1).get(0).getLocality());
        } catch(Exception e) {
            local.setText("Undefined Location");
        }

        //Default gone
        local.setVisibility(View.GONE);

        //Show on local tab
        if(tabLayout.getSelectedTabPosition() == 1) {
            // The locality label is filled on every bind but shown only on the local tab.
            local.setVisibility(View.VISIBLE);
        }

        // These lists are filled from items in the loop below and captured by the adapters, so
        // each bind works on fresh lists.
        final List<WeatherItem> daily = new ArrayList<>();
        final List<WeatherItem> hourly = new ArrayList<>();
        final List<WeatherItem> alerts = new ArrayList<>();

        // These four views take the bgColor accent again on each bind.
        mAct.updateBGToColor(findViewById(R.id.weather_toolbar),bgColor);
        mAct.updateBGToColor(findViewById(R.id.weather_radar_background),bgColor);
        mAct.updateBGToColor(findViewById(R.id.weather_more_appcolor),bgColor);
        mAct.updateBGToColor(findViewById(R.id.weather_range_view),bgColor);

        // Each item is sorted by its type; an item that matches none of the six checks is dropped.
        for(final WeatherItem item : items) {
            //Details dialog for this item
            final View.OnClickListener detailClick = new View.OnClickListener() {
                // A listener is built for every item, but only the current item's listener is
                // attached below, to the two summary lines.
                @Override
                public void onClick(View v) {
                    //Open details dialog



                    View dialog = LayoutInflater.from(mAct).inflate(R.layout.weather2_detail_dialog, null, false);

                    dialog.findViewById(R.id.weather_dialog_bg).setBackgroundColor(Color.WHITE);
                    // The dialog title is today's date from the clock, and the body shows this
                    // item's fields with unit labels chosen from the units string.
                    OCVDialog.createDialog(mAct, new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH).format(new Date()),dialog);

                    // df rounds to whole numbers; moreDf keeps up to four decimals and drops
                    // trailing zeros, so 2.5 prints as "2.5".
                    DecimalFormat df = new DecimalFormat("#");
                    final DecimalFormat moreDf = new DecimalFormat("#.####");

                    ((TextView)dialog.findViewById(R.id.weather_sunrise_time)).setText(timeFormat.format(new Date(item.getSunriseTime()*1000L)));
                    ((TextView)dialog.findViewById(R.id.weather_sunset_time)).setText(timeFormat.format(new Date(item.getSunsetTime()*1000L)));
                    ((TextView)dialog.findViewById(R.id.weather_moon_phase)).setText(getMoonPhase(item.getMoonPhase()));
                    ((TextView)dialog.findViewById(R.id.weather_avg_precip)).setText(moreDf.format(item.getAveragePrecip()) + (units.equals("us") ? " inches/hr" : " mm/hr"));
                    ((TextView)dialog.findViewById(R.id.weather_max_precip)).setText(moreDf.format(item.getMaxPrecip()) + (!units.equals("us") ? " mm/hr" : " inches/hr"));
                    ((TextView)dialog.findViewById(R.id.weather_precip_chance)).setText(df.format(item.getChanceOfPrecipitation()*100.0) + "%");
                    ((TextView)dialog.findViewById(R.id.weather_low_detail)).setText(item.getLoTemp() + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                    ((TextView)dialog.findViewById(R.id.weather_lowest)).setText(timeFormat.format(new Date(item.getLowestTime()*1000L)));
                    ((TextView)dialog.findViewById(R.id.weather_high_detail)).setText(item.getHiTemp() + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                    ((TextView)dialog.findViewById(R.id.weather_highest_detail)).setText(timeFormat.format(new Date(item.getHighestTime()*1000L)));
                    ((TextView)dialog.findViewById(R.id.weather_dewpoint)).setText(item.getDewPoint() + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                    ((TextView)dialog.findViewById(R.id.weather_humidity)).setText(df.format(item.getHumidity() *100.0) + "%");
                    ((TextView)dialog.findViewById(R.id.weather_avg_wind)).setText(convertWindBearing(item.getWindBearing()) + " " + item.getWindSpeed() + (units.equals("us") ? " mph" : " m/s"));
                    ((TextView)dialog.findViewById(R.id.weather_cloud_cover)).setText(df.format(item.getCloudCover() *100.0) + "%");
                    ((TextView)dialog.findViewById(R.id.weather_pressure)).setText(item.getPressure() + (units.equals("us") ? " Hg" : " HPa"));
                    ((TextView)dialog.findViewById(R.id.weather_ozone)).setText(item.getOzone() + " ppb");
                }
            };

            // The current item sets the day or night theme. The clock's milliseconds are divided
            // by 1000 to compare in seconds with sunrise and sunset. A time before sunrise or
            // after sunset gives white text on a dark background and sets nightMode, which the row
            // adapters and the radar read later.
            if (item.getType() == WeatherItem.CURRENT) {

                //Determine and set background
                if(System.currentTimeMillis()/1000 < item.getSunriseTime() || System.currentTimeMillis()/1000 > item.getSunsetTime()) {
                    overrideColors(findViewById(R.id.weather_background), Color.WHITE);
                    findViewById(R.id.weather_background).setBackgroundColor(Color.parseColor("#232B2B"));
                    nightMode = true;
                } else {
                    overrideColors(findViewById(R.id.weather_background), Color.BLACK);
                    findViewById(R.id.weather_background).setBackgroundColor(Color.parseColor("#EEEEEE"));
                    nightMode = false;
                }

                //Update current units for requests
                if(item.getUnits() != null) {
                    // units is overwritten before any label below is built, so these labels and
                    // the adapters' later bindings use the parsed units when the response supplies
                    // them; "us" selects Fahrenheit, mph and inches, and any other value selects
                    // the metric labels.
                    units = item.getUnits();
                }

                // tempFormat rounds to whole degrees, so a high of 72.6 shows as 73°F with US
                // units.
                tempHigh.setText(tempFormat.format(item.getHiTemp()) + "" + (char) 0x00B0 + ""  + (units.equals("us") ? "F" : "C"));
                tempLow.setText(tempFormat.format(item.getLoTemp()) + "" + (char) 0x00B0 + ""  + (units.equals("us") ? "F" : "C"));

                findViewById(R.id.weather_line_1).setOnClickListener(detailClick);
                findViewById(R.id.weather_line_2).setOnClickListener(detailClick);

                // Humidity and precipitation chance are fractions that are scaled to percent, so
                // 0.42 becomes "42%".
                humidity.setText(tempFormat.format(item.getHumidity()*100.0) + "%");
                precip.setText(tempFormat.format(item.getChanceOfPrecipitation()*100.0) + "%");
                summary.setText(item.getSummary_current());
                // getCondition maps the icon string to a word, which is shown in upper case, for
                // example "PARTLY CLOUDY".
                condition.setText(getCondition(item.getIcon()).toUpperCase(Locale.ENGLISH));
                sunrise.setText(timeFormat.format(new Date(item.getSunriseTime()*1000L)));
                sunset.setText(timeFormat.format(new Date(item.getSunsetTime()*1000L)));
                tempCurrent.setText(tempFormat.format(item.getCurrentTemp()) + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                // The wind speed is rounded half-up to a whole number, so 7.5 becomes 8. The label
                // is "mph" for US units and "m/s" otherwise.
                wind.setText(BigDecimal.valueOf(item.getWindSpeed()).setScale(0, BigDecimal.ROUND_HALF_UP) + (units.equals("us") ? " mph " : " m/s ") + convertWindBearing(item.getWindBearing()));

                // lastUpdated is in seconds; multiplying by 1000L gives the milliseconds Date
                // expects, and the same time is shown in all three sections.
                updateTime.setText("Last Updated: " + sdfUpdate.format(new Date(item.getLastUpdated()*1000L)));
                dailyUpdate.setText("Last Updated: " + sdfUpdate.format(new Date(item.getLastUpdated()*1000L)));
                hourlyUpdate.setText("Last Updated: " + sdfUpdate.format(new Date(item.getLastUpdated()*1000L)));

            } else if(item.getType() == WeatherItem.HOURLY*4) {

                // Items typed as HOURLY times four carry only the hourly summary text.
                hourlySummary.setText(item.getSummary());

            } else if(item.getType() == WeatherItem.FORECAST*6) {

                // Items typed as FORECAST times six carry only the daily summary text.
                dailySummary.setText(item.getSummary());

            } else if(item.getType() == WeatherItem.HOURLY) {
                hourly.add(item);
            } else if (item.getType() == WeatherItem.FORECAST) {
                daily.add(item);
            } else if(item.getType() == WeatherItem.ALERTS) {
                alerts.add(item);
            }
        }

        // With no alerts only the title is hidden; the recycler stays in the layout with zero
        // rows.
        if(alerts.size() == 0) {
            findViewById(R.id.weather_alerts_title).setVisibility(View.GONE);
        }

        //Elements
        final RecyclerView dailyRecycler = findViewById(R.id.weather_daily_recycler);
        final RecyclerView hourlyRecycler = findViewById(R.id.weather_hourly_recycler);
        final RecyclerView alert = findViewById(R.id.weather_alerts);

        //Alerts
        alert.setLayoutManager(new LinearLayoutManager(mAct));
        // The alert adapter reads the alerts list captured by this bind; each row shows a title
        // and opens a dialog with the full text.
        alert.setAdapter(new RecyclerView.Adapter<AlertViewHolder>() {

            @NonNull
            @Override
            public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows are inflated with the parent for layout parameters but not attached, as
                // RecyclerView adds them itself.
                return new AlertViewHolder(LayoutInflater.from(mAct).inflate(R.layout.weather2_alert, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull final AlertViewHolder holder, final int position) {

                holder.title.setText(alerts.get(position).getAlertsTitle());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Dialog
                        View dialog = LayoutInflater.from(mAct).inflate(R.layout.weather2_alert_dialog, null, false);
                        dialog.findViewById(R.id.weather_dialog_bg).setBackgroundColor(Color.WHITE);
                        // The position is read from the holder when the row is clicked rather than
                        // taken from the bound position, so the dialog matches the row's current
                        // place in the list.
                        OCVDialog.createDialog(mAct, alerts.get(holder.getAdapterPosition()).getAlertsTitle(),dialog);

                        //Scrollable description
                        TextView description = dialog.findViewById(R.id.weather_alert_description);
                        // ScrollingMovementMethod lets a long alert description scroll inside its
                        // text view in the dialog.
                        description.setMovementMethod(new ScrollingMovementMethod());

                        description.setText(alerts.get(holder.getAdapterPosition()).getAlertsDescription());
                        ((TextView)dialog.findViewById(R.id.weather_alert_date)).setText(alerts.get(holder.getAdapterPosition()).getAlertsDate());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return alerts.size();
            }
        });


        List<WeatherItem> temp;

        //24 hour forecast only
        try {
            // subList throws when there are fewer than 24 entries, and the catch then keeps the
            // whole list: 48 hourly items show 24, and 10 show 10. The sublist is a view backed by
            // hourly.
            temp = hourly.subList(0, 24);
        } catch (Exception e) {
            temp = hourly;
        }

        // A final reference is needed for the anonymous adapter to capture the list.
        final List<WeatherItem> finalTemp = temp;
        // Each bind installs a new hourly adapter over its own list rather than updating the
        // previous one.
        hourlyRecycler.setAdapter(new RecyclerView.Adapter<HourlyViewHolder>() {

            @NonNull
            @Override
            public HourlyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new HourlyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.weather2_hourly, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull HourlyViewHolder holder, int position) {

                //Get hourly weather item at position
                WeatherItem item = finalTemp.get(position);

                //Set correct text colors for night mode
                if(nightMode) {
                    // Rows are recolored only in night mode; in day mode they keep the colors from
                    // their layout.
                    overrideColors(holder.itemView,Color.WHITE);
                }

                final DecimalFormat df = new DecimalFormat("#");

                holder.temp.setText(df.format(item.getHourTemp()) + "" + (char) 0x00B0 + ""  + (units.equals("us") ? "F" : "C"));
                holder.precip.setText(df.format(item.getChanceOfPrecipitation() * 100.0) + "%");
                holder.time.setText(new SimpleDateFormat("h a", Locale.ENGLISH).format(new Date(item.getDateTime())));

                //Set up hourly icons
                int icon_id = getResources().getIdentifier(getIconDrawableName(item.getIcon(),false), "drawable",mAct.getPackageName());
                // The drawable is looked up by name in this package's resources, so every name
                // getIconDrawableName can return has to exist as a drawable.
                holder.icon.setImageDrawable(getResources().getDrawable(icon_id));
            }

            @Override
            public int getItemCount() {
                return finalTemp.size();
            }
        });

        // Daily rows appear in the order the parser returned them, one row per FORECAST item.
        dailyRecycler.setAdapter(new RecyclerView.Adapter<DailyViewHolder>() {

            @NonNull
            @Override
            public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new DailyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.weather2_daily, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull final DailyViewHolder holder, int position) {

                final WeatherItem item = daily.get(position);
                SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.ENGLISH);
                SimpleDateFormat date = new SimpleDateFormat("M/dd", Locale.ENGLISH);

                if(nightMode) {
                    overrideColors(holder.itemView,Color.WHITE);
                }

                //Set up day item content
                holder.day.setText(day.format(new Date(item.getDateTime()*1000L)).toUpperCase(Locale.ENGLISH));
                // The day label is the short weekday in upper case, such as "MON", and both labels
                // read the item's timestamp in seconds times 1000.
                holder.date.setText(date.format(new Date(item.getDateTime()*1000L)));

                //Set correct day icon
                int icon_id = getResources().getIdentifier(getIconDrawableName(item.getIcon(),false), "drawable",getActivity().getPackageName());

                //Detail view onClick
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Open details dialog
                        View dialog = LayoutInflater.from(mAct).inflate(R.layout.weather2_detail_dialog, null, false);
                        dialog.findViewById(R.id.weather_dialog_bg).setBackgroundColor(Color.WHITE);
                        // Unlike the current item's dialog, this title uses the forecast day's own
                        // timestamp rather than today's date.
                        OCVDialog.createDialog(mAct, new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH).format(item.getDateTime()*1000L),dialog);

                        DecimalFormat df = new DecimalFormat("#");
                        final DecimalFormat moreDf = new DecimalFormat("#.####");

                        ((TextView)dialog.findViewById(R.id.weather_sunrise_time)).setText(timeFormat.format(new Date(item.getSunriseTime()*1000L)));
                        ((TextView)dialog.findViewById(R.id.weather_sunset_time)).setText(timeFormat.format(new Date(item.getSunsetTime()*1000L)));
                        ((TextView)dialog.findViewById(R.id.weather_moon_phase)).setText(getMoonPhase(item.getMoonPhase()));
                        ((TextView)dialog.findViewById(R.id.weather_avg_precip)).setText(moreDf.format(item.getAveragePrecip()) + (units.equals("us") ? " inches/hr" : " mm/hr"));
                        ((TextView)dialog.findViewById(R.id.weather_max_precip)).setText(moreDf.format(item.getMaxPrecip()) + (!units.equals("us") ? " mm/hr" : " inches/hr"));
                        ((TextView)dialog.findViewById(R.id.weather_precip_chance)).setText(df.format(item.getChanceOfPrecipitation()*100.0) + "%");
                        ((TextView)dialog.findViewById(R.id.weather_low_detail)).setText(item.getLoTemp() + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                        ((TextView)dialog.findViewById(R.id.weather_lowest)).setText(timeFormat.format(new Date(item.getLowestTime()*1000L)));
                        ((TextView)dialog.findViewById(R.id.weather_high_detail)).setText(item.getHiTemp() + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                        ((TextView)dialog.findViewById(R.id.weather_highest_detail)).setText(timeFormat.format(new Date(item.getHighestTime()*1000L)));
                        ((TextView)dialog.findViewById(R.id.weather_dewpoint)).setText(item.getDewPoint() + "" + (char) 0x00B0 + (units.equals("us") ? "F" : "C"));
                        ((TextView)dialog.findViewById(R.id.weather_humidity)).setText(df.format(item.getHumidity() *100.0) + "%");
                        ((TextView)dialog.findViewById(R.id.weather_avg_wind)).setText(convertWindBearing(item.getWindBearing()) + " " + item.getWindSpeed() + (units.equals("us") ? " mph" : " m/s"));
                        ((TextView)dialog.findViewById(R.id.weather_cloud_cover)).setText(df.format(item.getCloudCover() *100.0) + "%");
                        ((TextView)dialog.findViewById(R.id.weather_pressure)).setText(item.getPressure() + (units.equals("us") ? " Hg" : " HPa"));
                        ((TextView)dialog.findViewById(R.id.weather_ozone)).setText(item.getOzone() + " ppb");
                    }
                });

                holder.icon.setImageDrawable(getResources().getDrawable(icon_id));

                // Highs and lows at or below -50 show as "N/A"; -49.6 still passes the check and
                // prints as "-50°".
                DecimalFormat format = new DecimalFormat("#");

                //If hi temp is unavailable
                if(item.getHiTemp() > -50) {
                    holder.temp.setText(format.format(item.getHiTemp()) + "" + (char) 0x00B0 + ""  + (units.equals("us") ? "F" : "C"));
                } else {
                    holder.temp.setText("N/A");
                }
                //If lo temp is unavailable
                if(item.getLoTemp() > -50) {
                    holder.low.setText(format.format(item.getLoTemp()) + "" + (char) 0x00B0 + ""  + (!units.equals("us") ? "C" : "F"));
                } else {
                    holder.low.setText("N/A");
                }
                holder.precip.setText(format.format(item.getChanceOfPrecipitation()*100.0) + "%");
            }

            @Override
            public int getItemCount() {return daily.size();}
        });
    }

    //Map condition icon name to drawable name
    private String getIconDrawableName(String icon, boolean small) {
        // Turns a condition icon name into a drawable resource name by dropping the hyphens from
        // the known names; any unrecognised name maps to "partlycloudyday". When small is set,
        // "_small" is appended, so "clear-night" gives "clearnight_small".
        String id;

        if(icon.equals("clear-day")) {
            id = "clearday";

        } else if(icon.equals("clear-night")) {
            id = "clearnight";

        } else if(icon.equals("rain")) {
            id = "rain";

        } else if(icon.equals("snow")) {
            id = "snow";

        } else if(icon.equals("sleet")) {
            id = "sleet";

        } else if(icon.equals("wind")) {
            id = "wind";

        } else if(icon.equals("fog")) {
            id = "fog";

        } else if(icon.equals("cloudy")) {
            id = "cloudy";

        } else if(icon.equals("partly-cloudy-day")) {
            id = "partlycloudyday";

        } else if(icon.equals("partly-cloudy-night")) {
            id = "partlycloudynight";

        } else if(icon.equals("hail")) {
            id = "hail";

        } else if(icon.equals("thunderstorm")) {
            id = "thunderstorm";

        } else if(icon.equals("tornado")) {
            id = "tornado";
        } else {
            id = "partlycloudyday";
        }

        return small ? id + "_small" : id;
    }

    public String getCondition(String icon) {
        String cond;

        // A switch on a String throws NullPointerException for null, so icon must be set. Day and
        // night variants share one word, and unknown names fall back to "Partly Cloudy".
        switch(icon) {
            case "clear-day":
            case "clear-night":
                cond = "Sunny";
                break;
            case "rain":
                cond = "Rainy";
                break;
            case "snow":
                cond = "Snowy";
                break;
            case "sleet":
                cond = "Wintery Mix";
                break;
            case "wind":
                cond = "Windy";
                break;
            case "fog":
                cond = "Foggy";
                break;
            case "cloudy":
                cond = "Cloudy";
                break;
            case "partly-cloudy":
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                cond = "Partly Cloudy";
                break;
            case "hail":
                cond = "Hail";
                break;
            case "thunderstorm":
                cond = "Thunderstorms";
                break;
            case "tornado":
                cond = "Tornado";
                break;
            default:
                cond = "Partly Cloudy";
                break;
        }

        return cond;
    }

    @Override
    public void onPermissions(int requestCode, String permissions[], int[] grantResults) {
        // Both location request codes are handled alike: the coordinator is asked for a location
        // again, and build reruns only when the first result is a grant, while an empty result
        // array leads to nothing more.
        if(requestCode == PermissionCoordinator.COARSE_LOCATION || requestCode == PermissionCoordinator.FINE_LOCATION) {
            mAct.locationCoordinator.askForLocation();
            mAct.locationCoordinator.getLocation();

            //If user accepted location request
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                build();
            }
        }
    }

    @Override
    public void onRefresh() {

        //Set refreshing and update
        swipeRefreshLayout.setRefreshing(true);
        // The flag is set before build so that the parse callback stops the spinner when the new
        // data arrives.
        refresh = true;
        build();
    }

    //Convert degrees to cardinal direction string
    private String convertWindBearing(int bearing) {

        //North
        String dir = "N";

        // The bearing is split into eight 45-degree sectors, each centred on its direction.
        // Because bearing is an int, 22 gives "N" and 23 gives "NE". Values from 338 to 359,
        // negative values and values of 360 or more match no branch and keep the "N" default, so
        // 350 gives "N".
        if (bearing >= 0 && bearing < 22.5) {
            dir = "N";
        }

        //NE
        else if (bearing >= 22.5 && bearing < 67.5) {
            dir = "NE";
        }

        //East
        else if (bearing >= 67.5 && bearing < 112.5) {
            dir = "E";
        }

        //SE
        else if (bearing >= 112.5 && bearing < 157.5) {
            dir = "SE";
        }

        //South
        else if (bearing >= 157.5 && bearing < 202.5) {
            dir = "S";
        }

        //SW
        else if (bearing >= 202.5 && bearing < 247.5) {
            dir = "SW";
        }

        //West
        else if (bearing >= 247.5 && bearing < 292.5) {
            dir = "W";
        }

        //NW
        else if (bearing >= 292.5 && bearing < 337.5) {
            dir = "NW";
        }

        return dir;
    }

    //Daily forecast row
    private class DailyViewHolder extends RecyclerView.ViewHolder {

        TextView day;
        TextView date;
        TextView temp;
        TextView low;
        TextView precip;
        ImageView icon;

        public DailyViewHolder(View v) {
            super(v);

            // Each holder looks up its row's views once, when the row is inflated, and binding
            // then only sets their contents.
            day = v.findViewById(R.id.weather_daily_day);
            date = v.findViewById(R.id.weather_daily_date);
            temp = v.findViewById(R.id.weather_daily_temp);
            low = v.findViewById(R.id.weather_daily_lowtemp);
            precip = v.findViewById(R.id.weather_daily_precip);

            icon = v.findViewById(R.id.weather_daily_icon);

        }
    }

    //Hourly forecast row
    private class HourlyViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView temp;
        TextView precip;
        ImageView icon;

        public HourlyViewHolder(View v) {
            super(v);

            // The hourly row's views are looked up once here and filled on each bind.
            time = v.findViewById(R.id.weather_hourly_time);
            temp = v.findViewById(R.id.weather_hourly_temp);
            precip = v.findViewById(R.id.weather_hourly_precip);

            icon = v.findViewById(R.id.weather_hourly_icon);

        }
    }

    //Alert row
    private class AlertViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public AlertViewHolder(View v) {
            super(v);

            // An alert row holds only its title; the rest of the alert is shown in the dialog
            // opened on click.
            title = v.findViewById(R.id.weather_alert_title);
        }
    }

    private String getMoonPhase(double phase) {
        //Figure out moon phase
        if(phase == 0) {
            // phase is compared as a fraction from 0 to 1: exactly 0, .25, .5 and .75 name the
            // four main phases, and the values between them name the crescent or gibbous stage. So
            // 0.3 gives "Waxing Gibbous Moon", and 0.9 or 1.0 gives "Waning Crescent Moon".
            return "New Moon";
        }

        if(phase > 0 && phase < .25) {
            return "Waxing Crescent Moon";
        }

        if(phase == .25) {
            return "First Quarter Moon";
        }

        if(phase > .25 && phase < .5) {
            return "Waxing Gibbous Moon";
        }

        if(phase == .5) {
            return "Full Moon";
        }

        if(phase > .5 && phase < .75) {
            return "Waning Gibbous Moon";
        }

        if(phase == .75) {
            return "Last Quarter Moon";
        }

        if(phase > .75) {
            return "Waning Crescent Moon";
        }

        // Only negative values get this far, so they return an empty string.
        return "";
    }

    @Override
    public void onClick(View view) {

    }

}
