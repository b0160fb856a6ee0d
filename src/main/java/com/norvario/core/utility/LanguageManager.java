package com.norvario.core.utility;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * LanguageManager - Used for managing languages and language changing,
 * abstracts much of the difficulty of implementing language changing
 */

public class LanguageManager {

    // List of languages, add them here!
    // getKey() maps each of them to an ISO 639-1 language code
    public final static String ENGLISH = "ENG";
    public final static String FRENCH = "FRE";
    public final static String SPANISH = "SPA";
    public final static String ITALIAN = "ITA";
    public final static String OTHER = "AUTO";

    /**
     * Maps a language constant to its ISO 639-1 code. AUTO falls back to "en", unknown values give
     * null, and a null lang throws.
     */
    public static String getKey(String lang) {
        String key;
        switch (lang) {
            case ENGLISH:
                key = "en";
                break;
            case FRENCH:
                key = "fr";
                break;
            case SPANISH:
                key = "es";
                break;
            case ITALIAN:
                key = "it";
                break;
            case OTHER:
                key = "en";
                break;
            default:
                key = null;
        }
        return key;
    }


    /**
     * getSystemLocale() - Gets the Android Locale (device language).
     *
     * Starting in API Level N the first entry of getLocales() is used,
     * on older versions the deprecated locale field.
     *
     * @param context Context used to read the resource configuration.
     * @return The user's default system locale. WARNING: This is not
     *         guaranteed to be supported in OCV UI.
     */
    public static Locale getSystemLocale(Context context) {
        Locale userLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a locale list, and its first entry is the
            // primary user locale.
            userLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            userLocale = context.getResources().getConfiguration().locale;
        }
        return userLocale;
    }

}
