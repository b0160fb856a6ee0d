package com.norvario.core.utility;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <font>AnalyticsManager</font> - This class gets all the info we need for analytics data and sends that data to
 * the analytics server
 *
 * @see APICoordinator
 */
public class AnalyticsManager {

	private static final String TAG = "AnalyticsManager";
	private static final String OPEN_APP = "OpenApp";
	private static final String OPEN_FEATURE = "openFeature";
	private static final String ACTIVE_DURATION = "secondsInUse";
	private static final String FEATURESET_VERSION = "manifestVersion";

	// Only reported in the closeFeature log message
	private static final boolean analyticsEnabled = true;

	// An internal private mobileAnalyticsManager (instance of AMAM)
	private MobileAnalyticsManager mobileAnalyticsManager;
	// The AnalyticsManager instance
	private static AnalyticsManager analyticsManager = null;
	// A hashmap of keys and readable associated feature names
	private static HashMap<String,String> featureKeys = new HashMap<>();
	// A hashmap for storing log times
	private HashMap<String, long[]> timeStorage;

	// Used in timeStorage
	private static final int POS_DURATION = 0;
	private static final int POS_EPOCH = 1;

    /**
     * AnalyticsManager() - A private constructor for the AnalyticsManager, only constructed using getInstance()
     *
     * @param context - The Android context of the calling fragment
     * @see APICoordinator
     */
	private AnalyticsManager(Context context)
	{
		// Any failure here leaves mobileAnalyticsManager null (and timeStorage null), so every
		// public method guards on a null aws before touching the event client.
		try {
			mobileAnalyticsManager = MobileAnalyticsManager.getOrCreateInstance(
					context.getApplicationContext(),
					APICoordinator.getInstance().getAwsMAId(),
					APICoordinator.getInstance().getAwsPool());
			// One OpenApp event is recorded each time the singleton is built, which normally means
			// once per process.
			AnalyticsEvent event = mobileAnalyticsManager.getEventClient().createEvent(OPEN_APP);
			mobileAnalyticsManager.getEventClient().recordEvent(event);
			// timeStorage is only created after the AWS calls succeed; if initialization throws,
			// it stays null.
			timeStorage = new HashMap<String, long[]>();
		} catch (InitializationException ex) {
			OCVLog.e("OCV - Critical Error", "Failed to initialize Amazon Mobile Analytics\n"+ex.getMessage());
		} catch (Exception ex) {
			OCVLog.e("OCV - Critical Error", "Unknown exception during Amazon Mobile Analytics initialization\n"+ex.getMessage());
		}
	}

    /**
     * getInstance() - Gets an instance of the AnalyticsManager
     *
     * @param context - The Android context of the calling fragment
     * @see #analyticsManager
     */
	private static AnalyticsManager getInstance(Context context)
	{
		// The null check sits outside the lock and is not repeated inside it, so two threads that
		// both see null can each build an instance and record OpenApp twice.
		if(analyticsManager == null)
		{
			synchronized (AnalyticsManager.class) {
				analyticsManager = new AnalyticsManager(context);
			}
		}

		return analyticsManager;
	}

    /**
     * onResume() - Resumes the current session when the user gets back into OCV
     *
     * @param context - The Android context of the calling fragment
     * @see #mobileAnalyticsManager
     */
	public static void onResume(Context context)
	{
		AnalyticsManager manager = getInstance(context);
		MobileAnalyticsManager aws = manager.mobileAnalyticsManager;

		if (aws != null) aws.getSessionClient().resumeSession();
	}


    /**
     * onPause() - Called whenever the activity is exited
     *
     * @param context - The Android context of the calling fragment
     * @see #mobileAnalyticsManager
     */
	public static void onPause(Context context)
	{
		AnalyticsManager manager = getInstance(context);
		MobileAnalyticsManager aws = manager.mobileAnalyticsManager;

		if(aws != null) {
			aws.getSessionClient().pauseSession();
			// Queued events are flushed on every pause, so events recorded while the feature was
			// open leave the device when the activity is exited.
			aws.getEventClient().submitEvents();
		}
	}

    /**
     * openFeature() - Use when a feature of the app is opened. Try to attach each event name with the metric
     * attribute when one is associated with the event name.
     * <br><br>
     * <code>AnalyticsManager.openFeature(getContext(), "Events");</code>
     *
     * @param context - the Android context of the calling fragment
     * @see #addFeatureKey(String, String) 
     */
	public static void openFeature(Context context, String feature)
	{
		if(!StringUtil.isNullOrEmpty(feature))
		{
			AnalyticsManager manager = getInstance(context);
			MobileAnalyticsManager aws = manager.mobileAnalyticsManager;

			// A feature already being timed is not reopened, so a second openFeature call neither
			// records a new event nor resets its accumulated duration.
			if(aws != null && !manager.timeStorage.containsKey(timingKey(feature)))
			{
				EventClient eventClient = aws.getEventClient();
				AnalyticsEvent event = eventClient.createEvent(feature);
				event.withAttribute(OPEN_FEATURE, feature);
				eventClient.recordEvent(event);
				// timeStorage is keyed as resume, pause and close look it up.
				manager.timeStorage.put(timingKey(feature), new long[] { 0l, System.currentTimeMillis() });
			}
		}
	}

	/**
	 * openLang() - Record a language set event (a certain language flag being tapped).
	 *
	 * @param context - the Android context of the calling fragment
	 */
	public static void openLang(Context context, String lang)
	{
		// getKey returns null for unknown codes, which gives the event name "nullLanguageSet". A
		// null lang throws NullPointerException from the switch.
		String langKey = LanguageManager.getKey(lang) + "LanguageSet";
		AnalyticsManager manager = getInstance(context);
		MobileAnalyticsManager aws = manager.mobileAnalyticsManager;

		if(aws != null ){
			EventClient eventClient = aws.getEventClient();
			AnalyticsEvent event = eventClient.createEvent(langKey);
			event.withAttribute(OPEN_FEATURE, langKey);
			eventClient.recordEvent(event);
			Log.i(TAG, "Analytics Recorded: " + langKey);
		}
	}

    /**
     * resumeFeature() - Resumes a feature that was paused
     * <br><br>
     * <code>AnalyticsManager.resumeFeature(getContext(), "Events");</code>
     *
     * @param context - the Android context of the calling fragment
     * @see AnalyticsManager
     */
	public static void resumeFeature(Context context, String feature)
	{
		if(!StringUtil.isNullOrEmpty(feature))
		{
			AnalyticsManager manager = getInstance(context);
			// A feature that is not being timed is left alone.
			if(manager.timeStorage != null && manager.timeStorage.containsKey(timingKey(feature))) {
				manager.timeStorage.get(timingKey(feature))[POS_EPOCH] = System.currentTimeMillis();
			}
		}
	}

    /**
     * pauseFeature() - Pauses a feature to resume again later
     * <br><br>
     * <code>AnalyticsManager.pauseFeature(getContext(), "Events");</code>
     *
     * @param context - the Android context of the calling fragment
     * @see AnalyticsManager
     */
	public static void pauseFeature(Context context, String feature)
	{
		if(!StringUtil.isNullOrEmpty(feature))
		{
			AnalyticsManager manager = getInstance(context);
			MobileAnalyticsManager aws = manager.mobileAnalyticsManager;

			if(aws != null && manager.timeStorage.containsKey(timingKey(feature)))
			{
				long[] event = (manager.timeStorage.get(timingKey(feature)));
				long out = System.currentTimeMillis();
				// Adds only the time since the last resume or open. For example, opened at t=1000
				// ms and paused at t=4500 ms gives 3500 ms, and a later resume moves the epoch so
				// the paused gap is not counted.
				event[POS_DURATION] += out - event[POS_EPOCH];
				event[POS_EPOCH] = out;
				Log.i(TAG, "pause " + timingKey(feature) + " duration is " + event[POS_DURATION] / 1000.0 + " sec");
			}
		}
	}

    /**
     * closeFeature() - Closes a feature, tells the analytics engine the duration the user spent in that feature
     * <br><br>
     * <code>AnalyticsManager.closeFeature(getContext(), "Events");</code>
     *
     * @param context - the Android context of the calling fragment
     * @see AnalyticsManager
     */
	public static void closeFeature(Context context, String feature)
	{
		if(!StringUtil.isNullOrEmpty(feature))
		{
			Log.i(TAG, "closeFeature " + timingKey(feature) + " called with " + (analyticsEnabled ? "analyticsEnabled" : "not analyticsEnabled"));
			AnalyticsManager manager = getInstance(context);
			MobileAnalyticsManager aws = manager.mobileAnalyticsManager;
			if (aws != null)
			{
				Log.i(TAG, "MobileAnalyticsManager is not null");
				EventClient eventClient = aws.getEventClient();
				if (manager.timeStorage.containsKey(timingKey(feature)))
				{
					Log.i(TAG, "manager.timeStorage contains key " + timingKey(feature));
					AnalyticsEvent closeEvent = eventClient.createEvent(timingKey(feature));
					// Only time banked by pauseFeature is reported. Time since the last resume
					// that was never paused is dropped. The metric is converted from milliseconds
					// to seconds, so 3500 becomes 3.5.
					closeEvent.withMetric(ACTIVE_DURATION, manager.timeStorage.get(timingKey(feature))[POS_DURATION] / 1000.0);
					eventClient.recordEvent(closeEvent);
					Log.i(TAG, "closed " + timingKey(feature) + " duration was " + manager.timeStorage.get(timingKey(feature))[POS_DURATION] / 1000.0 + " sec");
					// Removing the entry lets a later openFeature start a fresh timing for the
					// same feature.
					manager.timeStorage.remove(timingKey(feature));
				}
				else
				{
					Log.i(TAG, "manager.timeStorage does not contain key " + timingKey(feature));
					Log.i(TAG, "closed " + timingKey(feature) + " unknown duration");
					manager.timeStorage.remove(timingKey(feature));
				}
			}
			else
			{
				Log.i(TAG, "MobileAnalyticsManager is null");
			}
		}
	}

	/**
	 * addFeatureKey() - Adds a feature key and respective name
	 *
	 * @param key - The key in the string hashmap
	 * @param name - The associated human-readable name for that key
	 */
	public static void addFeatureKey(String key, String name) { AnalyticsManager.featureKeys.put(key,name); }

	/** The name a feature is timed and closed under: its registered name, else the feature itself. */
	private static String timingKey(String feature) {
		return featureKeys.containsKey(feature) ? featureKeys.get(feature) : feature;
	}

	/**
	 * openApp() - Call when the user opens the application, records the manifest version and app build info
	 * @param context - Context of the calling fragment
	 * @param manifestVersion - The manifest version to record
	 */
	public static void openApp(Context context, String manifestVersion)
	{
		AnalyticsManager manager = getInstance(context);
		MobileAnalyticsManager aws = manager.mobileAnalyticsManager;
		if(aws != null)
		{
			EventClient eventClient = aws.getEventClient();
			AnalyticsEvent event = eventClient.createEvent(FEATURESET_VERSION);
			event.withAttribute(FEATURESET_VERSION, manifestVersion);
			event.withAttribute("appBuildVersion", "1.0");
			// The build version and number are fixed literals, not read from the package.
			event.withAttribute("appBuildNumber", Integer.toString(1));
			eventClient.recordEvent(event);
		}
	}

	/**
	 * getFeatureKeys() - Returns and ArrayList of all the names loaded into the hashmap
	 *
	 * @return - An ArrayList object of strings containing all the values in the hashmap
	 */
	public static ArrayList<String> getFeatureKeys() {
		ArrayList<String> hashKeys = new ArrayList<>();
		// This returns the readable names (the map values), not the keys, in HashMap order.
		hashKeys.addAll(featureKeys.values());
		return hashKeys;
	}
}
