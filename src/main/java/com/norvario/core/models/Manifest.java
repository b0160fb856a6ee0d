/*
 * Holds one set of app display and behaviour settings: colour strings, menu, layout and section
 * options, submenus, popups, weather, ticker, navigation bar and login values. Each value is
 * stored by a setter and read back by a getter. A few accessors write into one of two private
 * nested holders instead of a field of their own: consolidated-search values, whose holder is
 * created with defaults in every instance, and login values, whose holder exists only after
 * initLoginObject runs. Login accessors therefore need initLoginObject to have been called first,
 * and isLoginEnabled reports whether it has been. equals compares most display fields, and
 * hashCode hashes a subset of those same fields, so equal instances always hash alike.
 */
package com.norvario.core.models;

import com.norvario.core.manifest.models.Beta;
import com.norvario.core.manifest.models.CalendarObject;
import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.ImageObject;
import com.norvario.core.manifest.models.LabelObject;
import com.norvario.core.manifest.models.LaunchPopupObject;
import com.norvario.core.manifest.models.LineObject;
import com.norvario.core.manifest.models.MultiMenuObject;
import com.norvario.core.manifest.models.SliderObject;
import com.norvario.core.manifest.models.TabBar;
import com.norvario.core.manifest.models.TileMenuOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Implements Serializable, so Java serialization writes every non-transient field, including the
 * two nested holders. Writing fails with NotSerializableException if any non-null field holds an
 * object whose class is not serializable.
 */
public class Manifest implements Serializable {

    /**
     * Created empty, so getLookUp returns a map unless setLookUp was given null. This field takes
     * part in both equals and hashCode.
     */
    private HashMap<String, String> lookUp = new HashMap<>();
    private Beta beta;
    private BuildObject buildObject;
    private CollectionObject collectionView;
    private DigestObject digestObject;
    private DrawerObject drawerObject;
    private RoundedMenuOptions roundedMenuOptions;
    private TileMenuOptions tileMenuOptions;
    private ShadowObject shadow;
    /**
     * Starts as an empty Vector. getLayout returns this same object, so a caller's changes alter
     * this manifest's equals and hashCode results.
     */
    private Vector<String> layout = new Vector<>();
    /**
     * Starts empty and is replaced whole by setSubmenus. It takes part in equals and hashCode.
     */
    private Map<String, Submenu> submenus = new HashMap<>();
    /**
     * Starts empty. equals and hashCode both ignore it, so two manifests whose popups differ can
     * still compare equal.
     */
    private Map<String, Popup> popups = new HashMap<>();
    /**
     * Defaults to true. It is one of the few booleans that takes part in both equals and hashCode.
     */
    private boolean listMenuShowIndicator = true;
    private String backgroundScaleType;
    private String backgroundHex;
    private String buttonTextHex;
    private String buttonHex;
    private String menuType;
    private String popupLink;
    private String primaryHex;
    private String secondaryHex;
    private String title;
    private String statusBarBackgroundHex;
    private String weatherLink;
    private String weatherCountyName;
    private String weatherBGHex;
    private String weatherTextHex;
    private String vertical;
    private String secondaryEID;
    private String navBarColor;
    private String type0SeparatorHex;
    private String adFeed;
    /**
     * Kept exactly as given. equals and hashCode ignore it.
     */
    private String json;
    private String initialPopup;
    private String defaultLat;
    private String defaultLong;
    /**
     * Together with minIsZero and built, these flags start false and are left out of equals and
     * hashCode. Manifests that differ only in these flags compare equal.
     */
    private boolean cached = false;
    private boolean minIsZero = false;
    private boolean built = false;
    private ManifestObject manifestObject;
    private ImageObject image;
    private ImageObject image1;
    private LabelObject label;
    private LabelObject label1;
    private LineObject line;
    private LineObject line1;
    private LineObject line2;
    private LineObject line3;
    private LineObject line4;
    private MultiMenuObject multiMenu;
    private SliderObject sliderObject;
    private SliderObject withHeaderOrFooter;
    /**
     * Has no initializer, so getFeatures returns null until setFeatures is called. Callers must
     * handle that case. equals ignores it.
     */
    private Map<String, FeatureObject> features;
    private FeatureObject rightStatusItem;
    private LaunchPopupObject launchPopupObject;
    private CalendarObject calendarWidget;
    private String navBarLeftButtonKey;
    private String apprissStage;

    /**
     * Defaults to false and takes part in equals, where it is compared as a boxed Boolean.
     */
    private boolean navBarLeftWeatherWidget = false;

    /**
     * Starts as an empty list, while languages below stays null until setLanguages is called.
     */
    private ArrayList<String> androidScreenshots = new ArrayList<String>();
    private ArrayList<String> languages;

    private String featureToOpen;
    /**
     * Created with each manifest, so the consolidated-search getter and setters never dereference
     * null. Its fields begin at the defaults declared in ConsolidatedDownload.
     */
    private ConsolidatedDownload cDownload = new ConsolidatedDownload();
    private String xAPIKey;
    private String blogDisclaimer;

    /**
     * Defaults to 3. setMenuColumns stores any int without a range check, including zero or
     * negative values. equals ignores it.
     */
    private int menuColumns = 3;
    private boolean showNavBar = false;
    private String backgroundImageAlpha;
    /**
     * Public and left out of equals and hashCode, so any code can flip it without changing this
     * manifest's equality with another.
     */
    public boolean isMainManifest = false;
    private String backgroundImageLink;

    private String navBarImageUrl;
    private String navBarTextColor;
    private boolean showNavBarSettings = false;

    private String section0IconHex;
    private String section0TextHex;
    private String section0BGHex;
    /**
     * Defaults to "normal" rather than null. equals compares it.
     */
    private String section0Type = "normal";
    /**
     * May stay null here, but getSection0FillHex substitutes a fixed grey whenever it is null.
     */
    private String section0FillHex;
    private boolean showSection0DropShadow = false;

    private String tickerDefaultHex;
    private String tickerDefaultTextHex;
    private String tickerBackgroundImageURL;
    private String tickerBackgroundImageAlpha;
    /**
     * Has a non-null default text, which takes part in equals but not in hashCode.
     */
    private String tickerDefaultText = "Alert History";
    private String tickerActiveHex;
    private String tickerActiveTextHex;
    /**
     * Defaults to 0. setTickerTapeHours accepts any int without a bounds check.
     */
    private int tickerTapeHours;

    /**
     * Defaults to "auto". equals and hashCode ignore it.
     */
    private String defaultWeatherUnits = "auto";

    private boolean weatherWidgetShowing = false;
    private boolean widgetToWhere = false;

    /**
     * Null means login is off. It is filled only by initLoginObject, and every login getter and
     * setter below dereferences it.
     */
    private LoginObject loginObject = null;

    private FoobarObject foobarObject;
    private TabBar tabBar;

    /**
     * Defaults to true and is read through rememberLogin. It lives outside loginObject, so it can
     * be read or set even while login is disabled.
     */
    private boolean saveLogin = true;

    public ArrayList<String> getAndroidScreenshots() {
        return androidScreenshots;
    }

    public void setAndroidScreenshots(ArrayList<String> androidScreenshots) {
        this.androidScreenshots = androidScreenshots;
    }

    public String getFeatureToOpen() {
        return featureToOpen;
    }

    public void setFeatureToOpen(String featureToOpen) {
        this.featureToOpen = featureToOpen;
    }

    /**
     * Reads from the consolidated-search holder rather than from a field of its own. Until
     * setConsolidatedSearchFeed is called, it returns an empty string.
     */
    public String getConsolidatedSearchFeed() {
        return cDownload.feed;
    }

    /**
     * Overwrites the holder's feed value. The setters that follow overwrite its defaults in the
     * same way: "#FFFFFF" for the background, "Search" for the placeholder and an empty string for
     * the analytics id.
     */
    public void setConsolidatedSearchFeed(String value) {
        cDownload.feed = value;
    }

    public void setConsolidatedSearchBG(String value) {
        cDownload.bgHex = value;
    }

    public void setConsolidatedSearchPlaceholder(String value) {
        cDownload.placeholder = value;
    }

    public void setConsolidatedSearchAnalytics(String value) {
        cDownload.analyticsID = value;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public String getxAPIKey() {
        return xAPIKey;
    }

    public void setxAPIKey(String xAPIKey) {
        this.xAPIKey = xAPIKey;
    }

    public String getBlogDisclaimer() {
        return blogDisclaimer;
    }

    public void setBlogDisclaimer(String blogDisclaimer) {
        this.blogDisclaimer = blogDisclaimer;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, String> getLookUp() {
        return lookUp;
    }

    public void setLookUp(HashMap<String, String> lookUp) {
        this.lookUp = lookUp;
    }

    public BuildObject getBuildObject() {
        return buildObject;
    }

    public void setBuildObject(BuildObject buildObject) {
        this.buildObject = buildObject;
    }

    public CollectionObject getCollectionView() {
        return collectionView;
    }

    public void setCollectionView(CollectionObject collectionView) {
        this.collectionView = collectionView;
    }

    /**
     * Replaces the whole map reference, and null is stored as given. Since equals and hashCode use
     * this map, replacing it changes the instance's hash.
     */
    public void setSubmenus(Map<String, Submenu> value) {
        this.submenus = value;
    }

    public void setPopups(Map<String, Popup> value) {
        this.popups = value;
    }

    public Map<String, Popup> getPopups() {
        return this.popups;
    }

    public DigestObject getDigestObject() {
        return digestObject;
    }

    public void setDigestObject(DigestObject digestObject) {
        this.digestObject = digestObject;
    }

    public DrawerObject getDrawerObject() {
        return drawerObject;
    }

    public void setDrawerObject(DrawerObject drawerObject) {
        this.drawerObject = drawerObject;
    }

    public RoundedMenuOptions getRoundedMenuOptions() {
        return roundedMenuOptions;
    }

    public void setRoundedMenuOptions(RoundedMenuOptions roundedMenuOptions) {
        this.roundedMenuOptions = roundedMenuOptions;
    }

    public ShadowObject getShadow() {
        return shadow;
    }

    public void setShadow(ShadowObject shadow) {
        this.shadow = shadow;
    }

    public Vector<String> getLayout() {
        return layout;
    }

    public void setLayout(Vector<String> layout) {
        this.layout = layout;
    }

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getButtonHex() {
        return buttonHex;
    }

    public void setButtonHex(String buttonHex) {
        this.buttonHex = buttonHex;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    public String getPrimaryHex() {
        return primaryHex;
    }

    public void setPrimaryHex(String primaryHex) {
        this.primaryHex = primaryHex;
    }

    public String getSecondaryHex() {
        return secondaryHex;
    }

    /**
     * Returns only the stored name. Nothing here checks that the name exists as a key in popups.
     */
    public String getInitialPopup() {
        return this.initialPopup;
    }

    public void setInitialPopup(String popupName) {
        this.initialPopup = popupName;
    }

    public String getBackgroundScaleType() {
        return backgroundScaleType;
    }

    public void setBackgroundScaleType(String backgroundScaleType) {
        this.backgroundScaleType = backgroundScaleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isListMenuShowIndicator() {
        return listMenuShowIndicator;
    }

    public String getButtonTextHex() {
        return buttonTextHex;
    }

    public void setButtonTextHex(String buttonTextHex) {
        this.buttonTextHex = buttonTextHex;
    }

    public void setStatusBarBackgroundHex(String statusBarBackgroundHex) {
        this.statusBarBackgroundHex = statusBarBackgroundHex;
    }

    public String getStatusBarBackgroundHex() {
        return statusBarBackgroundHex;
    }

    public Map<String, Submenu> getSubmenus() {
        return submenus;
    }

    /**
     * Overrides Object.hashCode through a matching signature. Every field hashed here is also
     * compared by equals, which keeps the rule that equal manifests hash alike. A field added here
     * must also be added to equals. Fields compared in equals but not hashed only raise
     * collisions. For example, two manifests differing only in tickerDefaultText share a hash but
     * are not equal. Objects.hash boxes the boolean and treats null fields as 0.
     */
    public int hashCode() {
        return Objects.hash( this.lookUp, this.buildObject, this.collectionView,
                this.digestObject, this.drawerObject, this.roundedMenuOptions,
                this.shadow, this.layout, this.submenus, this.listMenuShowIndicator,
                this.backgroundScaleType, this.backgroundHex, this.buttonTextHex,
                this.buttonHex, this.menuType, this.popupLink, this.primaryHex,
                this.secondaryHex, this.title, this.statusBarBackgroundHex
        );
    }

    public void setCached(boolean value) {
        this.cached = value;
    }

    public boolean isCached() {
        return this.cached;
    }

    public void setMinIsZero(boolean value) {
        this.minIsZero = value;
    }

    /**
     * Reads minIsZero. The getter name differs from the field's.
     */
    public boolean isMinZero() {
        return this.minIsZero;
    }

    public void setBuilt(boolean value) {
        this.built = value;
    }

    public boolean isBuilt() {
        return this.built;
    }

    public ManifestObject getManifestObject() {
        return this.manifestObject;
    }

    public void setManifestObject(ManifestObject manifestObject) {
        this.manifestObject = manifestObject;
    }

    public String getJson() {
        return this.json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getAdFeed() {
        return this.adFeed;
    }

    public void setAdFeed(String adFeed) {
        this.adFeed = adFeed;
    }

    public void setSecondaryEID(String secondaryEID) {
        this.secondaryEID = secondaryEID;
    }

    public String getSecondaryEID() {
        return this.secondaryEID;
    }

    public String getType0SeparatorHex() {
        return this.type0SeparatorHex;
    }

    public void setType0SeparatorHex(String type0SeparatorHex) {
        this.type0SeparatorHex = type0SeparatorHex;
    }

    public boolean isShowNavBarSettings() {
        return showNavBarSettings;
    }

    public void setShowNavBarSettings(boolean showNavBarSettings) {
        this.showNavBarSettings = showNavBarSettings;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }

    /**
     * Creates a fresh LoginObject each time it is called. A second call throws away every login
     * value set after the first: the text fields go back to empty strings and the buttons to null.
     */
    public void initLoginObject() { loginObject = new LoginObject(); }

    public String getApprissStage() {
        return this.apprissStage;
    }

    public void setApprissStage(String apprissStage) {
        this.apprissStage = apprissStage;
    }

    /**
     * Dereferences loginObject directly, so this getter and the other login accessors down to
     * getPinID throw NullPointerException unless initLoginObject has already run.
     */
    public String getLoginLogo() { return loginObject.loginLogo; }

    public void setLoginLogo(String value) { loginObject.loginLogo = value; }

    public void setUsernameText(String value) { loginObject.usernameText = value; }

    public void setPasswordText(String value) { loginObject.passwordText = value; }

    public String getUsernameText() { return loginObject.usernameText; }

    public String getPasswordText() { return loginObject.passwordText; }

    public void setRegisterButton(PinButton value) { loginObject.registerButton = value; }

    public void setForgotPasswordButton(PinButton value) { loginObject.forgotPasswordButton = value; }

    /**
     * Returns null after initLoginObject until setRegisterButton is called, because LoginObject
     * gives the buttons no default.
     */
    public PinButton getRegisterButton() { return loginObject.registerButton; }

    public PinButton getForgotPasswordButton() { return loginObject.forgotPasswordButton; }

    public void setPinID(String value) { loginObject.pinID = value; }

    public String getPinID() { return loginObject.pinID; }

    public void setTickerTapeHours(int value) { this.tickerTapeHours = value; }

    public int getTickerTapeHours() { return this.tickerTapeHours; }

    public Beta getBeta() {
        return beta;
    }

    public void setBeta(Beta value) {
        beta = value;
    }

    public TileMenuOptions getTileMenuOptions() {
        return tileMenuOptions;
    }

    public void setTileMenuOptions(TileMenuOptions value) {
        tileMenuOptions = value;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public void setTabBar(TabBar value) {
        tabBar = value;
    }

    public FoobarObject getFoobarObject() {
        return foobarObject;
    }

    public void setFoobarObject(FoobarObject foobarObject) {
        this.foobarObject = foobarObject;
    }

    public ImageObject getImage() {
        return image;
    }

    public void setImage(ImageObject value) {
        image = value;
    }

    public ImageObject getImage1() {
        return image1;
    }

    public void setImage1(ImageObject value) {
        image1 = value;
    }

    public LabelObject getLabel() {
        return label;
    }

    public void setLabel(LabelObject value) {
        label = value;
    }

    public LabelObject getLabel1() {
        return label1;
    }

    public void setLabel1(LabelObject value) {
        label1 = value;
    }

    public LineObject getLine() {
        return line;
    }

    public void setLine(LineObject value) {
        line = value;
    }

    public LineObject getLine1() {
        return line1;
    }

    public void setLine1(LineObject value) {
        line1 = value;
    }

    public LineObject getLine2() {
        return line2;
    }

    public void setLine2(LineObject value) {
        line2 = value;
    }

    public LineObject getLine3() {
        return line3;
    }

    public void setLine3(LineObject value) {
        line3 = value;
    }

    public LineObject getLine4() {
        return line4;
    }

    public void setLine4(LineObject value) {
        line4 = value;
    }

    public MultiMenuObject getMultiMenu() {
        return multiMenu;
    }

    public void setMultiMenu(MultiMenuObject value) {
        multiMenu = value;
    }

    public SliderObject getSliderObject() {
        return sliderObject;
    }

    public void setSliderObject(SliderObject value) {
        sliderObject = value;
    }

    public SliderObject getWithHeaderOrFooter() {
        return withHeaderOrFooter;
    }

    public void setWithHeaderOrFooter(SliderObject value) {
        withHeaderOrFooter = value;
    }

    public Map<String, FeatureObject> getFeatures() {
        return features;
    }

    public void setFeatures(Map<String, FeatureObject> map) {
        features = map;
    }

    public boolean isShowNavBar() {
        return showNavBar;
    }

    public void setShowNavBar(boolean value) {
        showNavBar = value;
    }

    public boolean isShowSection0DropShadow() {
        return showSection0DropShadow;
    }

    public void setShowSection0DropShadow(boolean value) {
        showSection0DropShadow = value;
    }

    public boolean isWeatherWidgetShowing() {
        return weatherWidgetShowing;
    }

    public void setWeatherWidgetShowing(boolean value) {
        weatherWidgetShowing = value;
    }

    public boolean isWidgetToWhere() {
        return widgetToWhere;
    }

    public void setWidgetToWhere(boolean value) {
        widgetToWhere = value;
    }

    public String getBackgroundImageAlpha() {
        return backgroundImageAlpha;
    }

    public void setBackgroundImageAlpha(String value) {
        backgroundImageAlpha = value;
    }

    public String getBackgroundImageLink() {
        return backgroundImageLink;
    }

    public void setBackgroundImageLink(String value) {
        backgroundImageLink = value;
    }

    public String getNavBarImageUrl() {
        return navBarImageUrl;
    }

    public void setNavBarImageUrl(String value) {
        navBarImageUrl = value;
    }

    public String getNavBarTextColor() {
        return navBarTextColor;
    }

    public void setNavBarTextColor(String value) {
        navBarTextColor = value;
    }

    public void setSecondaryHex(String secondaryHex) {
        this.secondaryHex = secondaryHex;
    }

    public String getSection0IconHex() {
        return section0IconHex;
    }

    public void setSection0IconHex(String section0IconHex) {
        this.section0IconHex = section0IconHex;
    }

    public String getSection0TextHex() {
        return section0TextHex;
    }

    public void setSection0TextHex(String section0TextHex) {
        this.section0TextHex = section0TextHex;
    }

    public String getSection0BGHex() {
        return section0BGHex;
    }

    public void setSection0BGHex(String value) {
        section0BGHex = value;
    }

    /**
     * Never returns null. For example, the field is null at start, so this returns "#DDDDDD".
     * After setSection0FillHex("#123456") it returns "#123456". After setSection0FillHex(null) it
     * returns "#DDDDDD" again.
     */
    public String getSection0FillHex() {
        if (this.section0FillHex != null) {
            return this.section0FillHex;
        } else {
            return "#DDDDDD";
        }
    }

    /**
     * Turns null into the same grey the getter uses, so after any call to this setter the field
     * itself is non-null.
     */
    public void setSection0FillHex(String value) {
        if (value != null) {
            this.section0FillHex = value;
        } else {
            this.section0FillHex = "#DDDDDD";
        }
    }

    public String getSection0Type() {
        return section0Type;
    }

    public void setSection0Type(String value) {
        section0Type = value;
    }

    public String getTickerActiveHex() {
        return tickerActiveHex;
    }

    public void setTickerActiveHex(String value) {
        tickerActiveHex = value;
    }

    public String getTickerActiveTextHex() {
        return tickerActiveTextHex;
    }

    public void setTickerActiveTextHex(String value) {
        tickerActiveTextHex = value;
    }

    public String getTickerDefaultHex() {
        return tickerDefaultHex;
    }

    public void setTickerDefaultHex(String value) {
        tickerDefaultHex = value;
    }

    public String getTickerDefaultTextHex() {
        return tickerDefaultTextHex;
    }

    public void setTickerDefaultTextHex(String value) {
        tickerDefaultTextHex = value;
    }

    public String getTickerDefaultText() {
        return tickerDefaultText;
    }

    public void setTickerDefaultText(String value) {
        tickerDefaultText = value;
    }

    public String getTickerBackgroundImageURL() {
        return tickerBackgroundImageURL;
    }

    public void setTickerBackgroundImageURL(String value) {
        tickerBackgroundImageURL = value;
    }

    public String getTickerBackgroundImageAlpha() {
        return tickerBackgroundImageAlpha;
    }

    public void setTickerBackgroundImageAlpha(String value) {
        tickerBackgroundImageAlpha = value;
    }

    public String getWeatherLink() {
        return weatherLink;
    }

    public void setWeatherLink(String value) {
        weatherLink = value;
    }

    public String getWeatherCountyName() {
        return weatherCountyName;
    }

    public void setWeatherCountyName(String value) {
        weatherCountyName = value;
    }

    public String getWeatherBGHex() {
        return weatherBGHex;
    }

    public void setWeatherBGHex(String value) {
        weatherBGHex = value;
    }

    public String getWeatherTextHex() {
        return weatherTextHex;
    }

    public void setWeatherTextHex(String value) {
        weatherTextHex = value;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String value) {
        vertical = value;
    }

    public void setListMenuShowIndicator(boolean value) {
        listMenuShowIndicator = value;
    }

    public void setDefaultLat(String value) {
        defaultLat = value;
    }

    public void setDefaultLong(String value) {
        defaultLong = value;
    }

    public String getDefaultLat() {
        return defaultLat;
    }

    public String getDefaultLong() {
        return defaultLong;
    }

    public FeatureObject getRightStatusItem() { return rightStatusItem; }

    public void setRightStatusItem(FeatureObject item) { rightStatusItem = item; }

    public String getDefaultWeatherUnits() { return defaultWeatherUnits; }

    public void setDefaultWeatherUnits(String value) { defaultWeatherUnits = value; }

    public LaunchPopupObject getLaunchPopupObject() {
        return launchPopupObject;
    }

    public void setLaunchPopupObject(LaunchPopupObject launchPopupObject) {
        this.launchPopupObject = launchPopupObject;
    }

    /**
     * Like the other login accessors, it needs initLoginObject to have run first. After that it
     * returns an empty string until setAuthType stores a value.
     */
    public String getAuthType() {
        return loginObject.authType;
    }

    public void setAuthType(String authType) {
        loginObject.authType = authType;
    }

    /**
     * Reports saveLogin, which is true unless setRememberLogin(false) was called. It does not
     * check whether login is enabled.
     */
    public boolean rememberLogin() {
        return saveLogin;
    }

    public void setRememberLogin(boolean value) {
        saveLogin = value;
    }

    /**
     * Equality requires the same runtime class, so a subclass instance is never equal to a plain
     * Manifest. Fields absent from the comparison do not affect the result. These include popups,
     * features, json, menuColumns, tickerTapeHours, calendarWidget, section0FillHex, the login and
     * consolidated-search holders, and the cached, built and minIsZero flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, and returns false for null.
        if (o == null || getClass() != o.getClass()) return false;
        Manifest manifest = (Manifest) o;
        // The whole expression is a negated chain of "differs" tests. Evaluation stops at the
        // first field that differs, and the method returns true only when every listed pair
        // matches. Booleans are compared first. Each Objects.equals call treats two nulls as equal
        // and a null against a non-null as different. For example, if both titles are null but the
        // buttonHex values differ, the buttonHex test makes the chain true and the method returns
        // false.
        return !(showNavBar != manifest.showNavBar ||
                showSection0DropShadow != manifest.showSection0DropShadow ||
                weatherWidgetShowing != manifest.weatherWidgetShowing ||
                widgetToWhere != manifest.widgetToWhere ||
                listMenuShowIndicator != manifest.listMenuShowIndicator ||
                !Objects.equals(lookUp, manifest.lookUp) ||
                !Objects.equals(beta, manifest.beta) ||
                !Objects.equals(buildObject, manifest.buildObject) ||
                !Objects.equals(collectionView, manifest.collectionView) ||
                !Objects.equals(digestObject, manifest.digestObject) ||
                !Objects.equals(drawerObject, manifest.drawerObject) ||
                !Objects.equals(foobarObject, manifest.foobarObject) ||
                !Objects.equals(image, manifest.image) ||
                !Objects.equals(image1, manifest.image1) ||
                !Objects.equals(label, manifest.label) ||
                !Objects.equals(label1, manifest.label1) ||
                !Objects.equals(line, manifest.line) ||
                !Objects.equals(line1, manifest.line1) ||
                !Objects.equals(line2, manifest.line2) ||
                !Objects.equals(line3, manifest.line3) ||
                !Objects.equals(line4, manifest.line4) ||
                !Objects.equals(multiMenu, manifest.multiMenu) ||
                !Objects.equals(sliderObject, manifest.sliderObject) ||
                !Objects.equals(withHeaderOrFooter, manifest.withHeaderOrFooter) ||
                !Objects.equals(roundedMenuOptions, manifest.roundedMenuOptions) ||
                !Objects.equals(tileMenuOptions, manifest.tileMenuOptions) ||
                !Objects.equals(shadow, manifest.shadow) ||
                !Objects.equals(layout, manifest.layout) ||
                !Objects.equals(submenus, manifest.submenus) ||
                !Objects.equals(backgroundScaleType, manifest.backgroundScaleType) ||
                !Objects.equals(backgroundImageAlpha, manifest.backgroundImageAlpha) ||
                !Objects.equals(backgroundImageLink, manifest.backgroundImageLink) ||
                !Objects.equals(backgroundHex, manifest.backgroundHex) ||
                !Objects.equals(buttonTextHex, manifest.buttonTextHex) ||
                !Objects.equals(buttonHex, manifest.buttonHex) ||
                !Objects.equals(menuType, manifest.menuType) ||
                !Objects.equals(navBarImageUrl, manifest.navBarImageUrl) ||
                !Objects.equals(navBarTextColor, manifest.navBarTextColor) ||
                !Objects.equals(popupLink, manifest.popupLink) ||
                !Objects.equals(primaryHex, manifest.primaryHex) ||
                !Objects.equals(secondaryHex, manifest.secondaryHex) ||
                !Objects.equals(section0IconHex, manifest.section0IconHex) ||
                !Objects.equals(section0TextHex, manifest.section0TextHex) ||
                !Objects.equals(section0BGHex, manifest.section0BGHex) ||
                !Objects.equals(section0Type, manifest.section0Type) ||
                !Objects.equals(tickerActiveHex, manifest.tickerActiveHex) ||
                !Objects.equals(tickerActiveTextHex, manifest.tickerActiveTextHex) ||
                !Objects.equals(tickerDefaultHex, manifest.tickerDefaultHex) ||
                !Objects.equals(tickerDefaultTextHex, manifest.tickerDefaultTextHex) ||
                !Objects.equals(tickerDefaultText, manifest.tickerDefaultText) ||
                !Objects.equals(tickerBackgroundImageURL, manifest.tickerBackgroundImageURL) ||
                !Objects.equals(tickerBackgroundImageAlpha, manifest.tickerBackgroundImageAlpha) ||
                !Objects.equals(title, manifest.title) ||
                !Objects.equals(type0SeparatorHex, manifest.type0SeparatorHex) ||
                !Objects.equals(weatherLink, manifest.weatherLink) ||
                !Objects.equals(weatherCountyName, manifest.weatherCountyName) ||
                !Objects.equals(weatherBGHex, manifest.weatherBGHex) ||
                !Objects.equals(weatherTextHex, manifest.weatherTextHex) ||
                !Objects.equals(vertical, manifest.vertical) ||
                !Objects.equals(defaultLat, manifest.defaultLat) ||
                !Objects.equals(defaultLong, manifest.defaultLong) ||
                !Objects.equals(statusBarBackgroundHex, manifest.statusBarBackgroundHex) ||
                !Objects.equals(navBarLeftButtonKey, manifest.navBarLeftButtonKey) ||
                !Objects.equals(rightStatusItem, manifest.rightStatusItem) ||
                !Objects.equals(navBarLeftWeatherWidget, manifest.navBarLeftWeatherWidget) ||
                !Objects.equals(launchPopupObject, manifest.launchPopupObject));
    }

    public CalendarObject getCalendarWidget() { return calendarWidget; }

    public void setCalendarWidget(CalendarObject value) { calendarWidget = value; }

    public int getMenuColumns() { return menuColumns; }

    /**
     * Stores the column count without validating it. equals and hashCode ignore the value.
     */
    public void setMenuColumns(int value) { menuColumns = value; }

    public String getNavBarLeftButtonKey() { return navBarLeftButtonKey; }

    public void setNavBarLeftButtonKey(String value) { navBarLeftButtonKey = value; }

    /**
     * True only once initLoginObject has run. No method in this class sets loginObject back to
     * null, so once true it stays true for this instance.
     */
    public boolean isLoginEnabled() {
        return loginObject != null;
    }

    /**
     * A boolean getter named with a get prefix rather than is. It returns false until
     * setNavBarLeftWeatherWidget(true) is called.
     */
    public boolean getNavBarLeftWeatherWidget() {
        return navBarLeftWeatherWidget;
    }

    public void setNavBarLeftWeatherWidget(boolean value) {
        navBarLeftWeatherWidget = value;
    }

    /**
     * A private non-static inner class, so each instance keeps a reference to its enclosing
     * Manifest. It is serialized together with that Manifest. Its package-level fields are reached
     * only through the consolidated-search accessors above. Its defaults, an empty feed and
     * analytics id, "Search" as placeholder and white as background, hold until those setters run.
     */
    private class ConsolidatedDownload implements Serializable {
        String feed = "";
        String placeholder = "Search";
        String analyticsID = "";
        String bgHex = "#FFFFFF";
    }

    /**
     * A private non-static inner class that gives its strings empty defaults and leaves both
     * PinButton fields null. When the enclosing manifest is serialized, non-null buttons are
     * written as well, so their class must be serializable for writing to succeed.
     */
    private class LoginObject implements Serializable {
        String pinID = "";
        String authType = "";
        PinButton registerButton;
        PinButton forgotPasswordButton;
        String loginLogo = "";
        String usernameText = "";
        String passwordText = "";
    }
}
