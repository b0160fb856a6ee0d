/*
 * Host activity that builds the shared screen (toolbar, loading overlay, cache banner), creates
 * the coordinator objects in onCreate, and fans Android lifecycle callbacks out to registered
 * delegates. Main delegates receive create, start, resume, pause, stop and destroy. Extra
 * delegates receive activity results, new intents and permission results. Views and coordinators
 * join these lists through the add methods and leave through removeDelegate. Toolbar and app
 * colors are held in fields that the toolbar setters read, and feature lists are buffered so that
 * callbacks registered before or after loading both receive them.
 */
package com.norvario.core.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.AnimationCoordinator;
import com.norvario.core.base.coordinators.DrawerCoordinator;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.LocationCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVUtilityActivity;
import com.norvario.core.widget.CarouselView;
import com.norvario.core.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class CoordinatorActivity extends OCVUtilityActivity implements Thread.UncaughtExceptionHandler {
    /**
     * Created on first use by the add methods or by onCreate, whichever comes first.
     */
    protected Vector<MainLifecycleDelegate> mainLifecycleDelegates;
    protected Vector<ExtraLifecycleDelegate> extraLifecycleDelegates;

    //Various Activity Coordinators
    public LocationCoordinator locationCoordinator;
    public FragmentCoordinator fragmentCoordinator;
    public NetworkCoordinator networkCoordinator;
    public AnimationCoordinator animationCoordinator;
    public APICoordinator apiCoordinator;
    public PermissionCoordinator permissionCoordinator;
    public DrawerCoordinator drawerCoordinator;
    public TransactionCoordinator transactionCoordinator;

    /*
       Location Request Codes:
       LOCATION_REQUEST:    Location Updates Request
       RESOLUTION_REQUEST:  Update Location Settings "Resolution"

       If you'd like to add an ExtraLifecycleDelegate that
       has an OnActivityResult, simply offset this code
     */
    public static int LOCATION_REQUEST = 10000;
    public static int RESOLUTION_REQUEST = 10001;
    static boolean opened = false;
    /**
     * -54 marks the app color as not chosen, and useDarkTheme then falls back to the
     * R.color.appcolor resource. Being static, a value set by setAppColor is seen by every
     * instance of this activity.
     */
    public static int appColor = -54;

    public CoordinatorLayout root;
    protected Toolbar toolbar;

    private LoadingView loadingView;

    protected String header;
    protected String subheader;
    protected Drawable icon;

    private static boolean themeSet = false;

    public Vector<FeatureObject> features = new Vector<>();
    public ArrayList<String> languages = new ArrayList<>();

    private boolean wizardShowing = false;
    /**
     * Static and initialized from appColor when the class loads, so it holds -54 until setAppColor
     * or setNavBarColor runs.
     */
    private static int navBarColor = appColor;
    /**
     * Read by the setToolbar overloads to color the title, subtitle and back icon, so set it
     * before calling them.
     */
    private int navBarTextColor = -1;
    /**
     * While true, startLoading and stopLoading do nothing, so the overlay keeps whatever state it
     * had.
     */
    private boolean blockLoading;
    /**
     * Callbacks waiting for the next addFeatures call; the list is emptied after each such call.
     */
    private Vector<ValueDelegate<Vector<FeatureObject>>> featureListeners = new Vector<>();

    //Lifecycle Delegate Methods
    public void setMainLifecycleDelegates(Vector<MainLifecycleDelegate> mainLifecycleDelegates) {
        this.mainLifecycleDelegates = mainLifecycleDelegates;
    }

    @Override public void uncaughtException(Thread thread, Throwable ex) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // After the superclass writes its state, the bundle is emptied and refilled only with
        // references to the BaseFragment instances on the coordinator's stack. Each is keyed by
        // its hash through the fragment manager.
        super.onSaveInstanceState(outState);
        outState.clear();
        Bundle fragments = outState;
        for(Fragment f : fragmentCoordinator.getFragStack()){
            if(f instanceof BaseFragment){
                BaseFragment b = (BaseFragment)f;
                fragmentCoordinator.getManager().putFragment(fragments, b.hash, f);
            }
        }
    }

    /**
     * The add methods and onCreate call this with no arguments to create an empty vector.
     */
    public void setMainLifecycleDelegates(MainLifecycleDelegate... mainLifecycleDelegates) {
        this.mainLifecycleDelegates = new Vector<>(Arrays.asList(mainLifecycleDelegates));
    }

    public void setExtraLifecycleDelegates(Vector<ExtraLifecycleDelegate> extraLifecycleDelegates) {
        this.extraLifecycleDelegates = extraLifecycleDelegates;
    }

    public void setExtraLifecycleDelegates(ExtraLifecycleDelegate... extraLifecycleDelegates){
        this.extraLifecycleDelegates = new Vector<>(Arrays.asList(extraLifecycleDelegates));
    }

    /**
     * Adds a MainLifecycleDelegate if it does not already exist to the mainLifecycleDelegate Vector
     * @param del the MainLifecycleDelegate to be added
     * @return true if add was successful
     */
    public boolean addMainLifecycleDelegate(MainLifecycleDelegate del){
        if(mainLifecycleDelegates == null) setMainLifecycleDelegates();
        // Vector.contains compares with equals, so an equal delegate counts as already present.
        if(mainLifecycleDelegates.contains(del)) return false;
        return mainLifecycleDelegates.add(del);
    }

    /**
     * Adds an ExtraLifecycleDelegate if it does not alredy exist to the extraLifecycleDelegate Vector
     * @param del the ExtraLifecycleDelegate to be added
     * @return true if add was successful
     */
    public boolean addExtraLifecycleDelegate(ExtraLifecycleDelegate del){
        if(extraLifecycleDelegates == null) setExtraLifecycleDelegates();
        if(extraLifecycleDelegates.contains(del)) return false;
        return extraLifecycleDelegates.add(del);
    }

    /**
     * Sets the header and sub-header values of the toolbar
     * @param header the String corresponding to the main header
     * @param subheader the String corresponding to the sub-header
     * @param icon the Drawable corresponding to the Image
     * Note: these settings only effect the toolbar at the top of the screen
     */
    public void setToolbar(String header, String subheader, Drawable icon){
        setToolbar(header, subheader, icon, true);
    }

    /**
     * Sets the header value of the toolbar
     * @param header the String corresponding to the main header
     * @param icon the Drawable corresponding to the Image
     * Note: these settings only effect the toolbar at the top of the screen
     */
    public void setToolbar(String header, Drawable icon){
        setToolbar(header, icon, true);
    }


    /**
     * The height is the screen width in pixels times the ratio, truncated by the int cast. For
     * example, on a 1080-pixel-wide display a ratio of 0.5 gives 540.
     */
    public void setCarouselRatio(CarouselView car, Double ratio){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        car.getLayoutParams().height = (int)(((double)displaymetrics.widthPixels)*ratio);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, before either
     * the field or the toolbar changes. The field is static, so every instance shares it.
     */
    public void setNavBarColor(String navBarColor){
        this.navBarColor = Color.parseColor(navBarColor);
        toolbar.setBackgroundColor(Color.parseColor(navBarColor));
    }

    public int getNavBarColor(){
        return navBarColor;
    }

    public void setNavBarTextColor(String navBarTextColor){
        this.navBarTextColor = Color.parseColor(navBarTextColor);
    }

    public int getNavBarTextColor(){
        return navBarTextColor;
    }

    /**
     * Returns black for a light appColor and white otherwise. For example, a pure red appColor has
     * brightness 125 and gets "#ffffff".
     */
    public String getContrastColorHex() {
        if (isLightColor(appColor)) {
            return "#000000";
        } else {
            return "#ffffff";
        }
    }

    /**
     * Sets the header and sub-header values of the toolbar
     * @param header the String corresponding to the main header
     * @param subheader the String corresponding to the sub-header
     * @param icon the Drawable corresponding to the Image
     * @param leftAligned the boolean corresponding to whether the text is start-aligned
     * Note: these settings only effect the toolbar at the top of the screen
     */
    public void setToolbar(String header, String subheader, Drawable icon, boolean leftAligned){
        // The three-argument overload runs first and hides the subtitle, so the subtitle reappears
        // only when subheader is non-empty. Any foobar_right_icon view is removed from the
        // toolbar's relative layout, and toolbar_right, looked up on the whole activity layout, is
        // then shown.
        setToolbar(header, icon, leftAligned);
        View rightIcon = toolbar.findViewById(R.id.foobar_right_icon);
        if(rightIcon != null){
            RelativeLayout relative = (RelativeLayout)toolbar.findViewById(R.id.toolbar_relative);
            relative.removeView(rightIcon);
        }
        TextView subTitle = (TextView)toolbar.findViewById(R.id.toolbar_subtitle);
        if(!isNullOrEmpty(subheader)){
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(subheader);
            subTitle.setGravity(leftAligned ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
            subTitle.setTextColor(navBarTextColor);
        }

        findViewById(R.id.toolbar_right).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the header value of the toolbar
     * @param header the String corresponding to the main header
     * @param icon the Drawable corresponding to the Image
     * @param leftAligned the boolean corresponding to whether the text is start-aligned
     * Note: these settings only effect the toolbar at the top of the screen
     */
    public void setToolbar(String header, Drawable icon, boolean leftAligned){
        // A null or empty header leaves the previous title text in place, and a null icon keeps
        // the current image and its visibility. The back icon is recolored and the subtitle hidden
        // on every call.
        if(!isNullOrEmpty(header)){
            TextView head = (TextView)toolbar.findViewById(R.id.toolbar_title);
            head.setText(header);
            head.setTextAlignment(leftAligned ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_CENTER);
            head.setGravity(leftAligned ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
            head.setTextColor(navBarTextColor);
        }

        ((MaterialIconView)toolbar.findViewById(R.id.toolbar_back)).setColor(navBarTextColor);
        TextView subTitle = (TextView)toolbar.findViewById(R.id.toolbar_subtitle);
        subTitle.setVisibility(View.GONE);

        if(icon != null){
            ImageView image = (ImageView)toolbar.findViewById(R.id.toolbar_icon);
            image.setImageDrawable(icon);
            // The drawable is set even when the showIconInToolbar resource is false; the image is
            // just kept GONE.
            if(!getResources().getBoolean(R.bool.showIconInToolbar)) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Enables onClick methods for drawer opening/closing
     */
    public void enableDrawer(){
        // Tapping the toolbar icon image toggles the drawer. Call this after onCreate, since
        // toolbar is assigned there.
        ImageView dIcon = (ImageView)toolbar.findViewById(R.id.toolbar_icon);
        dIcon.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                drawerCoordinator.toggleDrawer();
            }
        });
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
    }

    public void hideCacheMessage(){
        findViewById(R.id.cache_message).setVisibility(View.GONE);
        findViewById(R.id.cache_shadow).setVisibility(View.GONE);
    }

    public void showCacheMessage(){
        findViewById(R.id.cache_message).setVisibility(View.VISIBLE);
        findViewById(R.id.cache_shadow).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getPreferences().getString("primary", "#FFFFFF");
        //Normal Procedures
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_host_layout);
        hideCacheMessage();
        root = (CoordinatorLayout)findViewById(R.id.coordinator_layout);
        loadingView = ((LoadingView)findViewById(R.id.loading_view));

        fragmentCoordinator = new FragmentCoordinator(this);
        networkCoordinator = new NetworkCoordinator(this);
        animationCoordinator = new AnimationCoordinator(this);
        apiCoordinator = new APICoordinator(this);
        permissionCoordinator = new PermissionCoordinator(this);
        locationCoordinator = new LocationCoordinator(this);
        drawerCoordinator = new DrawerCoordinator(this);
        transactionCoordinator = new TransactionCoordinator(this);
        // The API credentials come from string resources.
        apiCoordinator.initAPI(getString(R.string.app_id), getString(R.string.app_secret), getString(R.string.aws_id));

        // The back button hides the soft keyboard first, then runs this activity's onBackPressed,
        // which pops the fragment stack.
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                hideKeyboard();
                onBackPressed();
            }
        });

        toolbar = ((Toolbar)findViewById(R.id.toolbar));

        setToolbar(getResources().getString(R.string.app_name), getResources().getDrawable(R.drawable.androidicon));

        setSupportActionBar(toolbar);

        // Views inflated by setContentView may already have created these vectors by registering
        // themselves, so they are only made here if still null.
        if(mainLifecycleDelegates == null) setMainLifecycleDelegates();
        if(extraLifecycleDelegates == null) setExtraLifecycleDelegates();

        // These are added without the duplicate check the add methods use.
        mainLifecycleDelegates.add(locationCoordinator);
        extraLifecycleDelegates.add(transactionCoordinator);
        extraLifecycleDelegates.add(permissionCoordinator);

        networkCoordinator.checkInternet();
        // Delegates, including any views registered during inflation, get onCreate last, after all
        // coordinators exist.
        for(MainLifecycleDelegate del : mainLifecycleDelegates) del.onCreate(savedInstanceState);
    }

    public boolean useDarkTheme(){
        // The -54 sentinel falls back to the R.color.appcolor resource. The result is true for a
        // light color or for a value equal to android.R.color.transparent.
        int color = appColor == -54 ? getResources().getColor(R.color.appcolor) : appColor;
        return android.R.color.transparent == color || isLightColor(color);
    }

    /**
     * Computes weighted brightness as the square root of the weighted squared channels, truncated
     * to an int, with a cut-off of 200. Pure white gives 255 and is light. Pure green gives
     * 255²×0.691 ≈ 44932, whose root is about 211, so it is light. Pure red gives 255²×0.241 ≈
     * 15671, whose root is about 125, so it is dark.
     */
    public boolean isLightColor(int color){
        double[] weighted = new double[3];
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        //do some magic to get the "real brightness" as some colors seem a lot darker than others
        weighted[0] = rgb[0] * rgb[0] * .241;
        weighted[1] = rgb[1] * rgb[1] * .691;
        weighted[2] = rgb[2] * rgb[2] * .068;

        int av = (int) Math.sqrt(weighted[0] + weighted[1] + weighted[2]);

        return av >= 200;
    }

    /**
     * Selects the light-background style when useDarkTheme is true. Android applies a theme only
     * to views created after setTheme, so call this before the content view is set.
     */
    public void setTheme(){
        if(useDarkTheme()){
            setTheme(R.style.OCVMain_LightBG);
        } else {
            setTheme(R.style.OCVMain);
        }
    }

    /**
     * Push version "2.1" registers through FCM. Otherwise, when the "recreated" preference is
     * false or absent, push 3 verification runs and the preference is written. When it is true,
     * the shared alert dialog reference is cleared instead.
     */
    public void ocvSetup(){
        if(getString(R.string.pushVersion).equals("2.1")){
            FCMRegister.registerForPushonAppOpen(this, "push");
        } else if(!getPreferences().getBoolean("recreated", false)){
            Push3Handler.verifyUserPush(this, "");
            OCVLog.e("OCV - Push", "Verifying...");
            getPreferences().edit().putBoolean("recreated", false).apply();
        } else {
            OCVLog.e("OCV - Push", "Showing Alert Dialog");
            Push3Handler.alertDialog = null;
        }
    }

    public void hideKeyboard(){
        try{
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught and logged like any other failure.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e){
            Log.d("D/OCV - hideKeyboard()", e.getMessage());
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Connectivity is checked again on every start and resume, as well as in onCreate.
        networkCoordinator.checkInternet();
        for(MainLifecycleDelegate del : mainLifecycleDelegates) del.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkCoordinator.checkInternet();
        for(MainLifecycleDelegate del : mainLifecycleDelegates) del.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for(int i = 0; i < mainLifecycleDelegates.size(); i++) mainLifecycleDelegates.get(i).onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        for(MainLifecycleDelegate del : mainLifecycleDelegates) del.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESOLUTION_REQUEST result makes the location coordinator ask for location again,
        // whatever the resultCode, before any extra delegate sees the result.
        if(requestCode == RESOLUTION_REQUEST) locationCoordinator.askForLocation();
        for(int i = 0; i < extraLifecycleDelegates.size(); i++) extraLifecycleDelegates.get(i).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for(MainLifecycleDelegate del : mainLifecycleDelegates) del.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the fragment coordinator; neither the superclass nor the
        // delegates' onBackPressed is invoked here.
        fragmentCoordinator.popBackStack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and this happens before the
        // delegates are told.
        setIntent(intent);
        for(ExtraLifecycleDelegate del : extraLifecycleDelegates) del.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every extra delegate receives every permission result, whatever the requestCode.
        for(ExtraLifecycleDelegate del : extraLifecycleDelegates) {
            del.onPermissions(requestCode, permissions, grantResults);
        }
    }


    public void startLoading() {
        // The visibility checks make repeated calls harmless, since start acts only while the
        // overlay is GONE and stop only while it is VISIBLE. Making the overlay clickable lets it
        // consume taps, so views behind it do not receive them.
        if(!blockLoading && loadingView != null && (loadingView.getVisibility() == View.GONE)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setClickable(true);
        }
    }

    public void stopLoading() {
        if(!blockLoading && loadingView != null && (loadingView.getVisibility() == View.VISIBLE)){
            loadingView.setVisibility(View.GONE);
            loadingView.setClickable(false);
            loadingView.inflateOther();
        }
    }

    /**
     * A BaseView is both delegate types, so without this overload a call with a BaseView would be
     * ambiguous between the other two. Java picks this one as the most specific match.
     */
    public void removeDelegate(BaseView view) {
        mainLifecycleDelegates.remove(view);
        extraLifecycleDelegates.remove(view);
    }

    public void removeDelegate(ExtraLifecycleDelegate view) {
        extraLifecycleDelegates.remove(view);
    }

    public void removeDelegate(MainLifecycleDelegate view) {
        mainLifecycleDelegates.remove(view);
    }

    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Below API 21 nothing changes. From API 23 a light color also sets the light-status-bar flag,
     * so the status bar icons are drawn dark. That call replaces any other system UI visibility
     * flags on the decor view.
     */
    public void setStatusBarColor(int color){
        Window window = this.getWindow();
        if(Build.VERSION.SDK_INT >= 21){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if(Build.VERSION.SDK_INT >= 23 && isLightColor(color)){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Because appColor is static, the change carries over to instances created later. navBarColor
     * is updated too, so getNavBarColor follows it.
     */
    public void setAppColor(int primary) {
        appColor = primary;
        navBarColor = primary;
        toolbar.setBackgroundColor(primary);
    }

    public int getAppColor() {
        return appColor;
    }

    public void setWizardShowing(boolean wizardShowing) {
        this.wizardShowing = wizardShowing;
    }

    public boolean isWizardShowing() {
        return wizardShowing;
    }

    public void displayWizard() {
        // Builds a new push registration dialog on each call.
        new Registration(this).initDialog();
    }

    public void hideAlertDialog(){
        if (Push3Handler.alertDialog != null) {
            // hide() keeps the shared dialog instance; ocvSetup is where the reference gets
            // cleared.
            Push3Handler.alertDialog.hide();
        }
    }

    public void onLayoutCompleted() {}

    /**
     * Turns br tags into newlines, then strips all markup; the literal "\n" marker survives
     * cleaning and is swapped for a real newline, and &nbsp; entities are dropped. Null in gives
     * null out.
     */
    public String escapeHtml(String html) {
        if (html == null) return html;
        final Document document = Jsoup.parse(html);
        document.outputSettings(new Document.OutputSettings().prettyPrint(false));
        // In Java source "\\n" is the two characters backslash and n, which Jsoup treats as plain
        // text. The regex "\\\\n" on the next line matches exactly that pair.
        document.select("br").append("\\n");
        String HtmlText = document.html().replaceAll("\\\\n", "\n");
        return Jsoup.clean(HtmlText, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false)).replaceAll("&nbsp;", "");
    }

    /**
     * The whole accumulated list, not just the new items, is passed to each waiting listener, and
     * then every listener is dropped.
     */
    public void addFeatures(Vector<FeatureObject> features) {
        this.features.addAll(features);
        for (ValueDelegate<Vector<FeatureObject>> listener : featureListeners)
            listener.execute(this.features);
        featureListeners.clear();
    }

    /**
     * When features are already loaded the callback runs at once and is still queued, so it runs
     * again on the next addFeatures call.
     */
    public void addFeatureListener(ValueDelegate<Vector<FeatureObject>> callback) {
        if (features.size() > 0)
            callback.execute(features);
        featureListeners.add(callback);
    }

    public void hideBackButton() {
        // INVISIBLE keeps the back button's space in the toolbar layout, unlike GONE.
        findViewById(R.id.toolbar_back).setVisibility(View.INVISIBLE);
    }

    public void showBackButton() {
        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);
    }

    public void blockLoadingChanges() {
        // The overlay keeps its current state until unblockLoadingChanges runs, even across
        // startLoading and stopLoading calls.
        blockLoading = true;
    }

    public void unblockLoadingChanges() {
        blockLoading = false;
    }

}
