/*
 * Drives the weather feature against a served station feed: the county forecast, its hourly, daily
 * and alert lists, the detail dialogs, the radar map, pull-to-refresh, the settings link and the
 * home-screen widget. The station and day helpers build one forecast per station from a base
 * temperature, with other values offset from it. openWeather serves two stations, starts the app
 * with the given county coordinates and opens the weather feature. Most tests wait for the summary
 * "Clear all day" before acting, so the first forecast is known to be on screen.
 */
package com.norvario.core.maps;

import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.weather.RadarFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.widget.WeatherWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Weather (type 9): the forecast of the county's coordinates from the manifest. */
public class WeatherTest extends MapsTest {

    /** Noon (UTC) of Thursday 1 January 2026, in seconds. */
    private static final long THURSDAY = 1767268800L;

    /**
     * Builds one station's forecast in the feed's JSON shape. With temp 61: currently 61; the
     * hours are 62 and 64 (temp+1, temp+3); day one is high 66, low 41 (temp+5, temp-20); day two
     * is high 68, low 43 (temp+7, temp-18). Every summary field is derived from the given summary,
     * and there is one alert whose description is the alert plus " until morning".
     */
    private static String station(double lat, double lon, int temp, String summary, String alert) {
        return "{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":\"UTC\","
                + "\"currently\":{\"time\":1,\"icon\":\"clear-day\",\"temperature\":" + temp + ",\"summary\":\"" + summary + "\"},"
                + "\"daily\":{\"summary\":\"" + summary + " this week\",\"data\":[" + day(THURSDAY, temp + 5, temp - 20, 0.45) + ","
                + day(THURSDAY + 86400, temp + 7, temp - 18, 0.6) + "]},"
                + "\"hourly\":{\"summary\":\"" + summary + " this hour\",\"data\":[{\"time\":" + THURSDAY + ",\"icon\":\"clear-day\","
                + "\"temperature\":" + (temp + 1) + "},{\"time\":" + (THURSDAY + 3600) + ",\"icon\":\"rain\",\"temperature\":" + (temp + 3) + "}]},"
                + "\"alerts\":[{\"title\":\"" + alert + "\",\"description\":\"" + alert + " until morning\",\"time\":" + THURSDAY
                + ",\"expires\":" + (THURSDAY + 3600) + "}]}";
    }

    /**
     * Builds one daily entry. Sunrise and sunset are placed before and after the day's time. The
     * remaining fixed readings (wind 5.5 at bearing 90, pressure 1015.2, ozone 300.1, cloud cover
     * 0.25, moon phase 0.5) are what the day dialog test expects to see.
     */
    private static String day(long time, int high, int low, double humidity) {
        return "{\"time\":" + time + ",\"icon\":\"rain\",\"summary\":\"\",\"temperatureHigh\":" + high + ",\"temperatureLow\":" + low
                + ",\"temperatureMax\":" + high + ",\"temperatureMin\":" + low + ",\"sunriseTime\":" + (time - 21600)
                + ",\"sunsetTime\":" + (time + 18000) + ",\"humidity\":" + humidity + ",\"precipProbability\":0.3,\"windSpeed\":5.5,"
                + "\"windBearing\":90,\"pressure\":1015.2,\"dewPoint\":40.5,\"cloudCover\":0.25,\"ozone\":300.1,\"moonPhase\":0.5}";
    }

    /**
     * Serves two stations, one at 35,-85 with 61 and "Clear all day" and one at 41,-100 with 20
     * and "Snow". The county coordinates come from the manifest's defaultLat/defaultLong as
     * strings, and weatherCountyName names the county.
     */
    private ManifestActivity openWeather(String lat, String lon) throws Exception {
        serve("api.forecast-provider.example/stations.json", "{\"stations\":["
                + station(35.0, -85.0, 61, "Clear all day", "Frost Advisory") + ","
                + station(41.0, -100.0, 20, "Snow", "Blizzard Warning") + "]}");
        return open("9", null, null, "\"defaultLat\":\"" + lat + "\",\"defaultLong\":\"" + lon
                + "\",\"weatherCountyName\":\"Demo County\"");
    }

    @Test
    public void theCountyForecastIsShown() throws Exception {
        // The county at 35.05,-85.1 lies near the first station, whose forecast (61°F, "Clear all
        // day") the screen is expected to show.
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        assertTrue(texts(root).toString(), texts(root).contains("61°F"));
    }

    @Test
    public void withNoCountyCoordinatesTheUserIsToldInsteadOfALoop() throws Exception {
        // Coordinates of "0","0" are expected to raise the location toast; the test only waits for
        // that toast to appear.
        ManifestActivity act = openWeather("0", "0");
        shown(act, WeatherFragment.class);
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("There was an issue getting your location."));
    }

    @Test
    public void theRadarOpensOverTheCountysMap() throws Exception {
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        root.findViewById(R.id.weather_open_radar).performClick();
        GoogleMap map = map(shown(act, RadarFragment.class).getView(), R.id.weather_radar_map);
        // The radar map must settle at zoom 12, centred exactly on the manifest's county
        // coordinates.
        waitFor("the map at the county", () -> map.getCameraPosition().zoom == 12);
        assertEquals(new LatLng(35.05, -85.1), map.getCameraPosition().target);

        ImageView overlay = shown(act, RadarFragment.class).getView().findViewById(R.id.weather_radar_gif);
        waitFor("the radar image", () -> overlay.getDrawable() != null);
        LatLngBounds shownArea = map.getProjection().getVisibleRegion().latLngBounds;
        ContentServer.Request asked = null;
        // Keeps the last request to the radar host, so the parameters checked below are those of
        // the most recent image fetch.
        for (ContentServer.Request r : server.requests) if ("radblast.wunderground.com".equals(r.host)) asked = r;
        // The image request must cover the map's visible region: its maxlat matches the north-east
        // latitude and its minlon the south-west longitude. Its width parameter must equal the
        // decoded overlay's width.
        assertEquals(shownArea.northeast.latitude, Double.parseDouble(asked.param("maxlat")), 1e-9);
        assertEquals(shownArea.southwest.longitude, Double.parseDouble(asked.param("minlon")), 1e-9);
        assertEquals(Integer.parseInt(asked.param("width")), overlay.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theHoursDaysAndAlertsAreListed() throws Exception {
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("Clear all day this hour", "Clear all day this week")));
        // The hourly list shows temp+1 and temp+3; each list is laid out first so its rows are
        // bound.
        assertTrue(texts(list(root, R.id.weather_hourly_recycler)).containsAll(Arrays.asList("62°F", "64°F")));
        // Day labels come from the two daily times, one day apart. The temperatures are day one
        // 66/41 and day two 68/43, from the offsets in station.
        assertTrue(texts(list(root, R.id.weather_daily_recycler)).containsAll(Arrays.asList("THU", "66°F", "41°F", "FRI", "68°F", "43°F")));
        // The alert list shows only titles, one per alert, here the single "Frost Advisory".
        assertEquals(Collections.singletonList("Frost Advisory"), texts(list(root, R.id.weather_alerts)));
    }

    @Test
    public void todayADayAndAnAlertOpenTheirDetails() throws Exception {
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        // Tapping today's line opens a dialog for the current date, formatted in English. It must
        // show day one's low and high with one decimal and moon phase 0.5 as "Full Moon".
        root.findViewById(R.id.weather_line_1).performClick();
        assertTrue(texts(dialog()).toString(), texts(dialog()).containsAll(Arrays.asList(
                new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH).format(new Date()), "41.0°F", "66.0°F", "Full Moon")));
        OCVDialog.dismiss();

        // Row 1 of the daily list is the second day. Its dialog must show humidity 0.6 as "60%",
        // bearing 90 with speed 5.5 as "E 5.5 mph", and cloud cover 0.25 as "25%".
        list(root, R.id.weather_daily_recycler).getChildAt(1).performClick();
        assertTrue(texts(dialog()).toString(), texts(dialog()).containsAll(Arrays.asList("Friday, January 02", "60%", "Full Moon",
                "43.0°F", "68.0°F", "E 5.5 mph", "1015.2 Hg", "300.1 ppb", "25%")));
        OCVDialog.dismiss();

        // Tapping an alert row opens a dialog with its title and description.
        list(root, R.id.weather_alerts).getChildAt(0).performClick();
        assertTrue(texts(dialog()).toString(), texts(dialog()).containsAll(Arrays.asList("Frost Advisory", "Frost Advisory until morning")));
    }

    @Test
    public void aRefreshShowsTheNewForecast() throws Exception {
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        // Replaces the feed before refreshing, so new text on screen can only come from a new
        // fetch.
        serve("api.forecast-provider.example/stations.json", "{\"stations\":[" + station(35.0, -85.0, 48, "Rain later", "") + "]}");
        SwipeRefreshLayout swipe = root.findViewById(R.id.weather_swipe_layout);
        // The refresh listener is private. Calling it directly runs the same path a pull-down
        // does, without simulating a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForText(root, "Rain later");
        assertTrue(texts(root).toString(), texts(root).contains("48°F"));
        // After the new forecast is shown, the spinner must be switched off again.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theSettingsButtonOpensTheSettingsForTheCounty() throws Exception {
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        root.findViewById(R.id.weather_settings_button).performClick();
        // The settings screen is expected to name the county from weatherCountyName.
        waitForText(shown(act, SettingsFragment.class).getView(), "Weather for Demo County");
    }

    /** The content of the dialog on top, once shown. */
    private static View dialog() {
        // Waits until OCVDialog has a current dialog that is showing. The decor view is returned
        // so the text search covers the dialog's whole window.
        waitFor("a dialog", () -> OCVDialog.currentDialog != null && OCVDialog.currentDialog.isShowing());
        return OCVDialog.currentDialog.getWindow().getDecorView();
    }

    @Test
    public void theHomeWidgetShowsTheCountysWeatherAndOpensIt() throws Exception {
        // Empty alert titles leave the widget test with no alert.
        String stations = "{\"stations\":[" + station(35.0, -85.0, 61, "Clear all day", "") + ","
                + station(41.0, -100.0, 20, "Snow", "") + "]}";
        // The same stations are served at both forecast hosts, so whichever one the widget and the
        // feature request, the forecast is the same.
        serve("api.forecast-host.example/stations.json", stations);
        serve("api.forecast-provider.example/stations.json", stations);
        // No features are declared; the "weather" layout entry puts the widget on the home screen,
        // with the county and colours taken from the manifest.
        ManifestActivity act = start(manifest("", "\"layout\":[\"weather\"],\"defaultLat\":\"35.05\",\"defaultLong\":\"-85.1\","
                + "\"weatherCountyName\":\"Demo County\",\"weatherBGHex\":\"#1565C0\",\"weatherTextHex\":\"#FFFFFF\""));
        View home = act.getWindow().getDecorView();
        // Matches on the leading "61" only, so the check does not depend on the unit suffix the
        // widget uses. The texts seen so far go into the wait's description.
        waitFor("the widget's temperature in " + texts(home), () -> texts(home).stream().anyMatch(t -> t.startsWith("61")));
        widget(home).findViewById(R.id.weather_widget_tap).performClick();
        waitForText(shown(act, WeatherFragment.class).getView(), "Clear all day");
    }

    /**
     * Depth-first search for the first WeatherWidget under v; returns null if there is none.
     */
    private static View widget(View v) {
        if (v instanceof WeatherWidget) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = widget(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
