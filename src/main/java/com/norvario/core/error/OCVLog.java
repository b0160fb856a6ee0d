/*
 * Static logging helper: each call compares the global LOG_LEVEL against a threshold before
 * writing to Android's log. The i and e methods and the two-argument d also append a timestamped
 * line to an in-memory session string, whatever the level. cache saves that string to the "prefs"
 * shared preferences under "log", and getLastSessionLog reads it back between start and end
 * markers, so nothing but "No Log" is shown until cache has run. The string constants give call
 * sites shared tags.
 */
package com.norvario.core.error;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A logging utility. A way of streamlining the logging process.
 */

public class OCVLog {

    /**
     * Lower numbers show more: VERBOSE (0) passes every check and NONE (3) passes none.
     */
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_ERROR = 2;
    public static final int LOG_LEVEL_NONE = 3;

    public static final String WARNING = "OCV - Warning";
    public static final String ERROR = "OCV - Error";
    public static final String INFORMATION = "OCV - Information";
    public static final String LAYOUT = "OCV - Layout Error";
    public static final String LAYOUT_WARNING = "OCV - Layout Warning";
    public static final String MEMORY_WARNING = "OCV - Memory Warning";
    public static final String CRITICAL_ERROR = "OCV - Critical Error";
    public static final String MEMORY_ERROR = "OCV - Out of Memory";
    public static final String FATAL_ERROR = "OCV - Fatal Error";
    public static final String NETWORK_ERROR = "OCV - Network Error";
    public static final String TICKER = "OCV - Ticker Tape";
    public static final String PUSH = "OCV - Push";
    public static final String POST = "OCV - POST Error";
    public static final String FEED = "OCV - Feed";
    public static final String BLOG = "OCV - Blog";
    public static final String ADAPTER = "OCV - Adapter";
    public static final String GALLERY_LOAD = "OCV - Gallery Load Error";
    public static final String TYPE_MISMATCH = "OCV - Type Mismatch";
    public static final String PARSE = "OCV - Parse Error";
    public static final String PARSE_WARNING = "OCV - Key not found";
    public static final String BIND_ERROR = "OCV - Generic Bind Error";
    public static final String VIEW = "OCV - Generic View";
    public static final String CALENDAR = "OCV - Calendar Bind Error";
    public static final String CAMERA = "OCV - Camera Image Error";
    public static final String NO_INTERNET = "OCV - No Internet Connection";
    public static final String SLIDER = "OCV - Slider";
    public static final String MAP = "OCV - Map";
    public static final String SOCIAL_MEDIA = "OCV - Social Media Error";
    public static final String WEATHER = "OCV - Weather Widget";
    public static final String CACHE = "OCV - Caching Error";

    /**
     * An uninitialized static int, so it starts at 0 (LOG_LEVEL_VERBOSE) and everything logs until
     * setLogLevel changes it.
     */
    public static int LOG_LEVEL;

    /**
     * Grows with every i, e and two-argument d call; nothing in this class clears it, and cache
     * persists its current contents.
     */
    private static String session = "";

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    private static String getCurrentTime() {

        // 12-hour clock with an AM/PM marker, then month/day/two-digit year; Locale.ENGLISH keeps
        // the marker text fixed whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa MM/dd/yy", Locale.ENGLISH);

        return dateFormat.format(new Date());
    }

    public static void i(String type, String msg) {

        // Info reaches logcat only at VERBOSE (0); at DEBUG (1) it is dropped, and null or empty
        // messages are never sent to logcat.
        if (LOG_LEVEL == LOG_LEVEL_VERBOSE) {
            if (msg != null && !msg.equals("")) {
                Log.i(type, msg);
            }
        }

        // Appended regardless of level or empty input, so a null msg is recorded as the text
        // "null".
        session += type + " @ " + getCurrentTime() + " : " + msg + "\n";
    }

    public static void d(String type, String msg) {

        // Passes at VERBOSE and DEBUG (0 and 1); unlike i, the timestamp goes into the tag rather
        // than the message.
        if (LOG_LEVEL < LOG_LEVEL_ERROR) {
            if (msg != null && !msg.equals("")) {
                Log.d(type + " @ " + getCurrentTime(), msg);
            }
        }

        session += type + " @ " + getCurrentTime() + " : " + msg + "\n";
    }

    /**
     * Same logcat rule as d(type, msg), but nothing is appended to the session and isDebug is not
     * read.
     */
    public static void d(boolean isDebug, String type, String msg) {

        if (LOG_LEVEL < LOG_LEVEL_ERROR) {
            if (msg != null && !msg.equals("")) {
                Log.d(type + " @ " + getCurrentTime(), msg);
            }
        }
    }


    public static void e(String type, String msg) {

        // Errors print at every level except NONE (3).
        if (LOG_LEVEL < LOG_LEVEL_NONE) {
            if (msg != null && !msg.equals("")) {
                Log.e(type + " @ " + getCurrentTime(), msg);
            }
        }

        session += type + " @ " + getCurrentTime() + " : " + msg + "\n";
    }

    /**
     * Stores the session log in shared preferences so it can later
     * be viewed.
     *
     * @param context the context of the application
     */
    public static void cache(Context context) {
        // Overwrites any previously cached session; apply commits asynchronously, and the "prefs"
        // file and "log" key must match those read by getLastSessionLog.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("log", session).apply();
    }

    public static String getLastSessionLog(Context context) {

        String log = "Start Of Log\n-------------\n";

        try {
            // Returns "No Log" when cache was never called; an exception here is logged through e,
            // which appends to the current session.
            log += context.getSharedPreferences("prefs",
                    Context.MODE_PRIVATE).getString("log", "No Log");
        } catch (Exception e) {

            OCVLog.e(CACHE, "Couldn't load the last session!");

        }

        // The footer is added on both the success and failure paths.
        log += "\n-------------\nEnd Of Log";

        return log;
    }

}
