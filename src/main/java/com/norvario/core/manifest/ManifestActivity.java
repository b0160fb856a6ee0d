/*
 * Runs app startup: it loads the app manifest through a shared ManifestBuilder, applies its
 * colours, and then either opens the main content or routes through login first. When the
 * manifest's auth type is "cognito", login configures Amplify and shows the PIN screen. Otherwise
 * a remembered PIN is checked with a server, and the content opens directly if the check passes.
 * The built flag keeps the manifest from being parsed again on this instance. Later intents carry
 * push payloads that open a blog feed, push history or a feature, and the pushVersion string
 * resource decides which payload format is read.
 */
package com.norvario.core.manifest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amplifyframework.core.Amplify;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.MessageModel;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

public class ManifestActivity extends CoordinatorActivity {

    /**
     * Taken from ManifestBuilder.getInstance() in build unless setManifestBuilder supplied one
     * earlier. Its appManifest is read by nearly every method, so it must be set before them.
     */
    protected ManifestBuilder builder = null;
    /**
     * Set at the start of build, so a second onCreate or onNewIntent does not start another parse
     * while the first is still pending.
     */
    protected boolean built = false;
    /**
     * Becomes true only when the PIN fragment's completion delegate runs, and false again in
     * userLoggedOut.
     */
    protected boolean loggedIn = false;
    /**
     * When true, back presses go to the extra lifecycle delegates instead of the default back
     * handling.
     */
    public boolean silenceBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.openApp(this, getResources().getString(R.string.featureSetVersion));
        if(!built) {
            build();
        }
    }

    public Manifest getManifest() {
        return builder.appManifest;
    }

    private void build() {
        if(!built) {
            // Set before parse is called rather than in its callback, so an onNewIntent that
            // arrives while loading does not rebuild.
            built = true;
            startLoading();

            findViewById(R.id.toolbar_root).setVisibility(View.GONE);

            locationCoordinator.getLocation();

            if(builder == null) {
                builder = ManifestBuilder.getInstance();
            }
            builder.setActivity(this);
            // The callback runs once appManifest is filled. Colours and theme are applied before
            // any fragment opens, so those fragments use the manifest colours.
            builder.parse(this, new Delegate() {
                @Override
                public void execute() {
                    setAppColor(Color.parseColor(builder.appManifest.getPrimaryHex()));
                    // Stores the primary colour hex in preferences under "primary".
                    getPreferences().edit().putString("primary", builder.appManifest.getPrimaryHex()).apply();
                    setTheme();
                    // Color.parseColor throws on an empty string, so the status bar colour is set
                    // only when a hex is present.
                    if (!isNullOrEmpty(builder.appManifest.getStatusBarBackgroundHex())) {
                        setStatusBarColor(Color.parseColor(builder.appManifest.getStatusBarBackgroundHex()));
                    }
                    if (builder.appManifest.isLoginEnabled()) {
                        // On the cognito path, Amplify is configured and the user is signed out
                        // when login is not remembered. The PIN screen is then shown in both
                        // cases.
                        if(builder.appManifest.getAuthType() != null && builder.appManifest.getAuthType().equals("cognito")) {
                            setupAuthentication();
                            if(!builder.appManifest.rememberLogin()) {
                                userLoggedOut();
                            }
                            pinProtection();
                        } else {
                            if(builder.appManifest.rememberLogin()) {
                                // An empty value means no saved PIN, which leads to the PIN screen
                                // below.
                                String pinID = "";
                                try {
                                    pinID = (String) transactionCoordinator.load("login", "pin");
                                } catch (Exception e) {
                                    Log.i("OCV - Caching Error","Could not retrieve previous login");
                                    pinProtection();
                                }

                                // Re-verify a remembered PIN with the server before opening the app
                                if(pinID != null && !pinID.isEmpty()) {

                                    try {
                                        // The body joins the saved PIN and the manifest's PIN ID
                                        // with a slash.
                                        apiCoordinator.POST("https://api.mobileapps.example/apps/pin/check/", pinID+"/"+builder.appManifest.getPinID(), new ReturnDelegate<String>() {
                                            @Override
                                            public void receive(String result) {
                                                // Any response containing "PIN verified" counts as
                                                // success. Every other response, and any error,
                                                // sends the user back to the PIN screen.
                                                if(result.contains("PIN verified")) {
                                                    displayToast("PIN Verified.");
                                                    built = true;
                                                    openManifest();
                                                } else {
                                                    displayToast("Your credentials have changed. Please log in again.");
                                                    pinProtection();
                                                }
                                            }

                                            @Override
                                            public void error(String message) {
                                                displayToast("Could not verify previous credentials. Please log in again.");
                                                pinProtection();
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.i("OCV - Caching Error","Could not retrieve previous login");
                                        pinProtection();
                                    }
                                } else {
                                    pinProtection();
                                }
                            } else {
                                pinProtection();

                            }
                        }
                    } else {
                        openManifest();
                    }
                }

            });
            built = true;
        }
    }

    /**
     * Signs out of Amplify only for cognito apps, but clears loggedIn for every auth type.
     */
    public void userLoggedOut() {
        if(builder.appManifest.getAuthType() != null && builder.appManifest.getAuthType().equals("cognito")) {

            Amplify.Auth.signOut(
                    () -> Log.i("Amplify.Auth", "Signed out Successfully"),
                    error -> Log.e("Amplify.Auth", error.toString())
            );
        }
        loggedIn = false;
    }

    protected void pinProtection() {
        // The PIN fragment gets the manifest and its PIN ID with the toolbar hidden, and calls
        // openManifestAfterPin on success.
        fragmentCoordinator.newFragment(PinProtectionFragment.newInstance(new OCVArgs(new SerialPair("toolbar", false), new SerialPair("manifest", builder.appManifest), new SerialPair("pinID", builder.appManifest.getPinID())),this, openManifestAfterPin));
    }

    private final Delegate openManifestAfterPin = new Delegate() {
        @Override
        public void execute() {
            loggedIn = true;
            openManifest();
            // Opens the content first, then removes the entry at index 0 of the fragment stack.
            fragmentCoordinator.getFragStack().remove(0);
        }
    };

    /**
     * Failures here are only logged, so login continues to the PIN screen even if Amplify was not
     * configured. The session fetch result is only logged.
     */
    private void setupAuthentication() {
        try {
            AmplifySetup amplifySetup = new AmplifySetup();
            amplifySetup.configurePlugins(getApplicationContext(), getApplication());

            Amplify.Auth.fetchAuthSession(
                    result -> Log.i("AmplifyQuickstart", result.toString()),
                    error -> Log.e("AmplifyQuickstart", error.toString())
            );
        } catch (Exception e) {
            Log.e("OCV - Error", "Could not intialize Amplify: " + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if(!built) {
            build();
        }
        // The push client and token are set up for every push version except "2.1".
        if(!getString(R.string.pushVersion).equals("2.1")) {
            Push3Handler.initClient(this);
            Push3Handler.loadToken(this);
        }
        // The loaded manifest is put on the incoming intent before it is passed to
        // super.onNewIntent.
        intent.putExtra("manifest", builder.appManifest);
        super.onNewIntent(intent);

        // The payload is read from getIntent(), not from the intent argument.
        if(getIntent() != null && getIntent().getExtras() != null) {
            Bundle payload = getIntent().getExtras();
            if(getString(R.string.pushVersion).equals("2.1")) {
                String id = payload.getString("id");
                String featureType = payload.getString("featureType");
                String pushID = payload.getString("pushID");
                String message = payload.getString("message");

                // The blog feed URL ends with the app ID and the push's "id".
                String url = "https://apps.mobileapps.example/feed/blog/" + apiCoordinator.getAppID() + "/" + id;

                if(featureType != null) {

                    // A featureType of "blog", in any case, opens that feed under the app name.
                    // Any other non-null type opens the push history feed, and a null type opens
                    // nothing.
                    if(featureType.equalsIgnoreCase("blog")) {
                        fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(this, new OCVArgs(new SerialPair("title", getString(R.string.app_name)), new SerialPair("feed", url), new SerialPair("message", message), new SerialPair("pushID", pushID))));
                    } else {
                        fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(this, new OCVArgs(new SerialPair("title", "Push Notifications"), new SerialPair("subtitle", "Push History"), new SerialPair("feed", "push"), new SerialPair("message", message), new SerialPair("pushID", pushID))));
                    }
                }

            } else {
                // In the newer format, a serialized OpenItem becomes a FeatureObject. A non-empty
                // submenuID replaces url, and the numeric type is stored as a string.
                if (payload.containsKey("featureObject")) {
                    try {
                        MessageModel.OpenItem itemToOpen = (MessageModel.OpenItem) payload.getSerializable("featureObject");

                        FeatureObject temp = new FeatureObject();
                        temp.setImage(itemToOpen.image);
                        temp.setTitle(itemToOpen.title);
                        temp.setAnalyticsName(itemToOpen.analyticsName);
                        temp.setUrl(itemToOpen.url);
                        if (itemToOpen.submenuID != null && !itemToOpen.submenuID.equals(""))
                            temp.setUrl(itemToOpen.submenuID);
                        temp.setType("" + itemToOpen.type);

                        String pushID = payload.getString("pushID");
                        ManifestActionRunner.getInstance(this).runFeatureFromPush(builder.appManifest, temp, null, pushID);
                    } catch (Exception e) {
                        // Catches a failed cast or a missing field in the serialized item.
                        OCVLog.e("OCV - Parse Error", "Malformed featureObject attached to push notification.");
                    }
                } else if (payload.containsKey("pushID")) {
                    // A payload with only a pushID opens push history filtered to that ID.
                    fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(this, new OCVArgs("pushID", payload.getString("pushID"))));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(!silenceBack) {
            super.onBackPressed();
        } else {
            for(ExtraLifecycleDelegate del : extraLifecycleDelegates) {
                del.onBackPressed();
            }
        }
    }

    public void setManifestBuilder(ManifestBuilder builder) {
        this.builder = builder;
    }

    /**
     * Chooses in priority order: the manifest's featureToOpen, then the tab layout when a tab bar
     * exists, then the plain manifest fragment. ocvSetup runs after any of the three.
     */
    protected void openManifest() {
        if(!isNullOrEmpty(builder.appManifest.getFeatureToOpen())) {
            openToFeature(builder.appManifest.getFeatureToOpen());
        } else if (builder.appManifest != null && builder.appManifest.getTabBar() != null) {
            fragmentCoordinator.newFragment(ManifestTabFragment.newInstance(this, new OCVArgs(new SerialPair("toolbar", false), new SerialPair("ads", true), new SerialPair("adFeed",  builder.appManifest != null ? builder.appManifest.getAdFeed() : null))));
        } else {
            fragmentCoordinator.newFragment(ManifestFragment.newInstance(this, new OCVArgs(new SerialPair("toolbar", false), new SerialPair("ads", true), new SerialPair("adFeed",  builder.appManifest != null ? builder.appManifest.getAdFeed() : null))));
        }
        ocvSetup();
        built = true;
    }

    protected void openToFeature(String featureKey) {
        FeatureObject toOpen = (FeatureObject) builder.appManifest.getFeatures().get(featureKey);
        fragmentCoordinator.newFragment(ManifestActionRunner.getInstance(this).getFragmentFromFeature(toOpen, builder.appManifest, true));
    }

    /**
     * Sets a title-only toolbar. If the right-side buttons are visible, the builder draws its
     * settings widget into the toolbar in the primary colour, and the buttons are then made
     * INVISIBLE, which keeps their layout space.
     */
    public void setSingleFeatureToolbar(String title) {
        setToolbar(title, null, false);

        final RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar_relative);
        final ImageView backIcon = (ImageView) findViewById(R.id.toolbar_icon);

        final View buttons = findViewById(R.id.toolbar_right);

        if (buttons.getVisibility() == View.VISIBLE) {
            builder.setActivity(this);
            builder.buildSettingsWidget(getManifest().getPrimaryHex(), toolbar, backIcon, 21, 15);
            buttons.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replays the current intent through onNewIntent, but only when it carries extras.
     */
    public void handlePush() {
        if(getIntent() != null && getIntent().getExtras() != null) {
            onNewIntent(getIntent());
        }
    }

    public boolean isUserLoggedIn() {
        return this.loggedIn;
    }

}
