/*
 * Turns a JSON weather feed into a Vector of WeatherItem records, each tagged with a WeatherItem
 * type such as current conditions, daily forecast, hourly forecast, alert or radar link. The
 * constructor records a parse mode and starts the task at once. parse uses that mode to pick one
 * of several parse methods over the same raw content. Each method reads its sections in a fixed
 * order inside separate try blocks, so a missing or malformed section is logged and skipped while
 * the other sections still produce items. Within a section, most fields are read in their own try
 * blocks, so an absent field leaves the item's default value instead of dropping the item.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for weather feeds, built on BaseParser and run as an asynchronous task that reports
 * through the start, end and result delegates passed to the constructor.
 */
public class WeatherParser extends BaseParser<WeatherItem> {
    
    /**
     * Parse modes for the constructor's parseType argument. Only FULL and WIDGET have their own
     * branches in parse; HOURLY, DAILY and WEEKLY make parse return null, and any other int, for
     * example 4, falls through to parseForecastItems.
     */
    public static final int WIDGET = 0;
    public static final int HOURLY = 1;
    public static final int DAILY = 2;
    public static final int WEEKLY = 3;
    public static final int FULL = -1;
    
    /**
     * Mode chosen at construction. The initializer equals FULL, but every constructor call
     * overwrites it before the task starts.
     */
    private int parseType = -1; 

    /**
     * Builds the parser and starts it on AsyncTask's shared thread pool, so a caller only
     * constructs it and then waits for the delegates; it is never executed separately.
     */
    public WeatherParser(int parseType, Delegate dStart, Delegate dEnd, ReturnDelegate<Vector<WeatherItem>> dResult, String url) {
        super(dStart, dEnd, dResult, url);
        // Set before executeOnExecutor below because parse branches on this field, and the task is
        // already running once that call returns.
        this.parseType = parseType;
        
        // Execute
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Parses a feed whose forecast block sits under either "data" or "forecast". Items are
     * appended in a fixed order: alerts, radar links, one current-conditions item, one item per
     * daily entry, then one item per hourly entry. Each of those five groups has its own try
     * block, so any group can be empty on its own.
     */
    public Vector<WeatherItem> parseFullWeatherItems(String content) {
        // Get source string
        String inputString = getSourceString(content);

        // Shared output for every section below. Items from a section that fails partway stay in
        // it if they were already added.
        Vector<WeatherItem> result = new Vector<WeatherItem>();
        try {
            // If the content is not a JSON object, the outer catch logs the error and the method
            // returns an empty vector, not null.
            JSONObject jObj = new JSONObject(inputString);
            try {
                // The forecast block is read first in this section. If the root has neither "data"
                // nor "forecast", get throws and the alerts below are skipped even when "alerts"
                // exists.
                JSONObject jObject1 = (JSONObject) jObj.get(jObj.has("data") ? "data" : "forecast");
                // Alerts are expected at alerts.feed.entry, and that value must be an array.
                JSONObject jObject2 = (JSONObject) jObj.get("alerts");
                JSONObject jObj2 = (JSONObject) jObject2.get("feed");
                JSONArray jArray = (JSONArray) jObj2.get("entry");
                // A bad entry is logged and skipped by the inner catch, so the loop goes on with
                // the next index.
                for (int i=0; i < jArray.length(); i++) {
                    try {
                        JSONObject entry = jArray.getJSONObject(i);
                        WeatherItem wItem = new WeatherItem();
                        wItem.setType(WeatherItem.ALERTS);
                        try {
                            // Every alert copies the timezone of the whole forecast block, not a
                            // value of its own.
                            wItem.setTimezone(jObject1.getString("timezone"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setAlertsTitle(entry.getString("title"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setAlertsDescription(entry.getString("summary"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setAlertsDate(entry.getString("updated"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }

                        result.add(wItem);
                    } catch (JSONException e) {
                        OCVLog.i("OCV - Weather Widget", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
            
            try {
                // Radar links come from radar.data, an array of objects with "title" and "link".
                JSONObject jObject2 = (JSONObject) jObj.get("radar");
                JSONArray jArray = (JSONArray) jObject2.get("data");
                for (int i=0; i < jArray.length(); i++) {
                    try {
                        JSONObject entry = jArray.getJSONObject(i);
                        WeatherItem wItem = new WeatherItem();
                        wItem.setType(WeatherItem.RADAR);
                        // Name and URL share one try block. If either key is missing the item is
                        // never added, so radar items always carry both values.
                        wItem.setRadarName(entry.getString("title"));
                        wItem.setRadarUrl(entry.getString("link"));
                        result.add(wItem);
                    }  catch (Exception e) {
                        OCVLog.i("OCV - Weather Widget", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
            
            try {
                // Current conditions combine forecast.currently with the first entry of
                // forecast.daily.data. A missing "currently" or "daily" block skips only this one
                // item.
                JSONObject jObject1 = (JSONObject) jObj.get(jObj.has("data") ? "data" : "forecast");
                JSONObject jObject2 = (JSONObject) jObject1.get("currently");
                JSONObject jObj2 = (JSONObject) jObject1.get("daily");
                JSONArray jArray = (JSONArray) jObj2.get("data");
                // JSONArray.get throws on an empty array, so an empty daily list produces no
                // current-conditions item.
                JSONObject entry = (JSONObject) jArray.get(0);

                WeatherItem wItem = new WeatherItem();
                wItem.setType(WeatherItem.CURRENT);
                try {
                    wItem.setHumidity(jObject2.getDouble("humidity"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setFeels_like(jObject2.getDouble("apparentTemperature"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setSummary_current(jObject2.getString("summary"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    // Latitude and longitude share a try block. If latitude is missing, longitude
                    // is not read either.
                    wItem.setLatitude(jObject1.getDouble("latitude"));
                    wItem.setLongitude(jObject1.getDouble("longitude"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setTimezone(jObject1.getString("timezone"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    // "time" is read as an int, so the value is stored as given, with no scaling
                    // to milliseconds.
                    wItem.setLastUpdated(jObject2.getInt("time"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setIcon(jObject2.getString("icon"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setCurrentTemp(jObject2.getDouble("temperature"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    // The high and low come from today's daily entry, not from "currently". If
                    // temperatureMax is missing, the low is skipped too.
                    wItem.setHiTemp(entry.getDouble("temperatureMax"));
                    wItem.setLoTemp(entry.getDouble("temperatureMin"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setWindSpeed(jObject2.getDouble("windSpeed"));
                    wItem.setWindBearing(jObject2.getInt("windBearing"));    
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setPressure(jObject2.getDouble("pressure"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setSunriseTime(entry.getInt("sunriseTime"));
                    wItem.setSunsetTime(entry.getInt("sunsetTime"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                
                result.add(wItem);
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
            
            
            try {
                // Each element of forecast.daily.data becomes one forecast item, in array order.
                JSONObject jObject2 = (JSONObject) jObj.get(jObj.has("data") ? "data" : "forecast");
                JSONObject jObj2 = (JSONObject) jObject2.get("daily");
                JSONArray jArray = (JSONArray) jObj2.get("data");

                for (int i=0; i < jArray.length(); i++) {
                    try {
                        JSONObject entry = jArray.getJSONObject(i);
                        WeatherItem wItem = new WeatherItem();
                        wItem.setType(WeatherItem.FORECAST);
                        try {
                            // The timezone is read from the forecast block on every iteration, so
                            // all daily items share the same value.
                            wItem.setTimezone(jObject2.getString("timezone"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setIcon(entry.getString("icon"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setHiTemp(entry.getDouble("temperatureMax"));
                            wItem.setLoTemp(entry.getDouble("temperatureMin"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        
                        try {
                            wItem.setWindSpeed(entry.getDouble("windSpeed"));
                            wItem.setWindBearing(entry.getInt("windBearing"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setPressure(entry.getDouble("pressure"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setSummary(entry.getString("summary"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setSunriseTime(entry.getInt("sunriseTime"));
                            wItem.setSunsetTime(entry.getInt("sunsetTime"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            // The daily date keeps the raw "time" value as an int, unlike the
                            // hourly section below, which converts to milliseconds.
                            wItem.setDate(entry.getInt("time"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setChanceOfPrecipitation(entry.getDouble("precipProbability"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setDewPoint(entry.getDouble("dewPoint"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setCloudCover(entry.getDouble("cloudCover"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setHumidity(entry.getDouble("humidity"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        
                        result.add(wItem);
                    }  catch (JSONException e) {
                        OCVLog.i("OCV - Weather Widget", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
            
            try {
                // Hourly items come from forecast.hourly.data. Unlike the sections above, this one
                // catches any Exception.
                JSONObject jObject2 = (JSONObject) jObj.get(jObj.has("data") ? "data" : "forecast");
                JSONObject jObj2 = (JSONObject) jObject2.get("hourly");
                JSONArray jArray = (JSONArray) jObj2.get("data");
                
                // This loop has no per-entry try, so the first entry that is not an object ends
                // the hourly list. Hours already added stay in the result.
                for (int i=0; i < jArray.length(); i++) {
                    JSONObject entry = jArray.getJSONObject(i);
                    WeatherItem wItem = new WeatherItem();
                    wItem.setType(WeatherItem.HOURLY);
                    try {
                        // Seconds are scaled to milliseconds, so a "time" of 3600 is stored as
                        // 3600000.
                        wItem.setDate(entry.getLong("time")*1000);
                    } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                    try {
                        wItem.setIcon(entry.getString("icon"));
                    } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                    try {
                        wItem.setHourTemp(entry.getDouble("temperature"));
                    } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                    
                    result.add(wItem);
                }
            } catch (Exception e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
        } catch (JSONException e) {
            OCVLog.i("OCV - Weather Widget", e.getMessage());    
        }
        // May hold items from some sections even if others failed. It is never null.
        return result;
    }
    
    /**
     * Parses a feed whose forecast block must sit under "data". Items are appended in this order:
     * one current-conditions item, a daily-summary item, one item per day, any alerts, an
     * hourly-summary item, then one item per hour. Unlike the other methods, this one records
     * units, ozone, precipitation intensities, moon phase and the times of the high and low.
     */
    public Vector<WeatherItem> parseForecastItems(String content) {
        // Get source string
        String inputString = getSourceString(content);
        
        Vector<WeatherItem> result = new Vector<WeatherItem>();
        // Empty content yields an empty vector without trying to build a JSONObject.
        if (inputString.length() > 0) {
            try {
                JSONObject jObj = new JSONObject(inputString);
                try {
                    // Only "data" is accepted here; a feed that uses "forecast" makes all three
                    // sections below fail and the result empty.
                    JSONObject jObject1 = (JSONObject) jObj.get("data");
                    JSONObject jObj2 = (JSONObject) jObject1.get("currently");
                    JSONArray jArray = (JSONArray) ((JSONObject) jObject1.get("daily")).get("data");
                    // getJSONObject throws when "flags" is absent, and that exception skips the
                    // whole current-conditions item, not just the units.
                    JSONObject flags = jObject1.getJSONObject("flags");

                    JSONObject entry = (JSONObject) jArray.get(0);

                    WeatherItem wItem = new WeatherItem();
                    wItem.setType(WeatherItem.CURRENT);
                    // Units are copied only when flags has a "units" key. Otherwise the item keeps
                    // its default.
                    if (flags != null && flags.has("units"))
                        wItem.setUnits(flags.getString("units"));
                    try {
                        wItem.setFeels_like(jObj2.getDouble("apparentTemperature"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setHumidity(jObj2.getDouble("humidity"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setSummary_current(jObj2.getString("summary"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setLatitude(jObject1.getDouble("latitude"));
                        wItem.setLongitude(jObject1.getDouble("longitude"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setTimezone(jObject1.getString("timezone"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setLastUpdated(jObj2.getInt("time"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setIcon(jObj2.getString("icon"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setCurrentTemp(jObj2.getDouble("temperature"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        // This method takes today's high and low from temperatureHigh and
                        // temperatureLow, while the daily loop below and the other parse methods
                        // use temperatureMax and temperatureMin.
                        wItem.setHiTemp(entry.getDouble("temperatureHigh"));
                        wItem.setLoTemp(entry.getDouble("temperatureLow"));
                    } catch (Exception e) { e.printStackTrace(); }
                    
                    try {
                        wItem.setWindSpeed(jObj2.getDouble("windSpeed"));
                        wItem.setWindBearing(jObj2.getInt("windBearing"));    
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        // Pressure and chance of precipitation share a try block, so a missing
                        // pressure also leaves the precipitation chance unset.
                        wItem.setPressure(jObj2.getDouble("pressure"));
                        wItem.setChanceOfPrecipitation(jObj2.getDouble("precipProbability"));
                    } catch (Exception e) { e.printStackTrace(); }
                    try {
                        wItem.setSunriseTime(entry.getInt("sunriseTime"));
                        wItem.setSunsetTime(entry.getInt("sunsetTime"));
                    } catch (Exception e) { e.printStackTrace(); }
                    
                    try {
                        // These extra daily fields are optional. Failures are dropped without
                        // logging, unlike the fields above, which print a stack trace.
                        wItem.setDewPoint(entry.getDouble("dewPoint"));
                    } catch (Exception e) { }
                    try {
                        wItem.setOzone(entry.getDouble("ozone"));
                    } catch (Exception e) { }
                    try {
                        wItem.setAvgPrecip(entry.getDouble("precipIntensity"));
                    } catch (Exception e) { }
                    try {
                        wItem.setMaxPrecip(entry.getDouble("precipIntensityMax"));
                    } catch (Exception e) { }
                    try {
                        wItem.setMoonPhase(entry.getDouble("moonPhase"));
                    } catch (Exception e) { }
                    try {
                        wItem.setHighestTime(entry.getLong("temperatureHighTime"));
                    } catch (Exception e) { }
                    try {
                        wItem.setLowestTime(entry.getLong("temperatureLowTime"));
                    } catch (Exception e) { }
                    
                    result.add(wItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jObject1 = (JSONObject) jObj.get("data");
                    JSONObject jObj2 = (JSONObject) jObject1.get("daily");
                    JSONArray jArray = (JSONArray) jObj2.get("data");

                    WeatherItem wItem = new WeatherItem();
                    // A header item that carries only the daily summary is added before the day
                    // entries. Its type is computed from WeatherItem.FORECAST and is not the plain
                    // FORECAST value.
                    wItem.setType(WeatherItem.FORECAST * 6);
                    // This read has no try of its own: if daily has no "summary", neither the
                    // header nor any day entry is added.
                    wItem.setSummary(jObj2.getString("summary"));
                    result.add(wItem);
                    
                    // Each day is wrapped in its own try, so a non-object entry is skipped and the
                    // loop goes on.
                    for (int i=0; i < jArray.length(); i++) {
                        try {
                            JSONObject entry = jArray.getJSONObject(i);
                            WeatherItem nextItem = new WeatherItem();
                            nextItem.setType(WeatherItem.FORECAST);
                            try {
                                nextItem.setTimezone(jObject1.getString("timezone"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setIcon(entry.getString("icon"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setHiTemp(entry.getDouble("temperatureMax"));
                                nextItem.setLoTemp(entry.getDouble("temperatureMin"));
                            } catch (Exception e) { e.printStackTrace(); }
                            
                            try {
                                nextItem.setWindSpeed(entry.getDouble("windSpeed"));
                                nextItem.setWindBearing(entry.getInt("windBearing"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setPressure(entry.getDouble("pressure"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setSummary(entry.getString("summary"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setSunriseTime(entry.getInt("sunriseTime"));
                                nextItem.setSunsetTime(entry.getInt("sunsetTime"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                // The date is kept as the raw int "time" value, the same as in
                                // parseFullWeatherItems' daily loop.
                                nextItem.setDate(entry.getInt("time"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setChanceOfPrecipitation(entry.getDouble("precipProbability"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setDewPoint(entry.getDouble("dewPoint"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setCloudCover(entry.getDouble("cloudCover"));
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                nextItem.setHumidity(entry.getDouble("humidity"));
                            } catch (Exception e) { e.printStackTrace(); }
                            
                            try {
                                // Optional per-day extras, ignored silently when absent, as for
                                // the current item.
                                nextItem.setOzone(entry.getDouble("ozone"));
                            } catch (Exception e) { }
                            try {
                                nextItem.setAvgPrecip(entry.getDouble("precipIntensity"));
                            } catch (Exception e) { }
                            try {
                                nextItem.setMaxPrecip(entry.getDouble("precipIntensityMax"));
                            } catch (Exception e) { }
                            try {
                                nextItem.setMoonPhase(entry.getDouble("moonPhase"));
                            } catch (Exception e) { }
                            try {
                                nextItem.setHighestTime(entry.getLong("temperatureHighTime"));
                            } catch (Exception e) { }
                            try {
                                nextItem.setLowestTime(entry.getLong("temperatureLowTime"));
                            } catch (Exception e) { }
                            result.add(nextItem);
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();    
                }
                
                try {
                    JSONObject jObject1 = (JSONObject) jObj.get("data");
                    // Both the hourly block and its data array are looked up before the alerts, so
                    // if "hourly" is missing, alerts are never read.
                    JSONObject jObject2 = (JSONObject) jObject1.get("hourly");
                    JSONArray jArray = (JSONArray) jObject2.get("data");
                    
                    // Alerts are optional; any failure just ends the alert list
                    try {
                        // Alerts here are a plain array under data.alerts, unlike the
                        // alerts.feed.entry path used by the other methods.
                        JSONArray alerts = (JSONArray) jObject1.get("alerts");
                        for (int i=0; i < alerts.length(); i++) {
                            JSONObject entry = alerts.getJSONObject(i);
                            WeatherItem wItem = new WeatherItem();
                            wItem.setType(WeatherItem.ALERTS);
                            wItem.setAlertsDescription(entry.getString("description"));
                            
                            // Pattern output is month and day without padding, a four-digit year,
                            // and a 12-hour clock with an AM/PM marker. Locale.ENGLISH fixes the
                            // marker text; the time zone is the device default, not the feed's
                            // timezone.
                            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy hh:mm aa", Locale.ENGLISH);
                            // "time" and "expires" are epoch seconds, scaled by 1000 for Date, and
                            // joined into one "start until end" string.
                            wItem.setAlertsDate(sdf.format(new Date(entry.getLong("time")*1000))+" until "+sdf.format(new Date(entry.getLong("expires")*1000)));
                            wItem.setAlertsTitle(entry.getString("title"));
                            result.add(wItem);
                        }
                    } catch (Exception e) { }
                    
                    WeatherItem summaryItem = new WeatherItem();
                    // A header item carrying the hourly summary goes in just before the hour
                    // entries. Its type is computed from WeatherItem.HOURLY.
                    summaryItem.setType(WeatherItem.HOURLY * 4);
                    // Without an hourly "summary" this throws. The section then ends after the
                    // alerts, with no header and no hours.
                    summaryItem.setSummary(jObject2.getString("summary"));
                    result.add(summaryItem);
                    
                    // There is no per-entry try here either, so a bad element ends the hour list
                    // and keeps the hours already added.
                    for (int i=0; i < jArray.length(); i++) {
                        JSONObject entry = jArray.getJSONObject(i);
                        WeatherItem wItem = new WeatherItem();
                        wItem.setType(WeatherItem.HOURLY);
                        try {
                            // Converted to milliseconds, as in parseFullWeatherItems, so a "time"
                            // of 7200 becomes 7200000.
                            wItem.setDate(entry.getLong("time")*1000);
                        } catch (Exception e) { e.printStackTrace(); }
                        try {
                            wItem.setIcon(entry.getString("icon"));
                        } catch (Exception e) { e.printStackTrace(); }
                        try {
                            wItem.setHourTemp(entry.getDouble("temperature"));
                        } catch (Exception e) { e.printStackTrace(); }
                        try {
                            wItem.setChanceOfPrecipitation(entry.getDouble("precipProbability"));
                        } catch (Exception e) { e.printStackTrace(); }
                        result.add(wItem);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();    
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Empty when the content was empty or unparseable, never null.
        return result;
    }
 
    /**
     * Reads only the alert and radar groups, using the same paths and field rules as the first two
     * sections of parseFullWeatherItems. The forecast block must be under "forecast" for alerts to
     * be read.
     */
    private Vector<WeatherItem> parseRadarAlertsItems(String content) {
        // Get source string
        String inputString = getSourceString(content);

        Vector<WeatherItem> result = new Vector<WeatherItem>();
        try {
            JSONObject jObj = new JSONObject(inputString);
            try {
                // Only the "forecast" key is tried. With a "data" feed this lookup throws and no
                // alerts are read, though radar links still are.
                JSONObject jObject1 = (JSONObject) jObj.get("forecast");
                JSONObject jObject2 = (JSONObject) jObj.get("alerts");
                JSONObject jObj2 = (JSONObject) jObject2.get("feed");
                JSONArray jArray = (JSONArray) jObj2.get("entry");
                for (int i=0; i < jArray.length(); i++) {
                    try {
                        JSONObject entry = jArray.getJSONObject(i);
                        WeatherItem wItem = new WeatherItem();
                        wItem.setType(WeatherItem.ALERTS);
                        try {
                            wItem.setTimezone(jObject1.getString("timezone"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setAlertsTitle(entry.getString("title"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setAlertsDescription(entry.getString("summary"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                        try {
                            wItem.setAlertsDate(entry.getString("updated"));
                        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }

                        result.add(wItem);
                    } catch (JSONException e) {
                        OCVLog.i("OCV - Weather Widget", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
            
            try {
                // Radar parsing is separate from alerts, so a missing "alerts" or "forecast" key
                // does not stop radar items.
                JSONObject jObject2 = (JSONObject) jObj.get("radar");
                JSONArray jArray = (JSONArray) jObject2.get("data");
                for (int i=0; i < jArray.length(); i++) {
                    try {
                        JSONObject entry = jArray.getJSONObject(i);
                        WeatherItem wItem = new WeatherItem();
                        wItem.setType(WeatherItem.RADAR);
                        wItem.setRadarName(entry.getString("title"));
                        wItem.setRadarUrl(entry.getString("link"));
                        result.add(wItem);
                    }  catch (Exception e) {
                        OCVLog.i("OCV - Weather Widget", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
        } catch (JSONException e) {
            OCVLog.i("OCV - Weather Widget", e.getMessage());    
        }
        return result;
    }
    
    /**
     * Builds one current-conditions item from a feed whose forecast block is under "forecast":
     * location, icon, current temperature, and today's high and low.
     */
    public WeatherItem parseWeatherWidget(String content) {
        // Get source string
        String inputString = getSourceString(content);

        WeatherItem wItem = new WeatherItem();
        try {
            JSONObject jObj = new JSONObject(inputString);
            try {
                // If "forecast", "currently" or "daily" is missing, or the daily list is empty,
                // the catch below leaves the item with no fields set, not even its type.
                JSONObject jObject1 = (JSONObject) jObj.get("forecast");
                JSONObject jObj2 = (JSONObject) jObject1.get("currently");
                JSONObject jObj3 = (JSONObject) jObject1.get("daily");
                JSONArray jArray = (JSONArray) jObj3.get("data");
                // Today's high and low come from the first daily entry.
                JSONObject entry = (JSONObject) jArray.get(0);
                
                wItem.setType(WeatherItem.CURRENT);
                try {
                    wItem.setLatitude(jObject1.getDouble("latitude"));
                    wItem.setLongitude(jObject1.getDouble("longitude"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setIcon(jObj2.getString("icon"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setCurrentTemp(jObj2.getDouble("temperature"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setHiTemp(entry.getDouble("temperatureMax"));
                    wItem.setLoTemp(entry.getDouble("temperatureMin"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
        } catch (JSONException e) {
            OCVLog.i("OCV - Weather Widget", e.getMessage());    
        }
        
        // Always returns an item, never null, even when nothing could be read.
        return wItem;
    }
        
    
    /**
     * Same as parseWeatherWidget, but reads the block under "data" and also copies the overall
     * daily summary. parse uses it for WIDGET mode.
     */
    public WeatherItem parseLocationWidget(String content) {
        // Get source string
        String inputString = getSourceString(content);

        WeatherItem wItem = new WeatherItem();
        try {
            JSONObject jObj = new JSONObject(inputString);
            try {
                JSONObject jObject1 = (JSONObject) jObj.get("data");
                JSONObject jObj2 = (JSONObject) jObject1.get("currently");
                JSONObject jObj3 = (JSONObject) jObject1.get("daily");
                JSONArray jArray = (JSONArray) jObj3.get("data");
                JSONObject entry = (JSONObject) jArray.get(0);
                
                wItem.setType(WeatherItem.CURRENT);
                try {
                    wItem.setLatitude(jObject1.getDouble("latitude"));
                    wItem.setLongitude(jObject1.getDouble("longitude"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setIcon(jObj2.getString("icon"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setCurrentTemp(jObj2.getDouble("temperature"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    // The summary is taken from the daily block itself, not from today's entry, so
                    // it describes the whole daily range.
                    wItem.setSummary(jObj3.getString("summary"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
                try {
                    wItem.setHiTemp(entry.getDouble("temperatureMax"));
                    wItem.setLoTemp(entry.getDouble("temperatureMin"));
                } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
            } catch (JSONException e) {
                OCVLog.i("OCV - Weather Widget", e.getMessage());    
            }
        } catch (JSONException e) {
            OCVLog.i("OCV - Weather Widget", e.getMessage());    
        }
        
        // A blank item comes back on failure, so the WIDGET result always holds exactly one
        // element.
        return wItem;
    }

    /**
     * @see com.norvario.core.base.BaseParser#parse(java.lang.String)
     */
    @Override
    public Vector<WeatherItem> parse(String content) {
        // The raw feed is logged before any parsing.
        OCVLog.i("OCV - Feed", content);
        try {
            // Any exception that escapes a parse method, for example a failed cast of a JSON
            // value, is logged by the catch below, and null is returned.
            if(parseType == FULL) {
                return parseFullWeatherItems(content);
            } else if(parseType == WIDGET) {
                // The widget mode wraps its single item in a vector to fit the parse return type.
                Vector<WeatherItem> result = new Vector<WeatherItem>();
                WeatherItem item = parseLocationWidget(content);
                result.add(item);
                return result;
            } else if(parseType == HOURLY || parseType == DAILY || parseType == WEEKLY) {
                // These types yield no result
            } else {
                // Any mode value other than the five constants uses the "data"-based forecast
                // parser.
                return parseForecastItems(content);
            }
        } catch (Exception e) { OCVLog.i("OCV - Weather Widget", e.getMessage()); }
        // Reached for HOURLY, DAILY and WEEKLY, and after a caught exception, so callers of parse
        // must handle null.
        return null;
    }
}
