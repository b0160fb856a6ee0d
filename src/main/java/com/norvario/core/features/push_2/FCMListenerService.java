/*
 * Receives Firebase push messages and device tokens and turns each message into a system
 * notification. Tapping the notification runs a nested IntentService, which relaunches the app
 * with the push's item details. onNewToken hands the token to FCMRegister, which keeps it in its
 * static field and in preferences. onMessageReceived acts only when the pushVersion resource is
 * "2.1": it reads the "default" text and the JSON in "post", then calls generateNotification.
 * generateNotification packs those fields into the intent that NotificationActionService unpacks
 * later. GenID and GenID2 derive the notification id and the pending-intent request code from the
 * clock.
 */
package com.norvario.core.features.push_2;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService
{
	private static final String TAG = "PUSH";
	/**
	 * Static, so the last message text is shared by every instance of this service and stays
	 * readable after the message has been handled.
	 */
	public static String msgTitle = "";
	/**
	 * Replaced on each "2.1" message by the list loaded from the cache, and becomes null when that
	 * cache cannot be read.
	 */
	ArrayList<PushChannelItem> PushChannels = new ArrayList<PushChannelItem>();

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Setting the static as well as the stored copy lets FCMRegister.RegChannel use the new
        // token at once, without reading preferences.
        FCMRegister.cacheToken(s, getApplicationContext());
        FCMRegister.token = s;
    }

	@Override
    public void onMessageReceived(RemoteMessage message)
    {
        String from = message.getFrom();
        Map data = message.getData();

        // Every message is dropped unless this resource equals "2.1"; generateNotification checks
        // the same condition again.
        if (getResources().getString(R.string.pushVersion).equals("2.1")) {
            msgTitle = (String) data.get("default");
            String post = (String) data.get("post");
            String type = null;
            String id = "";
            String pushID = "";
            try {
                // load returns null for a missing or unreadable cache file; the IOException caught
                // here can only come from closing its streams.
                PushChannels = (ArrayList<PushChannelItem>) load("push", "channels");
            } catch (IOException e) {
                e.printStackTrace();
            }

            String style = "";

            try {
                //Pull vars
                JSONObject jsonPost = new JSONObject(post);
                OCVLog.i("OCV - Push", "Push Post: " + jsonPost.toString());
               // The four fields are read in order inside one try, so the first missing key stops
               // the rest. For example, a post without "pushID" still sets id, type and style,
               // leaves pushID "", and a notification is still posted.
               id = (String) jsonPost.getString("itemID");
               type = (String) jsonPost.getString("featureName");
              style = (String) jsonPost.getString("featureType");
               pushID = (String) jsonPost.getString("pushID");
            } catch (Exception e) {
                e.printStackTrace();
            }

            OCVLog.i("OCV - Push", "Message Received! Generating notification!");
            OCVLog.i("OCV - Push", "Generating " + type + " Push");
            generateNotification(msgTitle, type, style,pushID, id);
        }
    }

	public Object load (String key, String fileName) throws IOException {
		// The cache name joins the package, key and file name with underscores; for example key
		// "push" and file "channels" give "<package>_push_channels".
		String cacheFileName = getApplicationContext().getPackageName() + "_" + key + "_" + fileName;
		FileInputStream is = null;
		ObjectInputStream ois = null;
		try {
			try {
				is = getApplicationContext().openFileInput(cacheFileName);
				ois = new ObjectInputStream(is);
				// Any failure to open or deserialize the file is logged and turned into null
				// rather than thrown.
				return ois.readObject();
			} catch (Exception e) {
				OCVLog.d("OCV - Caching Error", "Couldn't read cache for " + key + "_" + fileName);
				return null;
			}
		} finally {
			if (is != null) {
				is.close();
			}
			if (ois != null) {
				ois.close();
			}
		}
	}

	private void generateNotification(String message, String PushTitle, String style, String pushId, String id)
	{
		if (getResources().getString(R.string.pushVersion).equals("2.1")) {
			int icon = R.drawable.default_push_icon;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			//To Launch
			CharSequence tickerText = message;
			CharSequence contentTitle = getString(R.string.app_name);
			CharSequence contentText = message;

			//Used for Action Button
			Intent notificationIntent;

			// The tap goes to a background service rather than straight to an activity; the extras
			// set here are the ones onHandleIntent reads back by the same names.
			notificationIntent = new Intent(this, NotificationActionService.class).setAction(ACTION_1);
			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("type", PushTitle);
			notificationIntent.putExtra("featureType", style);
			notificationIntent.putExtra("pushID", pushId);
			notificationIntent.putExtra("message", message);

			// Android matches pending intents by request code and intent, ignoring extras. A fresh
			// clock-based code therefore keeps older notifications' extras, instead of
			// FLAG_UPDATE_CURRENT overwriting them.
			int requestID = GenID2();

			PendingIntent intent = PendingIntent.getService(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap icon2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.androidicon);
			// The channel id "notifications" must be the same one created below before notify, on
			// Android O and later.
			Notification notification = new NotificationCompat.Builder(this).setContentIntent(intent).setSmallIcon(icon).setTicker(message).setAutoCancel(true).setContentTitle(contentTitle).setContentText(contentText).setChannelId("notifications").build();

			//This flag makes the system take care of removing the notification
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			//PlaySound
			notification.sound = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());

			//Vibration
			notification.defaults = Notification.DEFAULT_ALL;

			//notify is used to actually display the notification onto the dashboard
			//The notification id is derived from the current time
			int Id = GenID();
			OCVLog.i("OCV - Push", "Sending out notification " + Id);
			if (notificationManager != null) {
				// The channel is created before every notify; creating a channel that already
				// exists does not reset settings the user has changed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel channel = new NotificationChannel("notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(channel);
				}
				// Ids repeat every 100,000 ms, and notify with an id that is still showing
				// replaces that notification.
				notificationManager.notify(Id, notification);
			}
		}
	}

	/**
	 * Static, so the system can create this nested service without an instance of the outer class.
	 */
	static public class NotificationActionService extends IntentService
	{
		public NotificationActionService()
		{
			super(NotificationActionService.class.getSimpleName());
		}

		@Override
		public void onCreate()
		{
			super.onCreate();
			OCVLog.d("OCV - Push", ">>>onCreate()");
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			super.onStartCommand(intent, flags, startId);
			OCVLog.d("OCV - Push", "Received start id " + startId + ": " + intent);
			// START_STICKY asks the system to restart the service if it is killed; a restart can
			// deliver a null intent, which onHandleIntent returns early on.
			return START_STICKY;
		}

		@Override
		protected void onHandleIntent(Intent intent)
		{
			if (intent == null) return;
			// Retrieve Id from the intent
			String id = intent.getStringExtra("id");
			String message = intent.getStringExtra("type");
			String featureType = intent.getStringExtra("featureType");
			String pushID = intent.getStringExtra("pushID");

			// The feature name travels in the "type" extra; when it is null or empty, "normal
			// push" is sent on instead.
			if (StringUtil.isNullOrEmpty(message))
			{
				message = "normal push";
			}

			OCVLog.d("OCV - Push", "Received notification action: " + message);
			// SINGLE_TOP with CLEAR_TOP brings an existing launcher activity to the front with the
			// new extras instead of stacking another copy.
			Intent tempIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tempIntent.putExtra("id", id);
			tempIntent.putExtra("type", message);
			tempIntent.putExtra("featureType", featureType);
			tempIntent.putExtra("pushID", pushID);

			tempIntent.setAction("android.intent.action.MAIN");
			tempIntent.addCategory("android.intent.category.LAUNCHER");
			tempIntent.putExtra("featureType", featureType);
			tempIntent.putExtra("type", message);

			// getLaunchIntentForPackage already sets FLAG_ACTIVITY_NEW_TASK, which startActivity
			// needs when called from a service context.
			startActivity(tempIntent);
		}

		/**
		 * Returns 500 in every case; the hash and time are read, and a failure to read them is
		 * only printed.
		 */
		protected static int RecordAnalytic(String pushId)
		{
			try
			{
				Pair hash = APICoordinator.getInstance().getHashAndTime();
				long time = (Long)hash.second;
				String sHash = (String)hash.first;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return 500;
		}
	}

	/**
	 * Keeps the last five decimal digits of the epoch milliseconds, so the result lies in 0 to
	 * 99999. For example, 1234567890123 gives "90123", which is 90123.
	 */
	public static int GenID(){
		Date currentDate = new Date();
		long now = currentDate.getTime();
		String longtodate = String.valueOf(now);

		return Integer.valueOf(longtodate.substring(longtodate.length() - 5));
	}

	public static int GenID2(){
		Date currentDate = new Date();
		long now = currentDate.getTime();
		// Adding 100 ms shifts the result away from GenID's; for example, 1234567890123 becomes
		// 1234567890223, which gives 90223.
		now += 100;
		String longtodate = String.valueOf(now);

		return Integer.valueOf(longtodate.substring(longtodate.length() - 5));
	}

	protected static int RecordAnalyticPushReceived(String pushId)
	{
		try
		{
			Pair hash = APICoordinator.getInstance().getHashAndTime();
			long time = (Long)hash.second;
			String sHash = (String)hash.first;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return 500;
	}

	/**
	 * Sends an empty POST and returns its HTTP status, or -1 when execute failed. An IOException
	 * from closing the client or response is thrown to the caller.
	 */
	protected static int getInputStreamPOST(String sUrl) throws IOException
	{
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try
		{
			httpClient = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(sUrl);
			response = httpClient.execute(httpPost);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (httpClient != null)
			{
				httpClient.close();
			}
			if (response != null)
			{
				response.close();
			}
		}

		int statusCode = -1;
		if (response != null)
		{
			try
			{
				statusCode = response.getStatusLine().getStatusCode();
			}
			catch (IllegalStateException ex)
			{
				ex.printStackTrace();
			}
		}
		return statusCode;
	}

    /**
     * The action of the notification's intent, and part of how pending intents are told apart.
     */
    public static final String ACTION_1 = "action_1";
}
