/*
 * Maps icon names to drawables from the app's resources through one shared instance. getInstance
 * creates that instance on first use and records the latest activity on every call. It captures
 * Resources only from the first activity it sees. getMenuIcon resolves a name by looking in the
 * extensions map first, then falling back to a fixed switch over built-in names.
 */
package com.norvario.core.manifest.runners;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.manifest.models.Extension;

import java.util.HashMap;
import java.util.Map;

public class ManifestResourceRunner {

    /**
     * Name-to-Extension entries consulted before the built-in table, so a key here wins even when
     * it matches a built-in case.
     */
    private Map<String, Extension> extensions = new HashMap<>();

    /**
     * Held in a static field and created lazily by getInstance, so every caller shares the same
     * extensions map and Resources.
     */
    private static ManifestResourceRunner instance = null;
    private CoordinatorActivity mAct;
    /**
     * Filled once from the first activity passed to getInstance and never replaced, so later calls
     * keep using those Resources.
     */
    private Resources res;

    private ManifestResourceRunner() {}

    public static ManifestResourceRunner getInstance(CoordinatorActivity act) {
        if(instance == null) {
            instance = new ManifestResourceRunner();
        }
        // Overwritten on every call, even when the instance already exists, so it always holds the
        // most recent caller.
        instance.mAct = act;
        // The null check means a second activity's Resources are ignored once the first has been
        // stored.
        if(instance.res == null) {
            instance.res = act.getResources();
        }
        return instance;
    }

    /**
     * Returns null only for a null name; any other name yields a drawable, because unmatched names
     * fall to the default case.
     */
    public Drawable getMenuIcon(String name) {

        Drawable retVal = null;

        if(name == null) {
            return retVal;
        }

        // Checked before the switch, so an extension can replace a built-in icon of the same name.
        if(extensions.containsKey(name)) {
            return res.getDrawable(extensions.get(name).getResource());
        }

        // Matching is exact and case-sensitive: "iPhone" and "iphone" are both listed, but any
        // other casing falls to the default. Several names share an image; "options" and
        // "settings" both load R.drawable.settings, and "submitATip" and "formSubmitTip" both load
        // formsubmittip.
        switch(name) {
            case "accident": return res.getDrawable(R.drawable.accident);
            case "submitATip": return res.getDrawable(R.drawable.formsubmittip);
            case "submitatip": return res.getDrawable(R.drawable.submitatip);
            case "mostWanted": return res.getDrawable(R.drawable.mostwanted);
            case "tabbarHome": return res.getDrawable(R.drawable.tabbarhome);
            case "tabbarNews": return res.getDrawable(R.drawable.tabbarnews);
            case "tabbarSettings": return res.getDrawable(R.drawable.tabbarsettings);
            case "tabbarSocialMedia": return res.getDrawable(R.drawable.tabbarsocialmedia);
            case "tabbarWeather": return res.getDrawable(R.drawable.tabbarweather);
            case "sexOffenders": return res.getDrawable(R.drawable.sexoffenders);
            case "divisions": return res.getDrawable(R.drawable.divisions);
            case "fingerprint": return res.getDrawable(R.drawable.fingerprint);
            case "mobilePhone": return res.getDrawable(R.drawable.mobilephone);
            case "iPhone":
            case "iphone": return res.getDrawable(R.drawable.iphone);
            case "mapPin": return res.getDrawable(R.drawable.mappin);
            case "question": return res.getDrawable(R.drawable.question);
            case "options": return res.getDrawable(R.drawable.settings);
            case "traffic": return res.getDrawable(R.drawable.traffic);
            case "tabbarResources": return res.getDrawable(R.drawable.tabbarresources);
            case "programs": return res.getDrawable(R.drawable.programs);
            case "alcohol": return res.getDrawable(R.drawable.alcohol);
            case "report": return res.getDrawable(R.drawable.report);
            case "school": return res.getDrawable(R.drawable.school);
            case "search": return res.getDrawable(R.drawable.search);
            case "shield": return res.getDrawable(R.drawable.shield);
            case "wanted": return res.getDrawable(R.drawable.wanted);
            // Some keys load a resource with a different name, such as comments5 for "comments",
            // bars for "jail" and homeicon for "home", so a search by resource name will not find
            // the key.
            case "comments": return res.getDrawable(R.drawable.comments5);
            case "contacts": return res.getDrawable(R.drawable.contacts);
            case "profile": return res.getDrawable(R.drawable.profile);
            case "moreDots": return res.getDrawable(R.drawable.moredots);
            case "morePlus": return res.getDrawable(R.drawable.moreplus);
            case "calendar": return res.getDrawable(R.drawable.calendar);
            case "pushNotifications": return res.getDrawable(R.drawable.pushnotifications);
            case "dog": return res.getDrawable(R.drawable.dog);
            case "eye": return res.getDrawable(R.drawable.eye);
            case "gun": return res.getDrawable(R.drawable.gun);
            case "book": return res.getDrawable(R.drawable.book);
            case "feed": return res.getDrawable(R.drawable.feed);
            case "form": return res.getDrawable(R.drawable.form);
            case "home": return res.getDrawable(R.drawable.homeicon);
            case "jail": return res.getDrawable(R.drawable.bars);
            case "link": return res.getDrawable(R.drawable.link);
            case "mail": return res.getDrawable(R.drawable.mail);
            case "map1": return res.getDrawable(R.drawable.map);
            case "menu": return res.getDrawable(R.drawable.menu);
            case "news": return res.getDrawable(R.drawable.news);
            case "team": return res.getDrawable(R.drawable.team);
            case "vine": return res.getDrawable(R.drawable.vine);
            case "handcuffs": return res.getDrawable(R.drawable.handcuffs);
            case "tabbarNotifications": return res.getDrawable(R.drawable.tabbarnotifications);
            case "handshake": return res.getDrawable(R.drawable.handshake);
            case "alert": return res.getDrawable(R.drawable.alert);
            case "crime": return res.getDrawable(R.drawable.crime);
            case "drugs": return res.getDrawable(R.drawable.drugs);
            case "globe": return res.getDrawable(R.drawable.globe);
            case "house": return res.getDrawable(R.drawable.house);
            case "links": return res.getDrawable(R.drawable.links);
            case "money": return res.getDrawable(R.drawable.money);
            case "phone": return res.getDrawable(R.drawable.phone);
            case "price": return res.getDrawable(R.drawable.price);
            case "checklist": return res.getDrawable(R.drawable.checklist);
            case "warrants": return res.getDrawable(R.drawable.warrants);
            case "medical": return res.getDrawable(R.drawable.medical);
            case "lighting": return res.getDrawable(R.drawable.lightning);
            case "formSubmitTip": return res.getDrawable(R.drawable.formsubmittip);
            case "tabbarProfile": return res.getDrawable(R.drawable.tabbarprofile);
            case "weather": return res.getDrawable(R.drawable.weather);
            case "notifications": return res.getDrawable(R.drawable.notifications);
            case "settings": return res.getDrawable(R.drawable.settings);
            case "evacuation": return res.getDrawable(R.drawable.evacuation);
            case "thumbsUp": return res.getDrawable(R.drawable.thumbsup);
            case "moreIcons": return res.getDrawable(R.drawable.moreicons);
            case "inmates": return res.getDrawable(R.drawable.inmates);
            case "information": return res.getDrawable(R.drawable.information);
            case "tabbarMap": return res.getDrawable(R.drawable.tabbarmap);
            // Any name not listed above gets the tableabout drawable instead of null.
            default: return res.getDrawable(R.drawable.tableabout);
        }
    }
}
