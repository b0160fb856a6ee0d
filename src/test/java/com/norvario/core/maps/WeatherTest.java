package com.norvario.core.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.R;
import com.norvario.core.features.weather.RadarFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.widget.WeatherWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Weather (type 9): the forecast of the county's coordinates from the manifest. */
public class WeatherTest extends MapsTest {

    private static String station(double lat, double lon, int temp, String summary, String alert) {
        return "{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":\"UTC\","
                + "\"currently\":{\"time\":1,\"icon\":\"clear-day\",\"temperature\":" + temp + ",\"summary\":\"" + summary + "\","
                + "\"sunriseTime\":0,\"sunsetTime\":4102444800},"
                + "\"daily\":[{\"time\":1,\"icon\":\"clear-day\",\"summary\":\"" + summary + "\",\"temperatureHigh\":" + (temp + 5)
                + ",\"temperatureLow\":" + (temp - 20) + ",\"temperatureMax\":" + (temp + 5) + ",\"temperatureMin\":" + (temp - 20) + "}],"
                + "\"hourly\":[{\"time\":1,\"icon\":\"clear-day\",\"temperature\":" + temp + "}],"
                + "\"alerts\":[{\"title\":\"" + alert + "\",\"summary\":\"\",\"updated\":\"\"}]}";
    }

    private ManifestActivity openWeather(String lat, String lon) throws Exception {
        serve("api.forecast-provider.example/stations.json", "{\"stations\":["
                + station(35.0, -85.0, 61, "Clear all day", "Frost Advisory") + ","
                + station(41.0, -100.0, 20, "Snow", "Blizzard Warning") + "]}");
        return open("9", null, null, "\"defaultLat\":\"" + lat + "\",\"defaultLong\":\"" + lon
                + "\",\"weatherCountyName\":\"Demo County\"");
    }

    @Test
    public void theCountyForecastIsShown() throws Exception {
        ManifestActivity act = openWeather("35.05", "-85.1");
        View root = shown(act, WeatherFragment.class).getView();
        waitForText(root, "Clear all day");
        assertTrue(texts(root).toString(), texts(root).contains("61°F"));
    }

    @Test
    public void withNoCountyCoordinatesTheUserIsToldInsteadOfALoop() throws Exception {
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
        waitFor("the map at the county", () -> map.getCameraPosition().zoom == 12);
        assertEquals(new LatLng(35.05, -85.1), map.getCameraPosition().target);
    }

    @Test
    public void theHomeWidgetShowsTheCountysWeatherAndOpensIt() throws Exception {
        String stations = "{\"stations\":[" + station(35.0, -85.0, 61, "Clear all day", "") + ","
                + station(41.0, -100.0, 20, "Snow", "") + "]}";
        serve("api.forecast-host.example/stations.json", stations);
        serve("api.forecast-provider.example/stations.json", stations);
        ManifestActivity act = start(manifest("", "\"layout\":[\"weather\"],\"defaultLat\":\"35.05\",\"defaultLong\":\"-85.1\","
                + "\"weatherCountyName\":\"Demo County\",\"weatherBGHex\":\"#1565C0\",\"weatherTextHex\":\"#FFFFFF\""));
        View home = act.getWindow().getDecorView();
        waitFor("the widget's temperature in " + texts(home), () -> texts(home).stream().anyMatch(t -> t.startsWith("61")));
        widget(home).findViewById(R.id.weather_widget_tap).performClick();
        waitForText(shown(act, WeatherFragment.class).getView(), "Clear all day");
    }

    private static View widget(View v) {
        if (v instanceof WeatherWidget) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = widget(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
