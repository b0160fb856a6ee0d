/*
 * Turns manifest JSON text into a Vector holding one ManifestObject, and does the work as a
 * BaseParser task on the shared AsyncTask thread pool. The static parse entry wraps the caller's
 * ReturnDelegate in a new parser and starts it. The overridden parse(String) first fills the
 * object's version lookup from data.lookup.android. It then builds one Manifest per key of
 * data.manifest and registers it in that shared object's manifest lookup. Nearly every Manifest
 * field is read inside its own try block, so a missing or mistyped key only logs and leaves that
 * field unset. Only structural failures make the whole result null.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;
import android.util.Log;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.manifest.models.BackgroundSlider;
import com.norvario.core.manifest.models.Beta;
import com.norvario.core.manifest.models.CalendarObject;
import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.ImageObject;
import com.norvario.core.manifest.models.LabelObject;
import com.norvario.core.manifest.models.LaunchPopupObject;
import com.norvario.core.manifest.models.LineObject;
import com.norvario.core.manifest.models.Menu;
import com.norvario.core.manifest.models.MultiMenuObject;
import com.norvario.core.manifest.models.SliderButtonsObject;
import com.norvario.core.manifest.models.SliderObject;
import com.norvario.core.manifest.models.SliderOverlayObject;
import com.norvario.core.manifest.models.TabBar;
import com.norvario.core.manifest.models.TileMenuOptions;
import com.norvario.core.models.BuildObject;
import com.norvario.core.models.CollectionObject;
import com.norvario.core.models.DigestObject;
import com.norvario.core.models.DrawerObject;
import com.norvario.core.models.DropDown;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.ManifestObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.PinButton;
import com.norvario.core.models.Popup;
import com.norvario.core.models.RoundedMenuOptions;
import com.norvario.core.models.ShadowObject;
import com.norvario.core.models.Submenu;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseParser, which must be an AsyncTask subclass because executeOnExecutor is called on
 * instances. The type argument fixes the result as a Vector of ManifestObject. Holds no fields of
 * its own, so every parse run builds its objects from scratch.
 */
public class ManifestParser extends BaseParser<ManifestObject>
{
    /**
     * Manifest parser constructor
     *
     * @param parent the Delegate
     * @param error the error Delegate
     * @param callback the callback to call when the parse is done or error is called
     * @param rawData the raw data to parse through
     */
    protected ManifestParser(Delegate parent, Delegate error, ReturnDelegate<Vector<ManifestObject>> callback, String rawData)
    {
        // Passes all four arguments straight to BaseParser. The static entry point below is the
        // only caller shown, and it supplies null for both parent and error.
        super(parent, error, callback, rawData);
    }

    /**
     * Parse raw data into manifest object
     *
     * @param returnDelegate a callback when the parse is done or error
     * @param rawData the raw json data that is the manifest
     */
    public static void parse(ReturnDelegate<Vector<ManifestObject>> returnDelegate, String rawData) {
        // Only the ReturnDelegate is given. Parent and error delegates stay null, so whatever
        // BaseParser does with them must tolerate their absence for this entry point.
        ManifestParser parser = new ManifestParser(null, null, returnDelegate, rawData);
        // THREAD_POOL_EXECUTOR lets several tasks run side by side instead of queueing behind each
        // other on the serial executor. Each call builds its own parser, so concurrent parses
        // share no parser state.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Produces the parser's result from the raw text. It returns a one-element Vector when the
     * outer structure is readable and null when any step outside the per-field try blocks throws.
     */
    @Override
    protected Vector<ManifestObject> parse(String rawData)
    {
        Log.d("OCV - Information", "Starting Manifest Parse");
        try {
            // The Vector only ever receives the master object, so callers find the whole manifest
            // at index 0. It is added before parsing, but a failure later still discards it by
            // returning null.
            Vector<ManifestObject> models = new Vector<ManifestObject>();
            // main manifest object
            ManifestObject master = new ManifestObject();
            models.add(master);
            // Invalid JSON text, or a top-level object with no "data" object, throws here and ends
            // in the outer catch. In either case no part of the manifest is returned.
            JSONObject json = new JSONObject(getSourceString(rawData));
            JSONObject data = json.getJSONObject("data");

            // lookup
            JSONObject lookup = data.getJSONObject("lookup");
            // Both "lookup" and its "android" child are required. Without either, the whole parse
            // returns null rather than an object with an empty lookup.
            JSONObject android = lookup.getJSONObject("android");
            // Builds a two-level map of key to eid to string. For example, lookup.android = {"k1":
            // {"e1": "v1", "e2": "v2"}} yields versionLookup["k1"] = {e1: v1, e2: v2}. Each inner
            // map is created before its entries are added, so an empty inner object still leaves
            // an empty map under its key.
            Iterator<String> keyIterator = android.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                master.getVersionLookup().put(key, new HashMap<String, String>());
                JSONObject keyObject = android.getJSONObject(key);
                Iterator<String> keyKeys = keyObject.keys();
                while (keyKeys.hasNext()) {
                    String eid = keyKeys.next();
                    // The put goes through get(key) on the map that was just inserted for this
                    // key. An entry whose value can't be read as a string throws out to the outer
                    // catch and aborts the parse.
                    master.getVersionLookup().get(key).put(eid, keyObject.getString(eid));
                }
            }

            // manifest objects
            JSONObject manifestObjects = data.getJSONObject("manifest");
            // The iterator variable is reused for the manifest keys. Every key under data.manifest
            // becomes its own Manifest, and keys are visited in the order the JSON object yields
            // them.
            keyIterator = manifestObjects.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Links each Manifest back to the shared master before any field is read. The
                // Manifest is registered in the master's manifest lookup even if some of its
                // fields later fail to parse.
                Manifest m = new Manifest();
                m.setManifestObject(master);
                master.getManifestLookup().put(key, m);
                // The value under each manifest key must be a JSON object. A value of any other
                // type throws outside the per-field try blocks, so the outer catch makes the whole
                // parse return null.
                JSONObject manifest = manifestObjects.getJSONObject(key);

                // adding rawJSON
                m.setJson(manifest.toString());

                // languages
                if (manifest.has("languages")) {
                    try {
                        // The list is built in full before it is set. If any element fails, the
                        // catch skips setLanguages, so the Manifest gets either the whole array or
                        // nothing, never a partial list.
                        ArrayList<String> lang = new ArrayList<>();
                        JSONArray langArray = manifest.getJSONArray("languages");
                        for (int i = 0; i < langArray.length(); i++) {
                            lang.add(langArray.getString(i));
                        }
                        m.setLanguages(lang);
                    } catch (Exception e) {
                        OCVLog.d("OCV - Parse Error", "No languages array");
                    }
                }

                // androidScreenshots
                if (manifest.has("androidScreenshots")) {
                    try {
                        // Same all-or-nothing pattern as languages: one unreadable element leaves
                        // the screenshots unset rather than truncated.
                        ArrayList<String> screenshotUrls = new ArrayList<>();
                        JSONArray urlArray = manifest.getJSONArray("androidScreenshots");
                        for (int i = 0; i < urlArray.length(); i++) {
                            screenshotUrls.add(urlArray.getString(i));
                        }
                        m.setAndroidScreenshots(screenshotUrls);
                    } catch (Exception e) {
                        OCVLog.d("OCV - Parse Error", "No androidScreenshots array");
                    }
                }

                // tickerTapeHours key
                try {
                    // Uses getInt, so the value must be readable as a number. When the value is
                    // missing or not numeric the setter is skipped and the Manifest keeps whatever
                    // it starts with.
                    m.setTickerTapeHours(manifest.getInt("tickerTapeHours"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No ticker tape hours");
                }

                // openToFeature key
                if (manifest.has("openToFeature")) {
                    // This read sits outside any inner try. When the key is present but getString
                    // still throws, the exception reaches the outer catch and the whole parse
                    // returns null.
                    m.setFeatureToOpen(manifest.getString("openToFeature"));
                }

                // login key
                if (manifest.has("login")) {
                    // Runs only when a "login" key exists, and before any login field is set. The
                    // pin, button and placeholder setters that follow all come after this call.
                    m.initLoginObject();
                    // Not wrapped in its own try, so a "login" value that is not a JSON object
                    // aborts the entire parse instead of only skipping login settings.
                    JSONObject login = manifest.getJSONObject("login");
                    // pinID
                    try {
                        // Each login field below has its own try. A missing pinID therefore does
                        // not stop the auth type, buttons or placeholders from being read.
                        m.setPinID(login.getString("pinID"));
                    } catch (Exception e) {
                        OCVLog.d("OCV - Parse Error", "No pinID");
                    }
                    // authType key
                    try {
                        if (login.has("authType")) {
                            m.setAuthType(login.getString("authType"));
                        }
                    } catch (Exception e) {
                        OCVLog.d("OCV - Parse Error", "No authType key");
                    }
                    // registerButton
                    try {
                        if(login.has("registerButton")) {
                            // The button is created only when the key exists. Its text and action
                            // are filled separately, so a button with neither key still gets the
                            // default text and no feature ID.
                            PinButton registrationButton = new PinButton();
                            JSONObject registrationButtonObject = login.getJSONObject("registerButton");

                            // button text
                            try {
                                registrationButton.setButtonText(registrationButtonObject.getString("buttonText"));
                            } catch (Exception e) {
                                // Fallback label used when buttonText is missing or unreadable.
                                // The "action" read below still runs independently of this
                                // default.
                                registrationButton.setButtonText("Register Now");
                                OCVLog.d("OCV - Parse Error", "No registerButton buttonText");
                            }

                            try {
                                // The button's "action" string is stored as its feature ID. A
                                // missing action leaves the ID unset but still attaches the
                                // button.
                                registrationButton.setFeatureID(registrationButtonObject.getString("action"));
                            } catch (Exception e) {
                                OCVLog.d("OCV - Parse Error", "No registrationButton action");
                            }

                            // Attached only after both inner reads. Failures inside those reads
                            // are caught locally, so reaching this line depends only on
                            // registerButton being an object.
                            m.setRegisterButton(registrationButton);
                        }
                    } catch (Exception e){
                        OCVLog.d("OCV - Parse Error", "No registerButton");
                    }
                    // forgotPasswordButton
                    try {
                        if (login.has("forgotPasswordButton")) {
                            PinButton forgotPasswordButton = new PinButton();
                            JSONObject forgotPasswordObject = login.getJSONObject("forgotPasswordButton");

                            // button text
                            try {
                                forgotPasswordButton.setButtonText(forgotPasswordObject.getString("buttonText"));
                            } catch (Exception e) {
                                // Same defaulting scheme as the register button, with its own
                                // fallback label.
                                forgotPasswordButton.setButtonText("Forgot Password?");
                                OCVLog.d("OCV - Parse Error", "No forgotPasswordButton buttonText");
                            }

                            // action
                            try {
                                forgotPasswordButton.setFeatureID(forgotPasswordObject.getString("action"));
                            } catch (Exception e) {
                                OCVLog.d("OCV - Parse Error", "No forgotPasswordButton action");
                            }

                            m.setForgotPasswordButton(forgotPasswordButton);
                        }
                    } catch (Exception e) {
                        OCVLog.d("OCV - Parse Error", "No forgotPasswordButton");
                    }
                    // username text
                    try {
                        // Placeholder texts fall back to fixed words when the key is missing, so
                        // the Manifest always ends up with a username and password placeholder
                        // whenever a login object exists.
                        m.setUsernameText(login.getString("usernamePlaceholder"));
                    } catch (Exception e) {
                        m.setUsernameText("Username");
                        OCVLog.d("OCV - Parse Error", "No usernameText");
                    }
                    // password text
                    try {
                        m.setPasswordText(login.getString("passwordPlaceholder"));
                    } catch (Exception e) {
                        m.setPasswordText("Password");
                        OCVLog.d("OCV - Parse Error", "No passwordText");
                    }
                    // login logo
                    try {
                        // No default applies to the logo: a missing logoUrl leaves it unset.
                        m.setLoginLogo(login.getString("logoUrl"));
                    } catch (Exception e) {
                        OCVLog.d("OCV - Parse Error", "No logoUrl");
                    }
                }

                // tabBar object
                try {
                    // The tabBar object and its "tabs" array are both required. If either is
                    // missing, the TabBar is never attached, even when the colour keys are
                    // present.
                    JSONObject tabBarObject = manifest.getJSONObject("tabBar");
                    TabBar tabBar = new TabBar();
                    Vector<String> tabs = new Vector<String>();
                    JSONArray tabArray = tabBarObject.getJSONArray("tabs");
                    // If any tab entry fails, the loop exits into the outer catch and no tab bar
                    // is set; a partial tab list never reaches the Manifest.
                    for (int i = 0; i < tabArray.length(); i++) {
                        tabs.add(tabArray.getString(i));
                    }
                    tabBar.setTabs(tabs);
                    // tabBar selectedButtonHex
                    try {
                        // The three colours are optional. Each failure only logs, and the tab bar
                        // is still attached with the tabs it already has.
                        tabBar.setSelectedButtonHex(tabBarObject.getString("selectedButtonHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No tabBar selectedButtonHex");
                    }
                    // tabBar unselectedButtonHex
                    try {
                        tabBar.setUnselectedButtonHex(tabBarObject.getString("unselectedButtonHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No tabBar unselectedButtonHex");
                    }
                    // tabBar backgroundHex
                    try {
                        tabBar.setBackgroundHex(tabBarObject.getString("backgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No tabBar backgroundHex");
                    }
                    m.setTabBar(tabBar);
                    
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No tabBar");
                }

                // menuColumnAmount
                try {
                    // The value is read as a string and then parsed. For example, "3" becomes 3,
                    // while "3.5" or "three" throws NumberFormatException, which is caught,
                    // leaving the column count unset.
                    m.setMenuColumns(Integer.parseInt(manifest.getString("menuColumnAmount")));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No menuColumnAmount");
                }

                // xAPIKey
                try {
                    m.setxAPIKey(manifest.getString("xAPIKey"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No xAPIKey");
                }

                // apprissStage
                try {
                    m.setApprissStage(manifest.getString("apprissStage"));
                } catch (Exception e) {
                    OCVLog.d("OCV - Parse Error", "No apprissStage");
                }

                // backgroundHex
                try {
                    m.setBackgroundHex(manifest.getString("backgroundHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No backgroundHex key");
                }
                
                // backgroundImageAlpha
                try {
                    m.setBackgroundImageAlpha(manifest.getString("backgroundImageAlpha"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No backgroundImageAlpha key");
                }

                // backgroundImageLink
                try {
                    m.setBackgroundImageLink(manifest.getString("backgroundImageLink"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No backgroundImageLink key");
                }

                // adsFeed
                try {
                    m.setAdFeed(manifest.getString("adsFeed"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No adsFeed key");
                }

                // androidBGScaleType
                try {
                    m.setBackgroundScaleType(manifest.getString("androidBGScaleType"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No androidBGScaleType key");
                }

                // iOSShowNavBar
                try {
                    // getBoolean must succeed for the setter to run. Any value it can't read as a
                    // boolean leaves the flag at the Manifest's own default.
                    m.setShowNavBar(manifest.getBoolean("iOSShowNavBar"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No iOSShowNavBar key");
                }

                // show settings button in navigation bar
                try {
                    m.setShowNavBarSettings(manifest.getBoolean("iOSShowNavBarSettings"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No iOSShowNavBarSettings key");
                }

                // secondaryEID
                try {
                    m.setSecondaryEID(manifest.getString("secondaryEID"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No secondaryEID");
                }

                // consolidatedSearch object
                try {
                    // Every sub-field here is optional once the object exists. The outer catch
                    // fires only when "consolidatedSearch" is absent or not a JSON object.
                    JSONObject consolidatedSearchObject = manifest.getJSONObject("consolidatedSearch");
                    try {
                        m.setConsolidatedSearchFeed(consolidatedSearchObject.getString("url"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed ConsolidatedSearch url");
                    }
                    try {
                        m.setConsolidatedSearchAnalytics(consolidatedSearchObject.getString("analyticsID"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed ConsolidatedSearch analyticsID");
                    }
                    try {
                        m.setConsolidatedSearchBG(consolidatedSearchObject.getString("backgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed ConsolidatedSearch backgroundHex");
                    }
                    try {
                        m.setConsolidatedSearchPlaceholder(consolidatedSearchObject.getString("placeholderText"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed ConsolidatedSearch placeholderText");
                    }

                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No consolidatedSearch object");
                }

                // beta
                try {
                    // Both keys are read without their own try. If either is missing, the Beta
                    // object is dropped entirely and never set on the Manifest.
                    JSONObject beta = manifest.getJSONObject("beta");
                    Beta betaObject = new Beta();
                    betaObject.setMissingContent(beta.getString("missingContent"));
                    betaObject.setOverlayText(beta.getString("overlayText"));
                    m.setBeta(betaObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed beta object");
                }

                // Calendar widget
                try {
                    // All four calendar keys are required together. Any one missing key skips
                    // setCalendarWidget, so the widget is either complete or absent.
                    JSONObject calendar = manifest.getJSONObject("calendar");
                    CalendarObject calendarObject = new CalendarObject();
                    calendarObject.setUrl(calendar.getString("url"));
                    calendarObject.setTitle(calendar.getString("title"));
                    calendarObject.setBackgroundHex(calendar.getString("backgroundHex"));
                    calendarObject.setAccentHex(calendar.getString("accentHex"));
                    m.setCalendarWidget(calendarObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed calendar object");
                }

                // build object
                try {
                    // Both arrays are required. Their elements go through jsonToStringVector,
                    // which uses optString and does not throw on individual elements.
                    JSONObject build = manifest.getJSONObject("build");
                    BuildObject buildObject = new BuildObject();
                    buildObject.setZero(jsonToStringVector(build.getJSONArray("zero")));
                    buildObject.setOne(jsonToStringVector(build.getJSONArray("one")));
                    m.setBuildObject(buildObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed build object");
                }

                // buttonHex
                try {
                    m.setButtonHex(manifest.getString("buttonHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No buttonHex key");
                }

                // initialPopup
                try {
                    m.setInitialPopup(manifest.getString("initialPopup"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No initialPopup key");
                }

                // buttonTextHex
                try {
                    m.setButtonTextHex(manifest.getString("buttonTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No buttonTextHex key");
                }
                
                // type0SeparatorHex
                try {
                    m.setType0SeparatorHex(manifest.getString("type0SeparatorHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No type0SeparatorHex key");
                }

                // collectionView
                try {
                    // All seven keys, including the viewAllShowing boolean, are required. A single
                    // missing or mistyped value leaves the Manifest with no collection view at
                    // all.
                    JSONObject collectionView = manifest.getJSONObject("collectionView");
                    CollectionObject collectionObject = new CollectionObject();
                    collectionObject.setAnalyticsID(collectionView.getString("analyticsID"));
                    collectionObject.setHeight(collectionView.getString("height"));
                    collectionObject.setScrollBGHex(collectionView.getString("scrollBGHex"));
                    collectionObject.setTitle(collectionView.getString("title"));
                    collectionObject.setTitleBGHex(collectionView.getString("titleBGHex"));
                    collectionObject.setUrl(collectionView.getString("url"));
                    collectionObject.setViewAll(collectionView.getBoolean("viewAllShowing"));
                    m.setCollectionView(collectionObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed collectionView");
                }
                
                // digest
                try {
                    JSONObject digest = manifest.getJSONObject("digest");
                    DigestObject digestObject = new DigestObject();
                    // digestType
                    try {
                        // The digest object is attached as long as "digest" itself is an object.
                        // Its fields are individually optional.
                        digestObject.setType(digest.getString("digestType"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestType");
                    }
                    // digestCellType
                    try {
                        digestObject.setCellType(digest.getString("digestCellType"));
                    } catch (Exception e) {
                        // Only the cell type gets a fallback, "normal", so it always has a value
                        // whenever a digest exists. The other digest fields stay unset when
                        // absent.
                        digestObject.setCellType("normal");
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellType");
                    }
                    // digestCellHex
                    try {
                        digestObject.setCellHex(digest.getString("digestCellHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellHex");
                    }
                    // digestCellAlpha
                    try {
                        digestObject.setCellAlpha(digest.getString("digestCellAlpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellAlpha");
                    }
                    // digestCellTextHex
                    try {
                        digestObject.setCellTextHex(digest.getString("digestCellTextHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellTextHex");
                    }
                    // digestSeparatorHex
                    try {
                        digestObject.setSeparatorHex(digest.getString("digestSeparatorHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestSeparatorHex");
                    }
                    // digestSecondaryEID
                    try {
                        digestObject.setSecondaryEID(digest.getString("digestSecondaryEID"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestSecondaryEID");
                    }
                    m.setDigestObject(digestObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed digest");
                }

                // drawer
                try {
                    // Each drawer key is guarded with has(), so missing keys are skipped silently
                    // without logging. Only a non-object "drawerMenu", or a read that throws,
                    // discards the drawer.
                    JSONObject drawer = manifest.getJSONObject("drawerMenu");
                    DrawerObject drawerObject = new DrawerObject();
                    // buttonTitle
                    if (drawer.has("buttonTitle")) drawerObject.setButtonTitle(drawer.getString("buttonTitle"));
                    // hamburger
                    if (drawer.has("hamburger")) drawerObject.setHamburger(drawer.getString("hamburger"));
                    // hamburgerRound
                    if (drawer.has("hamburgerRound")) drawerObject.setHamburgerRound(drawer.getString("hamburgerRound"));
                    // drawerTitle
                    if (drawer.has("drawerTitle")) drawerObject.setDrawerTitle(drawer.getString("drawerTitle"));
                    // type
                    if (drawer.has("type")) drawerObject.setType(drawer.getString("type"));
                    // subtype
                    if (drawer.has("subtype")) drawerObject.setSubtype(drawer.getString("subtype"));
                    // submenuID
                    if (drawer.has("submenuID")) drawerObject.setUrl(drawer.getString("submenuID"));
                    // The submenuID value just above is stored through setUrl. Code reading the
                    // drawer's URL therefore gets the submenu ID when one was given.
                    m.setDrawerObject(drawerObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed drawer");
                }
                
                // navBarLeftButtonKey
                try {
                    m.setNavBarLeftButtonKey(manifest.getString("navBarLeftButtonKey"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed navBarLeftButtonKey");
                }

                // navBarLeftWeatherWidget
                try {
                    m.setNavBarLeftWeatherWidget(manifest.getBoolean("navBarLeftWeatherWidget"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No navBarLeftWeatherWidget");
                }

                // foobar
                try {
                    // All foobar sub-fields, including the left and right items, are optional. The
                    // object is set on the Manifest as soon as "foobar" is a JSON object.
                    JSONObject foobar = manifest.getJSONObject("foobar");
                    FoobarObject foobarObject = new FoobarObject();
                    // numLines
                    try {
                        foobarObject.setNumLines(foobar.getString("numLines"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed numLines");
                    }
                    // backgroundColor
                    try {
                        foobarObject.setBackgroundColor(foobar.getString("backgroundColor"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed backgroundColor");
                    }
                    // alpha
                    try {
                        foobarObject.setAlpha(foobar.getString("alpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed alpha");
                    }
                    // topLineFont
                    try {
                        foobarObject.setTopLineFontStyle(foobar.getString("topLineFont"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed topLineFont");
                    }
                    // topLineText
                    try {
                        foobarObject.setTopLineText(foobar.getString("topLineText"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed topLineText");
                    }
                    // topLineTextAlignment
                    try {
                        foobarObject.setTopLineTextAlignment(foobar.getString("topLineTextAlignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed topLineTextAlignment");
                    }
                    // topLineTextColor
                    try {
                        foobarObject.setTopLineTextColor(foobar.getString("topLineTextColor"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                    }
                    // bottomLineFont
                    try {
                        foobarObject.setBottomLineFontStyle(foobar.getString("bottomLineFont"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineFont");
                    }
                    // bottomLineText
                    try {
                        foobarObject.setBottomLineText(foobar.getString("bottomLineText"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineText");
                    }
                    // bottomLineTextAlignment
                    try {
                        foobarObject.setBottomLineTextAlignment(foobar.getString("bottomLineTextAlignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextAlignment");
                    }
                    // bottomLineTextColor
                    try {
                        foobarObject.setBottomLineTextColor(foobar.getString("bottomLineTextColor"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                    }
                    // leftIcon
                    try {
                        foobarObject.setLeftIcon(foobar.getString("leftIcon"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed leftIcon");
                    }
                    // rightIcon
                    try {
                        foobarObject.setRightIcon(foobar.getString("rightIcon"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed rightIcon");
                    }
                    // centerIcon
                    try {
                        foobarObject.setCenterIcon(foobar.getString("centerIcon"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed centerIcon");
                    }
                    // leftObject
                    try {
                        JSONObject leftObject = foobar.getJSONObject("leftObject");
                        // Builds a FeatureObject from just five keys of the left object. The
                        // remaining feature keys handled by parseItem are not read here.
                        FeatureObject featureObject = new FeatureObject();
                        // title
                        try {
                            if (leftObject.has("title")) featureObject.setTitle(leftObject.getString("title"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar leftIcon has a missing title key.");
                        }
                        // image
                        try {
                            if (leftObject.has("image")) featureObject.setImage(leftObject.getString("image"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar leftIcon has a missing image key.");
                        }
                        // type
                        try {
                            if (leftObject.has("type")) featureObject.setType(leftObject.getString("type"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar leftIcon has a missing type key.");
                        }
                        // analyticsName
                        try {
                            if (leftObject.has("analyticsName")) featureObject.setAnalyticsName(leftObject.getString("analyticsName"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar leftIcon has a missing analyticsName key.");
                        }
                        // url
                        try {
                            if (leftObject.has("url")) featureObject.setUrl(leftObject.getString("url"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar leftIcon has a missing url key.");
                        }
                        // Attached even when all five inner reads were skipped, so the left item
                        // can be a FeatureObject with nothing set.
                        foobarObject.setLeftItem(featureObject);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed leftObject");
                    }
                    // rightObject
                    try {
                        JSONObject rightObject = foobar.getJSONObject("rightObject");
                        // Mirrors the left item exactly, reading the same five keys from
                        // "rightObject".
                        FeatureObject featureObject = new FeatureObject();
                        // title
                        try {
                            if (rightObject.has("title")) featureObject.setTitle(rightObject.getString("title"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar rightIcon has a missing title key.");
                        }
                        // image
                        try {
                            if (rightObject.has("image")) featureObject.setImage(rightObject.getString("image"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar rightIcon has a missing image key.");
                        }
                        // type
                        try {
                            if (rightObject.has("type")) featureObject.setType(rightObject.getString("type"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar rightIcon has a missing type key.");
                        }
                        // analyticsName
                        try {
                            if (rightObject.has("analyticsName")) featureObject.setAnalyticsName(rightObject.getString("analyticsName"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar rightIcon has a missing analyticsName key.");
                        }
                        // url
                        try {
                            if (rightObject.has("url")) featureObject.setUrl(rightObject.getString("url"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Foobar rightIcon has a missing url key.");
                        }
                        
                        foobarObject.setRightItem(featureObject);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed rightObject");
                    }

                    // Set regardless of how many inner fields failed. Only a missing or non-object
                    // "foobar" keeps it off the Manifest.
                    m.setFoobarObject(foobarObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed foobar");
                }
                // image
                try {
                    JSONObject image = manifest.getJSONObject("image");
                    // parseImageObject guards every key with has(), so an empty image object still
                    // yields an ImageObject. A JSONException it throws is caught here and no image
                    // is set.
                    ImageObject imageObject = parseImageObject(image);
                    m.setImage(imageObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed image");
                }
                // image1
                try {
                    JSONObject image = manifest.getJSONObject("image1");
                    // Same parsing as "image", stored separately as the second image slot.
                    ImageObject imageObject = parseImageObject(image);
                    m.setImage1(imageObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed image1");
                }
                // iOSShowNavBar
                try {
                    m.setShowNavBar(manifest.getBoolean("iOSShowNavBar"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No iOSShowNavBar");
                }

                // show settings button in navigation bar
                try {
                    m.setShowNavBarSettings(manifest.getBoolean("iOSShowNavBarSettings"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No iOSShowNavBarSettings");
                }

                // label
                try {
                    // Every label field is optional. The label is set whenever "label" is an
                    // object, even if all eight reads fail.
                    JSONObject label = manifest.getJSONObject("label");
                    LabelObject labelObject = new LabelObject();
                    // numLines
                    try {
                        labelObject.setNumLines(label.getString("numLines"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No numLines key for label");
                    }
                    // font
                    try {
                        labelObject.setFontStyle(label.getString("font"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No font key for label");
                    }
                    // alpha
                    try {
                        labelObject.setAlpha(label.getString("alpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alpha key for label");
                    }
                    // backgroundHex
                    try {
                        labelObject.setBackgroundHex(label.getString("backgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No backgroundHex key for label");
                    }
                    // textHex
                    try {
                        labelObject.setTextHex(label.getString("textHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No textHex key for label");
                    }
                    // text
                    try {
                        labelObject.setText(label.getString("text"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No text key for label");
                    }
                    // alignment
                    try {
                        labelObject.setAlignment(label.getString("alignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alignment key for label");
                    }
                    // height
                    try {
                        labelObject.setHeight(label.getString("height"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No height key for label");
                    }
                    m.setLabel(labelObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed label");
                }
                // label1
                try {
                    // Reads the same eight keys as "label" into a separate LabelObject. The log
                    // messages are shared, so a log entry does not say which label it came from.
                    JSONObject label = manifest.getJSONObject("label1");
                    LabelObject labelObject = new LabelObject();
                    // numLines
                    try {
                        labelObject.setNumLines(label.getString("numLines"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No numLines key for label");
                    }
                    // font
                    try {
                        labelObject.setFontStyle(label.getString("font"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No font key for label");
                    }
                    // alpha
                    try {
                        labelObject.setAlpha(label.getString("alpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alpha key for label");
                    }
                    // backgroundHex
                    try {
                        labelObject.setBackgroundHex(label.getString("backgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No backgroundHex key for label");
                    }
                    // textHex
                    try {
                        labelObject.setTextHex(label.getString("textHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No textHex key for label");
                    }
                    // text
                    try {
                        labelObject.setText(label.getString("text"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No text key for label");
                    }
                    // alignment
                    try {
                        labelObject.setAlignment(label.getString("alignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alignment key for label");
                    }
                    // height
                    try {
                        labelObject.setHeight(label.getString("height"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No height key for label");
                    }
                    m.setLabel1(labelObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed label1");
                }
                // launchPopup
                try {
                    JSONObject launchPopup = manifest.getJSONObject("launchPopup");
                    LaunchPopupObject launchPopupObject = new LaunchPopupObject();
                    // actions
                    try {
                        // Walks the actions array in order. If one element can't be read, the loop
                        // stops there; flags and actions handled before that index are kept.
                        JSONArray actionsArray = launchPopup.getJSONArray("actions");
                        for (int i = 0; i < actionsArray.length(); i++) {
                            String actionName = actionsArray.getString(i);
                            // Four reserved names set dedicated flags and are not added to the
                            // action list. For example, ["ocvEULA", "myAction", "ocvPII"] sets the
                            // EULA and PII flags and adds only "myAction".
                            switch(actionName) {
                                case "ocvPrivacyPolicy":
                                    launchPopupObject.setOcvPrivacyPolicy(true);
                                    break;
                                case "ocvEULA":
                                    launchPopupObject.setOcvEULA(true);
                                    break;
                                case "ocvAccessibilityStatement":
                                    launchPopupObject.setOcvAccessibilityStatement(true);
                                    break;
                                case "ocvPII":
                                    launchPopupObject.setOcvPII(true);
                                    break;
                                default:
                                    // Any name outside the four reserved ones, including
                                    // unexpected casing like "OCVEula", is kept as a plain action
                                    // string.
                                    launchPopupObject.addAction(actionName);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No actions array for launchPopup");
                    }
                    // title
                    try {
                        launchPopupObject.setTitle(launchPopup.getString("title"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No title key for launchPopup");
                    }
                    // description
                    try {
                        launchPopupObject.setDescription(launchPopup.getString("description"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No description key for launchPopup");
                    }
                    // acceptText
                    try {
                        launchPopupObject.setAcceptText(launchPopup.getString("acceptText"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No accept text key for launchPopup");
                    }
                    // showOnce
                    try {
                        // showOnce must be readable as a boolean. Otherwise the setter is skipped
                        // and the object keeps its own default.
                        launchPopupObject.setShowOnce(launchPopup.getBoolean("showOnce"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No showOnce key for launchPopup");
                    }
                    
                    m.setLaunchPopupObject(launchPopupObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed launchPopup");
                }
                // layout
                try {
                    // Layout entries are kept as strings in array order. If any entry fails, no
                    // layout is set at all.
                    JSONArray layout = manifest.getJSONArray("layout");
                    Vector<String> layoutList = new Vector<String>();
                    for (int i = 0; i < layout.length(); i++) {
                        layoutList.add(layout.getString(i));
                    }
                    m.setLayout(layoutList);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed layout");
                }
                // line
                try {
                    // Height and hex are both required for each line. The five line blocks are
                    // independent, so line2 can be present while line1 is not.
                    JSONObject line = manifest.getJSONObject("line");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line.getString("height"));
                    lineObject.setHex(line.getString("hex"));
                    m.setLine(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line");
                }
                // line1
                try {
                    JSONObject line = manifest.getJSONObject("line1");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line.getString("height"));
                    lineObject.setHex(line.getString("hex"));
                    m.setLine1(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line1");
                }
                // line2
                try {
                    JSONObject line = manifest.getJSONObject("line2");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line.getString("height"));
                    lineObject.setHex(line.getString("hex"));
                    m.setLine2(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line2");
                }
                // line3
                try {
                    JSONObject line = manifest.getJSONObject("line3");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line.getString("height"));
                    lineObject.setHex(line.getString("hex"));
                    m.setLine3(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line3");
                }
                // line4
                try {
                    JSONObject line = manifest.getJSONObject("line4");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line.getString("height"));
                    lineObject.setHex(line.getString("hex"));
                    m.setLine4(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line4");
                }
                // listmenuShowIndicator
                try {
                    m.setListMenuShowIndicator(manifest.getBoolean("listMenuShowIndicator"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No listmenuShowIndicator");
                }
                // menuType
                try {
                    // menuType has no fallback here. When it is missing, the Manifest keeps
                    // whatever default it starts with.
                    m.setMenuType(manifest.getString("menuType"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No menuType!");
                }
                // multiMenu
                try {
                    // The three controller colours are optional, but the "menus" array is read
                    // without its own try. Missing menus therefore discards the whole
                    // MultiMenuObject.
                    JSONObject controller = manifest.getJSONObject("multiMenu");
                    MultiMenuObject multi = new MultiMenuObject();

                    // controllerBackgroundHex
                    try {
                        multi.setBackgroundHex(controller.getString("controllerBackgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Multimenu has no controllerBackgroundHex");
                    }
                    // controllerTextHex
                    try {
                        multi.setTextHex(controller.getString("controllerTextHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Multimenu has no controllerTextHex");
                    }
                    // controllerSelectorHex
                    try {
                        multi.setSelectorHex(controller.getString("controllerSelectorHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Multimenu has no controllerSelectorHex");
                    }
                    // menus
                    Vector<Menu> menus = new Vector<Menu>();
                    // The menus are collected into a local Vector first. multi.setMenus runs only
                    // after the whole loop finishes, so a failure partway leaves the Manifest with
                    // no multi menu.
                    JSONArray menusArray = controller.getJSONArray("menus");
                    for (int i = 0; i < menusArray.length(); i++) {
                        Menu menu = new Menu();
                        // An element that is not a JSON object throws to the multiMenu catch,
                        // discarding every menu including those already built.
                        JSONObject menuObject = menusArray.getJSONObject(i);
                        // backgroundHex
                        try {
                            menu.setBackgroundHex(menuObject.getString("backgroundHex"));
                        } catch (Exception e) {
                            // Log numbering is 1-based. The first array element (index 0) is
                            // reported as Multimenu #1.
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing backgroundHex key");
                        }
                        // columns
                        try {
                            // The "columns" key read further down writes the same field. When both
                            // keys are present the later "columns" value is the one kept; for
                            // example menuColumnAmount "2" and columns "4" leaves 4.
                            menu.setColumns(Integer.parseInt(menuObject.getString("menuColumnAmount")));
                        } catch (Exception e) {
                            OCVLog.d("OCV - Parse Error", "No menuColumnAmount");
                        }
                        // backgroundSlider
                        try {
                            BackgroundSlider backgroundSlider = new BackgroundSlider();
                            JSONObject backgroundSliderObject = menuObject.getJSONObject("backgroundSlider");
                            // The slider is attached to the menu before its fields are read. If
                            // "images" is missing, the menu still holds a slider with only alpha
                            // set, and the delay is never read.
                            menu.setBackgroundSlider(backgroundSlider);
                            // alpha
                            backgroundSlider.setAlpha(backgroundSliderObject.getString("alpha"));
                            // images
                            ArrayList<String> backgroundSliderUrls = new ArrayList<>();
                            JSONArray backgroundSliderUrlArray = backgroundSliderObject.getJSONArray("images");
                            for (int u = 0; u < backgroundSliderUrlArray.length(); u++) {
                                // URLs are appended in array order. The whole list is set after
                                // the loop, so a bad element stops both the image list and the
                                // delay.
                                backgroundSliderUrls.add(backgroundSliderUrlArray.getString(u));
                            }
                            backgroundSlider.setImages(backgroundSliderUrls);
                            // delay
                            backgroundSlider.setDelay(backgroundSliderObject.getString("delay"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " is missing something from the backgroundSlider");
                        }
                        //  showSearch
                        try {
                            // Only the exact lowercase string "yes" enables search. "Yes", "true"
                            // or "1" all give false.
                            menu.setHasSearch(menuObject.getString("showSearch").equals("yes"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " is missing showSearch");
                        }
                        // feed
                        try {
                            menu.setFeed(menuObject.getString("feed"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing feed key");
                        }
                        // formDetailID
                        try {
                            menu.setFormDetailID(menuObject.getString("formDetailID"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " is missing formDetailID");
                        }
                        // formAutofillFieldID
                        try {
                            menu.setFormAutofillFieldID(menuObject.getString("formAutofillFieldID"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " is missing formAutofillFieldID");
                        }
                        // formAnalyticsID
                        try {
                            menu.setFormAnalyticsID(menuObject.getString("formAnalyticsID"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " is missing formAnalyticsID");
                        }
                        // textHex
                        try {
                            menu.setTextHex(menuObject.getString("textHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing textHex key");
                        }
                        // tileGap
                        try {
                            // Compares against the text "true" rather than reading a boolean, so
                            // only that exact lowercase string counts as true.
                            menu.setTileGap(menuObject.getString("tileGap").equals("true"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing tileGap key");
                        }
                        // backgroundImageAlpha
                        try {
                            menu.setBackgroundImageAlpha(menuObject.getString("backgroundImageAlpha"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing backgroundImageAlpha key");
                        }
                        // backgroundImageLink
                        try {
                            menu.setBackgroundImageLink(menuObject.getString("backgroundImageLink"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing backgroundImageLink key");
                        }
                        // cellHex
                        try {
                            menu.setCellHex(menuObject.getString("cellHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing cellHex key");
                        }
                        // buttonHex
                        try {
                            menu.setButtonHex(menuObject.getString("buttonHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing buttonHex key");
                        }
                        // isLarge
                        try {
                            // Unlike showSearch, isLarge and showIndicator are read as real
                            // booleans, so a "yes" string here would not be accepted the same way.
                            menu.setLarge(menuObject.getBoolean("isLarge"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing isLarge key");
                        }
                        // items
                        try {
                            // Menu items are plain strings, built with optString, which returns a
                            // fallback instead of throwing for individual elements.
                            menu.setItems(jsonToStringVector(menuObject.getJSONArray("items")));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing items key");
                        }
                        // lineHex
                        try {
                            menu.setLineHex(menuObject.getString("lineHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing lineHex key");
                        }
                        // rows
                        try {
                            menu.setRows(menuObject.getString("rows"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing rows key");
                        }
                        // columns
                        try {
                            menu.setColumns(Integer.parseInt(menuObject.getString("columns")));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing columns key");
                        }
                        // digestSecondaryEID
                        try {
                            menu.setDigestSecondaryEID(menuObject.getString("digestSecondaryEID"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing digestSecondaryEID key");
                        }
                        // separatorHex
                        try {
                            menu.setSeparatorHex(menuObject.getString("separatorHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing separatorHex key");
                        }
                        // shouldShowLines
                        try {
                            // shouldShowLines and shouldCheckerboard use the same exact-"yes" rule
                            // as showSearch.
                            menu.setShouldShowLines(menuObject.getString("shouldShowLines").equals("yes"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing shouldShowLines key");
                        }
                        // showIndicator
                        try {
                            menu.setShowIndicator(menuObject.getBoolean("showIndicator"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing showIndicator key");
                        }
                        // tileRowType
                        try {
                            menu.setTileRowType(menuObject.getString("tileRowType"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing tileRowType key");
                        }
                        // title
                        try {
                            menu.setTitle(menuObject.getString("title"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing title key");
                        }
                        // shouldCheckerboard
                        try {
                            menu.setShouldCheckerboard(menuObject.getString("shouldCheckerboard").equals("yes"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing shouldCheckerboard key");
                        }
                        // cellOddHex
                        try {
                            menu.setCellOddHex(menuObject.getString("cellOddHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing cellOddHex key");
                        }
                        // cellEvenHex
                        try {
                            menu.setCellEvenHex(menuObject.getString("cellEvenHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing cellEvenHex key");
                        }
                        // type
                        try {
                            menu.setType(menuObject.getString("type"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing type key");
                        }

                        // Every menu object is added, even one where all per-field reads failed.
                        // Array order is preserved in the resulting Vector.
                        menus.add(menu);
                    }
                    multi.setMenus(menus);
                    m.setMultiMenu(multi);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed Multimenu");
                }
                
                // navBarImageUrl
                try {
                    // The JSON key is "navBarImageURL" with uppercase URL, which differs from the
                    // setter's spelling.
                    m.setNavBarImageUrl(manifest.getString("navBarImageURL"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed navBarImageURL");
                }
                
                // navBarTextColor
                try {
                    m.setNavBarTextColor(manifest.getString("navBarTextColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed navBarTextColor");
                }
                
                // navBarColor
                try {
                    m.setNavBarColor(manifest.getString("navBarColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed navBarColor");
                }
                    
                //popupLink
                try {
                    m.setPopupLink(manifest.getString("popupLink"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed popupLink");
                }
                
                // primaryHex
                try {
                    m.setPrimaryHex(manifest.getString("primaryHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed primaryHex");
                }
                // submenus
                try {
                    Map<String, Submenu> submenus = new HashMap<String, Submenu>();
                    JSONObject submenuObject = manifest.getJSONObject("submenus");
                    // parseSubmenus returns a map even when it stops early, so this block only
                    // fails when "submenus" is absent or not an object.
                    submenus = parseSubmenus(submenuObject);
                    m.setSubmenus(submenus);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed submenus");
                }
                // popups
                try {
                    Map<String, Popup> popups = new HashMap<String, Popup>();
                    JSONObject popupsObject = manifest.getJSONObject("popups");
                    // The single-argument parsePopup overload parses the whole popups object into
                    // a map keyed by popup ID.
                    popups = parsePopup(popupsObject);
                    m.setPopups(popups);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed popups");
                }
                // roundedMenuOptions
                try {
                    JSONObject roundedMenuOptions = manifest.getJSONObject("roundedMenuOptions");
                    RoundedMenuOptions roundedMenuOptionsObject = new RoundedMenuOptions();
                    // isLarge and showIndicator here use the exact-"yes" rule, and backgroundAlpha
                    // is also required. Any missing key drops the rounded menu options entirely.
                    roundedMenuOptionsObject.setLarge(roundedMenuOptions.getString("isLarge").equals("yes"));
                    roundedMenuOptionsObject.setShowIndicator(roundedMenuOptions.getString("showIndicator").equals("yes"));
                    roundedMenuOptionsObject.setBackgroundAlpha(roundedMenuOptions.getString("backgroundAlpha"));
                    m.setRoundedMenuOptions(roundedMenuOptionsObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed roundedMenuOptions");
                }
                // secondaryHex
                try {
                    m.setSecondaryHex(manifest.getString("secondaryHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed secondaryHex");
                }
                // section0IconHex
                try {
                    m.setSection0IconHex(manifest.getString("section0IconHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0IconHex");
                }
                // section0TextHex
                try {
                    m.setSection0TextHex(manifest.getString("section0TextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0TextHex");
                }
                // section0BGHex
                try {
                    m.setSection0BGHex(manifest.getString("section0BGHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0BGHex");
                }
                // section0FillHex
                try {
                    m.setSection0FillHex(manifest.getString("section0FillHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0FillHex");
                }
                // section0Type
                try {
                    m.setSection0Type(manifest.getString("section0Type"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0Type");
                }
                // shadow
                try {
                    // All four shadow keys are required. The two ticker and weather flags must be
                    // readable as booleans, or the shadow object is dropped.
                    JSONObject shadow = manifest.getJSONObject("shadow");
                    ShadowObject shadowObject = new ShadowObject();
                    shadowObject.setShadowColor(shadow.getString("iOSShadowColor"));
                    shadowObject.setShadowOpacity(shadow.getString("iOSShadowOpacity"));
                    shadowObject.setTickerShouldShow(shadow.getBoolean("tickerShadowShouldShow"));
                    shadowObject.setWeatherShouldShow(shadow.getBoolean("weatherShadowShouldShow"));
                    m.setShadow(shadowObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed shadow");
                }
                // showSection0DropShadow
                try {
                    m.setShowSection0DropShadow(manifest.getBoolean("showSection0DropShadow"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed showSection0DropShadow");
                }
                // statusBarBackgroundHex
                try {
                    // Read from the "iOSStatusBarBackgroundHex" key, but stored under the
                    // platform-neutral setter name.
                    m.setStatusBarBackgroundHex(manifest.getString("iOSStatusBarBackgroundHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed iOSStatusBarBackgroundHex");
                }

                // slider
                try {
                    // sliderLink and sliderRatio, read next, sit outside inner try blocks. If
                    // either is missing, the whole slider is discarded, while every later slider
                    // field is optional.
                    JSONObject slider = manifest.getJSONObject("slider");
                    SliderObject sliderObject = new SliderObject();
                    // sliderLink
                    sliderObject.setLink(slider.getString("sliderLink"));
                    // sliderRatio
                    sliderObject.setRatio(slider.getString("sliderRatio"));
                    // sliderDelay
                    try {
                        sliderObject.setDelay(slider.getString("sliderDelay"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderDelay");
                    }
                    // sliderShowsSettings
                    try {
                        sliderObject.setShowsSettings(slider.getBoolean("sliderShowsSettings"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowsSettings");
                        // When sliderShowsSettings is missing or not a boolean, the settings
                        // button is explicitly hidden.
                        sliderObject.setShowsSettings(false);
                    }
                    // sliderShowsSettingsHex
                    try {
                        sliderObject.setShowsSettingsHex(slider.getString("sliderShowsSettingsHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowsSettingsHex");
                        // White is the fallback colour for the settings control when no hex is
                        // given.
                        sliderObject.setShowsSettingsHex("#FFFFFF");
                    }
                    // sliderShowSettingsTextAndIcon
                    try {
                        // The exact string "true" turns text-and-icon on. Any other present value
                        // turns it off, while a missing key falls back to true in the catch below.
                        sliderObject.setShowsSettingsTextAndIcon(slider.getString("sliderShowSettingsTextAndIcon").equals("true"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowSettingsTextAndIcon");
                        sliderObject.setShowsSettingsTextAndIcon(true);
                    }
                    // sliderShowsSettingsPosition
                    try {
                        sliderObject.setShowsSettingsPosition(slider.getString("sliderShowsSettingsPosition"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowsSettingsPosition");
                    }
                    // sliderDelay
                    try {
                        sliderObject.setDelay(slider.getString("sliderDelay"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderDelay");
                    }
                    // asButton
                    try {
                        // Guarded with has(), so a missing asButtonKey is silent. Only a read
                        // failure logs.
                        if(slider.has("asButtonKey")) {
                            sliderObject.setAsButton(slider.getString("asButtonKey"));
                        }
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "asButton is not a JSON object, but it should be.");
                    }
                    // withButtons
                    try {
                        // bgHex, bgAlpha, iconHex, textHex, buttonType and the buttons array are
                        // all required together. Any missing one drops the button row.
                        JSONObject withButtons = slider.getJSONObject("withButtons");
                        SliderButtonsObject buttons = new SliderButtonsObject();
                        buttons.setBgHex(withButtons.getString("bgHex"));
                        buttons.setBgAlpha(withButtons.getString("bgAlpha"));
                        buttons.setIconHex(withButtons.getString("iconHex"));
                        buttons.setTextHex(withButtons.getString("textHex"));
                        buttons.setButtonType(withButtons.getString("buttonType"));
                        buttons.setButtons(jsonToStringVector(withButtons.getJSONArray("buttons")));
                        sliderObject.setWithButtons(buttons);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed withButtons");
                    }
                    // overlay
                    try {
                        JSONObject overlay = slider.getJSONObject("overlay");
                        SliderOverlayObject overlayObject = new SliderOverlayObject();
                        // sliderRatioIn
                        try {
                            // Overlay fields are individually optional. The overlay is attached
                            // whenever "overlay" is an object, with left and right images but no
                            // centre image read here.
                            overlayObject.setRatioIn(overlay.getString("sliderRatioIn"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderRatioIn");
                        }
                        // sliderLargeLeftPercent
                        try {
                            overlayObject.setLargeLeftPercent(overlay.getString("sliderLargeLeftPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftPercentOfSliderHeight");
                        }
                        // sliderLargeRightPercent
                        try {
                            overlayObject.setLargeRightPercent(overlay.getString("sliderLargeRightPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightPercentOfSliderHeight");
                        }
                        // sliderLargeLeftURL
                        try {
                            overlayObject.setLargeLeftURL(overlay.getString("sliderLargeLeftImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftImageURL");
                        }
                        // sliderLargeRightURL
                        try {
                            overlayObject.setLargeRightURL(overlay.getString("sliderLargeRightImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightImageURL");
                        }
                        // sliderOverlayBackgroundAlpha
                        try {
                            overlayObject.setBackgroundAlpha(overlay.getString("sliderOverlayBackgroundAlpha"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundAlpha");
                        }
                        // sliderOverlayBackgroundHex
                        try {
                            overlayObject.setBackgroundHex(overlay.getString("sliderOverlayBackgroundHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundHex");
                        }
                        // sliderOverlayIcon
                        try {
                            overlayObject.setIcon(overlay.getString("sliderOverlayIcon"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayIcon");
                        }
                        // sliderOverlayTitle
                        try {
                            overlayObject.setTitle(overlay.getString("sliderOverlayTitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitle");
                        }
                        // sliderOverlaySubtitle
                        try {
                            overlayObject.setSubtitle(overlay.getString("sliderOverlaySubtitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitle");
                        }
                        // sliderOverlayTextAlignment
                        try {
                            overlayObject.setTextAlignment(overlay.getString("sliderOverlayTextAlignment"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTextAlignment");
                        }
                        // sliderOverlayPosition
                        try {
                            overlayObject.setPosition(overlay.getString("sliderOverlayPosition"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPosition");
                        }
                        // sliderOverlayTitleFontSize
                        try {
                            overlayObject.setTitleTextSize(overlay.getString("sliderOverlayTitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleFontSize");
                        }
                        // sliderOverlayPercentOfSlideriOS
                        try {
                            overlayObject.setPercentOfSlider(overlay.getString("sliderOverlayPercentOfSlideriOS"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPercentOfSlideriOS");
                        }
                        // sliderOverlaySubtitleFontSize
                        try {
                            overlayObject.setSubtitleTextSize(overlay.getString("sliderOverlaySubtitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleFontSize");
                        }
                        // sliderOverlayTitleTextHex
                        try {
                            overlayObject.setTitleHex(overlay.getString("sliderOverlayTitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleTextHex");
                        }
                        // sliderOverlaySubtitleTextHex
                        try {
                            overlayObject.setSubtitleHex(overlay.getString("sliderOverlaySubtitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleTextHex");
                        }
                        sliderObject.setOverlay(overlayObject);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlay");
                    }
                    // withHeaderOrFooter
                    try {
                        // Reuses SliderOverlayObject for the header or footer. Unlike the overlay,
                        // it also reads centre percent and centre image URL.
                        JSONObject overlay = slider.getJSONObject("withHeaderOrFooter");
                        SliderOverlayObject overlayObject = new SliderOverlayObject();
                        // sliderRatioIn
                        try {
                            overlayObject.setRatioIn(overlay.getString("sliderRatioIn"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderRatioIn");
                        }
                        // sliderLargeCenterPercent
                        try {
                            overlayObject.setLargeCenterPercent(overlay.getString("sliderLargeCenterPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeCenterPercentOfSliderHeight");
                        }
                        // sliderLargeLeftPercent
                        try {
                            overlayObject.setLargeLeftPercent(overlay.getString("sliderLargeLeftPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftPercentOfSliderHeight");
                        }
                        // sliderLargeRightPercent
                        try {
                            overlayObject.setLargeRightPercent(overlay.getString("sliderLargeRightPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightPercentOfSliderHeight");
                        }
                        // sliderOverlayPercentOfSlideriOS
                        try {
                            overlayObject.setPercentOfSlider(overlay.getString("sliderOverlayPercentOfSlideriOS"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPercentOfSlideriOS");
                        }
                        // sliderLargeCenterURL
                        try {
                            overlayObject.setLargeCenterURL(overlay.getString("sliderLargeCenterImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeCenterImageURL");
                        }
                        // sliderLargeLeftURL
                        try {
                            overlayObject.setLargeLeftURL(overlay.getString("sliderLargeLeftImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftImageURL");
                        }
                        // sliderLargeRightURL
                        try {
                            overlayObject.setLargeRightURL(overlay.getString("sliderLargeRightImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightImageURL");
                        }
                        // sliderOverlayBackgroundAlpha
                        try {
                            overlayObject.setBackgroundAlpha(overlay.getString("sliderOverlayBackgroundAlpha"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundAlpha");
                        }
                        // sliderOverlayBackgroundHex
                        try {
                            overlayObject.setBackgroundHex(overlay.getString("sliderOverlayBackgroundHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundHex");
                        }
                        // sliderOverlayIcon
                        try {
                            overlayObject.setIcon(overlay.getString("sliderOverlayIcon"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayIcon");
                        }
                        // sliderOverlayTitle
                        try {
                            overlayObject.setTitle(overlay.getString("sliderOverlayTitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitle");
                        }
                        // sliderOverlaySubtitle
                        try {
                            overlayObject.setSubtitle(overlay.getString("sliderOverlaySubtitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitle");
                        }
                        // sliderOverlayTextAlignment
                        try {
                            overlayObject.setTextAlignment(overlay.getString("sliderOverlayTextAlignment"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTextAlignment");
                        }
                        // sliderOverlayPosition
                        try {
                            overlayObject.setPosition(overlay.getString("sliderOverlayPosition"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPosition");
                        }
                        // sliderOverlayTitleFontSize
                        try {
                            overlayObject.setTitleTextSize(overlay.getString("sliderOverlayTitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleFontSize");
                        }
                        // sliderOverlaySubtitleFontSize
                        try {
                            overlayObject.setSubtitleTextSize(overlay.getString("sliderOverlaySubtitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleFontSize");
                        }
                        // sliderOverlayTitleTextHex
                        try {
                            overlayObject.setTitleHex(overlay.getString("sliderOverlayTitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleTextHex");
                        }
                        // sliderOverlaySubtitleTextHex
                        try {
                            overlayObject.setSubtitleHex(overlay.getString("sliderOverlaySubtitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleTextHex");
                        }
                        // useSeparatorLine
                        try {
                            if (overlay.has("useSeparatorLine")) {
                                // More lenient than the exact-"yes" checks elsewhere: the value is
                                // trimmed and lowercased with a fixed English locale, so " YES "
                                // also matches.
                                if (overlay.getString("useSeparatorLine").trim().toLowerCase(Locale.ENGLISH).equals("yes")) {
                                    // The separator line settings go onto the slider object
                                    // itself, not the header/footer object. If separatorLineHex is
                                    // missing, the height read is skipped too.
                                    sliderObject.setSeparatorLineHex(overlay.getString("separatorLineHex"));
                                    sliderObject.setSeparatorLineHeight(overlay.getString("separatorLineiOSHeight"));
                                }
                            }
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed useSeparatorLine");
                        }
                        // Attached after the separator handling, whose failure is caught locally,
                        // so a bad separator setting does not drop the header or footer.
                        sliderObject.setWithHeaderOrFooter(overlayObject);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed withHeaderOrFooter");
                    }
                    // Set whenever sliderLink and sliderRatio were read, whatever happened to the
                    // optional button, overlay and header/footer parts.
                    m.setSliderObject(sliderObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed slider");
                }

                // tileMenuDependencies
                try {
                    // All tile menu options are optional once the object exists. The boolean
                    // options use the exact-"yes" rule.
                    JSONObject tileMenuOptions = manifest.getJSONObject("tileMenuDependencies");
                    TileMenuOptions tileMenuOptionsObject = new TileMenuOptions();
                    // cellHex
                    try {
                        tileMenuOptionsObject.setCellHex(tileMenuOptions.getString("cellHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellHex in tileMenuDependencies");
                    }
                    // lineHex
                    try {
                        tileMenuOptionsObject.setLineHex(tileMenuOptions.getString("lineHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellHex in tileMenuDependencies");
                    }
                    // numberOfColumns
                    try {
                        tileMenuOptionsObject.setNumberOfColumns(tileMenuOptions.getString("numberOfColumns"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No numberOfColumns in tileMenuDependencies");
                    }
                    // shouldShowLines
                    try {
                        tileMenuOptionsObject.setShouldShowLines(tileMenuOptions.getString("shouldShowLines").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellHex in tileMenuDependencies");
                    }
                    // shouldCheckerboard
                    try {
                        tileMenuOptionsObject.setShouldCheckerboard(tileMenuOptions.getString("shouldCheckerboard").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No shouldCheckerboard in tileMenuDependencies");
                    }
                    //  cellOddHex
                    try {
                        tileMenuOptionsObject.setCellOddHex(tileMenuOptions.getString("cellOddHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellOddHex in tileMenuDependencies");
                    }
                    // cellEvenHex
                    try {
                        tileMenuOptionsObject.setCellEvenHex(tileMenuOptions.getString("cellEvenHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellEvenHex in tileMenuDependencies");
                    }
                    // beFull
                    try {
                        // beFull and beSmall are independent flags, and nothing here prevents both
                        // from being true at once.
                        tileMenuOptionsObject.setBeFull(tileMenuOptions.getString("beFull").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No beFull in tileMenuDependencies");
                    }
                    // beSmall
                    try {
                        tileMenuOptionsObject.setBeSmall(tileMenuOptions.getString("beSmall").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No beSmall in tileMenuDependencies");
                    }

                    m.setTileMenuOptions(tileMenuOptionsObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tileMenuDependencies");
                }
                
                // tickerActiveHex
                try {
                    m.setTickerActiveHex(manifest.getString("tickerActiveHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerActiveHex");
                }
                
                // tickerActiveTextHex
                try {
                    m.setTickerActiveTextHex(manifest.getString("tickerActiveTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerActiveTextHex");
                }
                
                // tickerDefaultHex
                try {
                    m.setTickerDefaultHex(manifest.getString("tickerDefaultHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerDefaultHex");
                }
                
                // tickerDefaultText
                try {
                    m.setTickerDefaultText(manifest.getString("tickerDefaultText"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerDefaultText");
                }
                
                // tickerDefaultTextHex
                try {
                    m.setTickerDefaultTextHex(manifest.getString("tickerDefaultTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerDefaultTextHex");
                }
                
                // tickerBackgroundImageURL
                try {
                    m.setTickerBackgroundImageURL(manifest.getString("tickerBackgroundImageURL"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerBackgroundImageURL");
                }
                
                // tickerBackgroundImageAlpha
                try {
                    m.setTickerBackgroundImageAlpha(manifest.getString("tickerBackgroundImageAlpha"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerBackgroundImageAlpha");
                }
                
                // title
                try {
                    m.setTitle(manifest.getString("title"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed title");
                }

                // weatherLink
                try {
                    m.setWeatherLink(manifest.getString("weatherLink"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherLink");
                }

                // weatherWidgetShowing
                try {
                    m.setWeatherWidgetShowing(manifest.getBoolean("weatherWidgetShowing"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherWidgetShowing");
                }

                // weatherCountyName, falling back to defaultCity
                try {
                    // Uses "defaultCity" as a fallback only when weatherCountyName can't be read.
                    // If both are missing, the county name stays unset and the second failure is
                    // not logged.
                    m.setWeatherCountyName(manifest.getString("weatherCountyName"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherCountyName");
                    try {
                        m.setWeatherCountyName(manifest.getString("defaultCity"));
                    } catch (Exception ignored) {
                        // no defaultCity either
                    }
                }

                // weatherBGHex
                try {
                    m.setWeatherBGHex(manifest.getString("weatherBGHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherBGHex");
                }

                // weatherTextHex
                try {
                    m.setWeatherTextHex(manifest.getString("weatherTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherTextHex");
                }

                // defaultLat
                try {
                    m.setDefaultLat(manifest.getString("defaultLat"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/malformed defaultLat");
                }

                // defaultLong
                try {
                    m.setDefaultLong(manifest.getString("defaultLong"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/malformed defaultLat");
                }

                // defaultWeatherUnits
                try {
                    m.setDefaultWeatherUnits(manifest.getString("defaultWeatherUnits"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/malformed defaultWeatherUnits");
                }

                // widgetToWhere
                try {
                    // widgetToWhere must be readable as a boolean, or the setter is skipped.
                    m.setWidgetToWhere(manifest.getBoolean("widgetToWhere"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed widgetToWhere");
                }

                // features
                try {
                    // Errors inside individual features are handled by parseFeatures. This catch
                    // fires only when "features" is missing or not an object.
                    m.setFeatures(parseFeatures(manifest.getJSONObject("features")));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No features object");
                }

                // vertical
                try {
                    m.setVertical(manifest.getString("vertical"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed vertical");
                }

                // blogDisclaimer
                try {
                    m.setBlogDisclaimer(manifest.getString("blogDisclaimer"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed blogDisclaimer");
                }
            }
            // Reached after every manifest key has been processed. The one-element Vector is
            // returned even if many optional fields were logged as missing.
            return models;
        } catch (Exception e) {
            // Any structural failure ends here: the stack trace is printed and the method falls
            // through to return null, discarding the partly built master.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a map from feature key to FeatureObject. A key whose value is not an object is logged
     * and skipped, and the loop continues with the next key.
     */
    private Map<String, FeatureObject> parseFeatures(JSONObject json)
    {
        Map<String, FeatureObject> features = new HashMap<String, FeatureObject>();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // The try sits inside the loop, unlike in parseSubmenus. One bad feature therefore
            // does not stop the remaining features from being parsed.
            try {
                JSONObject keyObject = json.getJSONObject(key);
                FeatureObject item = parseItem(keyObject);
                // Keeps the first item stored under a key. Keys read from a single JSONObject are
                // distinct, so each key is stored once.
                if (!features.containsKey(key)) {
                    features.put(key, item);
                }
            } catch (JSONException e) {
                OCVLog.e("OCV - Parse Error", "Couldn't parse " + key + " feature");
            }
        }
        return features;
    }

    /**
     * Parses a single feature item. For submenu-linking types (15, 25, 34, 46, 48) the url
     * is read from submenuID when present, otherwise from url.
     */
    private FeatureObject parseItem(JSONObject keyObject) {

        // Every key is optional and read in its own try, so the returned FeatureObject may have
        // any subset of fields set, including none.
        FeatureObject item = new FeatureObject();

        //AndroidURL
        try {
            if(keyObject.has("androidURL")) item.setAndroidURL(keyObject.getString("androidURL"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for androidURL key of feature item");
        }

        // adsFeed
        try {
            if(keyObject.has("adsFeed")) item.setAdFeed(keyObject.getString("adsFeed"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for adFeed key of feature item");
        }

        // buttonAlpha
        try {
            if(keyObject.has("buttonAlpha")) item.setButtonAlpha(keyObject.getString("buttonAlpha"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for buttonAlpha key of feature item");
        }

        // fullImage
        try {
            // Only the exact string "yes" marks the image as full. Any other present value sets
            // false.
            if(keyObject.has("fullImage")) item.setFullImage(keyObject.getString("fullImage").equals("yes"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for fullImage key of feature item");
        }

        // textHex
        try {
            if(keyObject.has("textHex")) item.setTextHex(keyObject.getString("textHex"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for textHex key of feature item");
        }

        // backgroundHex
        try {
            if(keyObject.has("backgroundHex")) item.setBackgroundHex(keyObject.getString("backgroundHex"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for backgroundHex key of feature item");
        }

        // pinID
        try {
            if(keyObject.has("pinID")) item.setPinID(keyObject.getString("pinID"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for pinID key of feature item");
        }

        // rememberPin
        try {
            // The flag is true only for the exact text "1". A value of "true" or 2 gives false.
            if(keyObject.has("rememberPin")) {
                // will work whether it is a string or integer
                item.setRememberPin(keyObject.getString("rememberPin").equals("1"));
            }
        } catch (Exception e) {
            OCVLog.d("OCV - Type Mismatch", "Type mismatch for rememberPin key of feature item");
        }

        // title
        try {
            if (keyObject.has("title")) {
                item.setTitle(keyObject.getString("title"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for title key of feature item");
        }

        // formDetailID
        try {
            if (keyObject.has("formDetailID")) {
                item.setFormDetailID(keyObject.getString("formDetailID"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for formDetailID key of submenu item");
        }

        // formAutofillFieldID
        try {
            if (keyObject.has("formAutofillFieldID")) {
                item.setFormAutofillFieldID(keyObject.getString("formAutofillFieldID"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for formAutofillFieldID key of feature item");
        }

        // formAnalyticsID
        try {
            if (keyObject.has("formAnalyticsID")) {
                item.setFormAnalyticsID(keyObject.getString("formAnalyticsID"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for formAnalyticsID key of feature item");
        }

        // subtypes
        try {
            // The list is set only after the loop completes. One unreadable element leaves
            // subtypes unset instead of partial.
            if(keyObject.has("subtypes")) {
                JSONArray subtypeArray = keyObject.getJSONArray("subtypes");
                ArrayList<String> subtypes = new ArrayList<>();
                for(int i = 0;i < subtypeArray.length();i ++) {
                    subtypes.add(subtypeArray.getString(i));
                }

                item.setSubtypes(subtypes);
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for subtypes array key of feature item");
        }

        // analyticsName
        try {
            if(keyObject.has("analyticsName")) item.setAnalyticsName(keyObject.getString("analyticsName"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for analyticsName key of feature item");
        }

        // imageURL
        try {
            if(keyObject.has("imageURL")) item.setImageURL(keyObject.getString("imageURL"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for imageURL key of feature item");
        }

        // image
        try {
            if(keyObject.has("image")) item.setImage(keyObject.getString("image"));
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for image key of feature item");
        }

        // type
        try {
            // Type is read before url/submenuID on purpose, because the choice between those two
            // keys below depends on the type already stored on the item.
            if(keyObject.has("type")) {
                item.setType(keyObject.getString("type"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for type key of feature item");
        }

        // url or submenuID
        try {
            // Runs if either key is present. For example, type "25" with both submenuID "s1" and
            // url "u1" stores "s1", while type "10" stores "u1".
            if (keyObject.has("url") || keyObject.has("submenuID")) {
                // When submenuID is present but the type isn't one of the listed five and url is
                // absent, getString("url") throws. The catch then leaves the URL unset.
                item.setUrl(keyObject.getString(
                        keyObject.has("submenuID") && (
                                item.getType().equals("15") || item.getType().equals("25") || item.getType().equals("34") || item.getType().equals("46") || item.getType().equals("48")
                        ) ? "submenuID" : "url")
                );
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for url/submenuID key of feature item");
        }

        // popupID
        try {
            if (keyObject.has("popupID")) {
                item.setPopupID(keyObject.getString("popupID"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for popupID key of feature item");
        }

        // appID
        try {
            if (keyObject.has("appID")) {
                // The "appID" key is stored through the override setter, so the item carries its
                // own app ID when one is given.
                item.setAppIDOverride(keyObject.getString("appID"));
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for appID key of feature item");
        }

        // detailButton
        try {
            if (keyObject.has("detailButton")) {
                // Builds a nested FeatureObject for the detail button. Its "action" goes into the
                // URL field and "buttonTitle" into the title.
                JSONObject detailButtonObject = keyObject.getJSONObject("detailButton");
                FeatureObject detailButton = new FeatureObject();
                if(detailButtonObject.has("buttonTitle")) detailButton.setTitle(detailButtonObject.getString("buttonTitle"));
                if(detailButtonObject.has("action")) detailButton.setUrl(detailButtonObject.getString("action"));
                // Colour defaults are applied only when a detailButton object exists: black
                // background and white text unless the JSON overrides them.
                if(detailButtonObject.has("buttonBackgroundColor")) detailButton.setBackgroundHex(detailButtonObject.getString("buttonBackgroundColor")); else detailButton.setBackgroundHex("#000000");
                if(detailButtonObject.has("buttonTextColor")) detailButton.setTextHex(detailButtonObject.getString("buttonTextColor")); else detailButton.setTextHex("#ffffff");
                // If detailButton is present but not an object, getJSONObject throws before this
                // line, and no detail button is set.
                item.setDetailButton(detailButton);
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Type Mismatch", "Type mismatch for detailButton key of feature item");
        }

        // Returned even when every field failed. parseFeatures therefore stores an item for every
        // key whose value is a JSON object.
        return item;
    }

    /**
     * Builds a map from submenu key to Submenu. The try wraps the whole loop, so a non-object
     * value stops the loop, and keys visited after it are left out.
     */
    private Map<String, Submenu> parseSubmenus(JSONObject json)
    {
        Map<String, Submenu> submenuList = new HashMap<String, Submenu>();
        Iterator keys = json.keys();
        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject submenuObject = json.getJSONObject(key);
                Submenu submenu = parseSubmenu(submenuObject, key);
                // parseSubmenu never throws and always returns a Submenu. Only the getJSONObject
                // call just above can end the loop early.
                submenuList.put(key, submenu);
            }
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "No/Malformed submenus");
        }
        // Returns whatever was collected up to the first failure, possibly an empty map.
        return submenuList;
    }

    /**
     * One outer try covers the top-level fields in order. A failure partway returns a partly
     * filled Submenu: a non-numeric rowHeight such as "abc" skips textHex, buttonHex and every
     * field after it.
     */
    public Submenu parseSubmenu(JSONObject submenuObject, String key) {
        Submenu submenu = new Submenu();
        try {
            if (submenuObject.has("headerText")) submenu.setHeaderText(submenuObject.getString("headerText"));
            if (submenuObject.has("menuType")) submenu.setType(submenuObject.getString("menuType"));
            // The "slider" value here is a plain link string, stored in a new SliderObject's link
            // field rather than parsed as a full slider object.
            if (submenuObject.has("slider")) {
                SliderObject sliderObject = new SliderObject();
                sliderObject.setLink(submenuObject.getString("slider"));
                submenu.setSliderObject(sliderObject);
            }
            if (submenuObject.has("title")) submenu.setTitle(submenuObject.getString("title"));
            if (submenuObject.has("fillHex")) submenu.setFillHex(submenuObject.getString("fillHex"));
            if (submenuObject.has("bgHex"))  submenu.setBackgroundHex(submenuObject.getString("bgHex"));
            if (submenuObject.has("imageURL"))  submenu.setBackgroundImageLink(submenuObject.getString("imageURL"));
            if (submenuObject.has("imageAlpha")) submenu.setBackgroundImageAlpha(submenuObject.getString("imageAlpha"));
            if (submenuObject.has("separatorHex")) submenu.setSeparatorHex(submenuObject.getString("separatorHex"));
            // rowHeight arrives as a string and is parsed to an int. A NumberFormatException here
            // ends the outer try early.
            if (submenuObject.has("rowHeight")) submenu.setRowHeight(Integer.parseInt(submenuObject.getString("rowHeight")));
            // Empty strings are ignored for textHex and buttonHex, so an empty value keeps
            // whatever default the Submenu holds rather than overwriting it with "".
            if (submenuObject.has("textHex") && !submenuObject.getString("textHex").equals("")) submenu.setTextHex(submenuObject.getString("textHex"));
            if (submenuObject.has("buttonHex") && !submenuObject.getString("buttonHex").equals("")) submenu.setButtonHex(submenuObject.getString("buttonHex"));
            //header
            if (submenuObject.has("headerImageURL")) submenu.setHeader(submenuObject.getString("headerImageURL"));
            // The headerImageURL and footerImageURL strings are stored through setHeader and
            // setFooter. The nested "header" object below fills separate title, subtitle and image
            // fields.
            if (submenuObject.has("footerImageURL")) submenu.setFooter(submenuObject.getString("footerImageURL"));
            // header
            if (submenuObject.has("header")) {
                // A "header" value that isn't an object throws to the outer catch and stops all
                // remaining submenu fields. Its three inner fields are each optional.
                JSONObject headerObject = submenuObject.getJSONObject("header");
                // Submenu Header Title
                try {
                    submenu.setHeaderTitle(headerObject.getString("title"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed submenu header title");
                }
                // Submenu Header Subtitle
                try {
                    submenu.setHeaderSubtitle(headerObject.getString("subtitle"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed submenu header subtitle");
                }
                // Submenu Header Image
                try {
                    submenu.setHeaderImageURL(headerObject.getString("imageURL"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed submenu header imageURL");
                }
            }
            // dropdown
            if(submenuObject.has("dropdown")) {
                // A non-object "dropdown" value likewise ends the outer try. The seven settings
                // read next are each optional.
                JSONObject dropdownObject = submenuObject.getJSONObject("dropdown");
                DropDown submenuDropDown = new DropDown();
                // dropdownBackgroundHex
                try {submenuDropDown.setBackgroundHex(dropdownObject.getString("dropdownBackgroundHex"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu dropdownBackgroundHex");}
                // dropdownDefaultText
                try {submenuDropDown.setDefaultText(dropdownObject.getString("dropdownDefaultText"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu dropdownDefaultText");}
                // dropdownTextHex
                try {submenuDropDown.setTextHex(dropdownObject.getString("dropdownTextHex"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu dropdownTextHex");}
                // placeholderTitle
                try {submenuDropDown.setPlaceholderTitle(dropdownObject.getString("placeholderTitle"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu placeholderTitle");}
                // placeholderDetails
                try {submenuDropDown.setPlaceholderDetails(dropdownObject.getString("placeholderDetails"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu placeholderDetails");}
                // placeholderImageURL
                try {submenuDropDown.setPlaceholderImageUrl(dropdownObject.getString("placeholderImageURL"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu placeholderImageURL");}
                // rememberSelection
                try {submenuDropDown.setRememberSelection(dropdownObject.getBoolean("rememberSelection"));}
                catch (Exception e) {OCVLog.i("OCV - Parse Error", "No/Malformed submenu rememberSelection");}
                // items
                try {
                    // A raw Vector of OCVItem. Each item needs both "title" and "submenuID", and
                    // the submenuID is stored as the item's URL.
                    Vector items = new Vector();
                    JSONArray dropdownItemsArray = dropdownObject.getJSONArray("items");
                    try {
                        // A failing element stops the loop but keeps items already added. The
                        // possibly partial list is still set on the dropdown below.
                        for (int dia = 0; dia < dropdownItemsArray.length(); dia++) {
                            OCVItem item = new OCVItem();
                            JSONObject diaObject = dropdownItemsArray.getJSONObject(dia);
                            item.setTitle(diaObject.getString("title"));
                            item.setUrl(diaObject.getString("submenuID"));
                            items.add(item);
                        }
                    } catch (Exception e) {
                        OCVLog.e("OCV - Parse Error", "No/Malformed submenu dropdown items");
                    }
                    submenuDropDown.setItems(items);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed submenu dropdown items");
                }

                // The dropdown is attached even if its items array was missing entirely.
                submenu.setDropDown(submenuDropDown);
            }
            // items: all submenu items are parsed as strings
            if (submenuObject.has("items")) {
                // Items are kept as strings. A bad element keeps the items read before it, and the
                // partial list is still set.
                Vector<String> items = new Vector<String>();
                JSONArray itemsObject = submenuObject.getJSONArray("items");
                try {
                    for (int i = 0; i < itemsObject.length(); i++) {
                        items.add(itemsObject.getString(i));
                    }
                } catch (Exception e) {
                    OCVLog.e("OCV - Parse Error", "No/Malformed submenu items");
                }
                submenu.setItems(items);
            }
            // foobar
            if (submenuObject.has("foobar")) {
                // Reads the same foobar text, colour and icon keys as the manifest-level foobar,
                // but no left or right feature objects.
                FoobarObject foobarObject = new FoobarObject();
                JSONObject foobar = submenuObject.getJSONObject("foobar");
                // numLines
                try {
                    foobarObject.setNumLines(foobar.getString("numLines"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed numLines");
                }
                // backgroundColor
                try {
                    foobarObject.setBackgroundColor(foobar.getString("backgroundColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed backgroundColor");
                }
                // alpha
                try {
                    foobarObject.setAlpha(foobar.getString("alpha"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed alpha");
                }
                // topLineFont
                try {
                    foobarObject.setTopLineFontStyle(foobar.getString("topLineFont"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed topLineFont");
                }
                // topLineText
                try {
                    foobarObject.setTopLineText(foobar.getString("topLineText"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed topLineText");
                }
                // topLineTextAlignment
                try {
                    foobarObject.setTopLineTextAlignment(foobar.getString("topLineTextAlignment"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed topLineTextAlignment");
                }
                // topLineTextColor
                try {
                    foobarObject.setTopLineTextColor(foobar.getString("topLineTextColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                }
                // bottomLineFont
                try {
                    foobarObject.setBottomLineFontStyle(foobar.getString("bottomLineFont"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineFont");
                }
                // bottomLineText
                try {
                    foobarObject.setBottomLineText(foobar.getString("bottomLineText"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineText");
                }
                // bottomLineTextAlignment
                try {
                    foobarObject.setBottomLineTextAlignment(foobar.getString("bottomLineTextAlignment"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextAlignment");
                }
                // bottomLineTextColor
                try {
                    foobarObject.setBottomLineTextColor(foobar.getString("bottomLineTextColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                }
                // leftIcon
                try {
                    foobarObject.setLeftIcon(foobar.getString("leftIcon"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed leftIcon");
                }
                // rightIcon
                try {
                    foobarObject.setRightIcon(foobar.getString("rightIcon"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed rightIcon");
                }
                // centerIcon
                try {
                    foobarObject.setCenterIcon(foobar.getString("centerIcon"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed centerIcon");
                }
                submenu.setFoobar(foobarObject);
            }
        } catch (Exception e) {
            // Logged with the submenu key so a partly parsed submenu can be traced. The Submenu
            // built so far is still returned.
            OCVLog.i("OCV - Parse Error", "Not a valid submenu key. Key: " + key);
        }

        return submenu;
    }

    /**
     * Same map-building pattern as parseSubmenus, delegating each entry to the two-argument
     * overload. A non-object value stops the loop and later keys are left out.
     */
    public Map<String, Popup> parsePopup(JSONObject json)
    {
        Map<String, Popup> popupsList = new HashMap<String, Popup>();
        Iterator keys = json.keys();
        // Declared outside the loop so the catch can report which key caused the failure; it stays
        // "" if the iterator itself throws first.
        String key = "";
        try {
            while (keys.hasNext()) {
                key = (String) keys.next();
                JSONObject popupObject = json.getJSONObject(key);
                // The two-argument overload catches its own errors, so only the getJSONObject call
                // above can end the loop early.
                Popup popup = parsePopup(popupObject, key);
                popupsList.put(key, popup);
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Parse Error", "Not a valid popup key. Key: " + key);
        }

        return popupsList;
    }

    /**
     * Every field is guarded with has() inside one try. A present value that fails, such as a
     * non-boolean popupShowOnce, stops the remaining fields but still returns the popup.
     */
    public Popup parsePopup(JSONObject popupObject, String key) {
        Popup popup = new Popup();
        try {
            if (popupObject.has("popupTitle")) popup.setPopupTitle(popupObject.getString("popupTitle"));
            if (popupObject.has("popupDesc")) popup.setPopupDesc(popupObject.getString("popupDesc"));
            if (popupObject.has("popupCall")) popup.setPopupCall(popupObject.getString("popupCall"));
            if (popupObject.has("popupEmail")) popup.setPopupEmail(popupObject.getString("popupEmail"));
            if (popupObject.has("popupWebsite")) popup.setPopupWebsite(popupObject.getString("popupWebsite"));
            // popupShowOnce is read as a boolean, unlike the other popup fields, which are
            // strings.
            if (popupObject.has("popupShowOnce")) popup.setPopupShowOnce(popupObject.getBoolean("popupShowOnce"));
            if (popupObject.has("version")) popup.setVersion(popupObject.getString("version"));
            // items: all popup items are parsed as strings
            if (popupObject.has("items")) {
                // Popup items are strings. A failing element keeps the items read before it, and
                // the possibly partial list is still set.
                Vector<String> items = new Vector<String>();
                JSONArray itemsObject = popupObject.getJSONArray("items");
                try {
                    for (int i = 0; i < itemsObject.length(); i++) {
                        items.add(itemsObject.getString(i));
                    }
                } catch (Exception e) {
                    OCVLog.e("OCV - Parse Error", "No/Malformed popup items");
                }
                popup.setItems(items);
            }
        } catch (Exception e) {
            OCVLog.i("OCV - Parse Error", "Not a valid popup key. Key: " + key);
        }
        return popup;
    }
    
    /**
     * Every key is optional and guarded with has(). A present value that getString can't read
     * throws JSONException to the caller, which then drops the whole image.
     */
    private ImageObject parseImageObject(JSONObject jsonObject) throws JSONException {
        ImageObject imageObject = new ImageObject();
        if (jsonObject.has("url")) imageObject.setUrl(jsonObject.getString("url"));
        if (jsonObject.has("displayHeight")) imageObject.setDisplayHeight(jsonObject.getString("displayHeight"));
        if (jsonObject.has("displayType")) imageObject.setDisplayType(jsonObject.getString("displayType"));
        if (jsonObject.has("bgColorHex")) imageObject.setBgHex(jsonObject.getString("bgColorHex"));
        if (jsonObject.has("leftButton")) imageObject.setLeftButton(jsonObject.getString("leftButton"));
        if (jsonObject.has("rightButton")) imageObject.setRightButton(jsonObject.getString("rightButton"));
        if (jsonObject.has("leftButtonLocation")) imageObject.setLeftButtonLocation(jsonObject.getString("leftButtonLocation"));
        if (jsonObject.has("rightButtonLocation")) imageObject.setRightButtonLocation(jsonObject.getString("rightButtonLocation"));
        if (jsonObject.has("imageAlpha")) imageObject.setImageAlpha(jsonObject.getString("imageAlpha"));
        if (jsonObject.has("backgroundAlpha")) imageObject.setBgAlpha(jsonObject.getString("backgroundAlpha"));
        if (jsonObject.has("actualImageHeight")) imageObject.setActualImageHeight(jsonObject.getString("actualImageHeight"));
        if (jsonObject.has("actualImageWidth")) imageObject.setActualImageWidth(jsonObject.getString("actualImageWidth"));

        return imageObject;
    }

    /**
     * Converts a JSONArray to strings in index order. An empty array yields an empty Vector.
     */
    private Vector<String> jsonToStringVector(JSONArray array) {
        Vector<String> vector = new Vector<>();
        for (int i = 0; i < array.length(); i++) {
            // optString returns a fallback instead of throwing. Unlike the getString loops
            // elsewhere, one odd element never discards the rest of the array.
            vector.add(array.optString(i));
        }
        return vector;
    }
}
