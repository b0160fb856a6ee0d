/*
 * Handles a tap on a push notification. It reads the MessageModel that Push3ListenerService put in
 * the intent and reports the open through Push3Handler analytics. Then it starts the app's
 * launcher activity with the push's feature details as extras.
 */
package com.norvario.core.features.push_3;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.norvario.core.models.MessageModel;

public class Push3NotificationActionService extends IntentService {

	/** TAG */
	private static final String TAG = "PUSH";

	/**
	 * Constructor
	 */
	public Push3NotificationActionService() {
		super(Push3NotificationActionService.class.getSimpleName());
	}

	/**
	 * Life cycle method when service is created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed.
		super.onStartCommand(intent, flags, startId);

		return START_STICKY;
	}

	/**
	 * Handle Service Intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A restart of a sticky service can deliver a null intent, which is ignored.
		if (intent == null) return;

		// The key must match the one Push3ListenerService uses when it builds the tap intent.
		MessageModel mModel = (MessageModel) intent.getSerializableExtra("message");

		Push3Handler.sendPushAnalytics(getApplicationContext(), mModel, false);

		Log.d(TAG, "Received notification intent");
		Log.i(TAG, "Starting Push History activity with Push ID " + mModel.getPushID());

		// Default application-launcher activity
		Intent activityIntent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activityIntent.setAction(Intent.ACTION_MAIN);
		activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		activityIntent.putExtra("featureType", mModel.getFeatureType());
		// The item ID and feature name are passed only when the ID is non-empty, and featureObject
		// only when its title is non-empty.
		if(mModel.getItemID() != null && !mModel.getItemID().equals("")){
			activityIntent.putExtra("id", mModel.getItemID());
			activityIntent.putExtra("featureName", mModel.getFeatureName());
		}
		if(mModel.getManifestOpen() != null && !mModel.getManifestOpen().title.isEmpty())
			activityIntent.putExtra("featureObject", mModel.getManifestOpen());

		activityIntent.putExtra("pushID", mModel.getPushID());

		startActivity(activityIntent);
	}



}
