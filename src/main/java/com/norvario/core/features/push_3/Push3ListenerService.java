/*
 * Turns incoming push data messages into system notifications. onMessageReceived reads the
 * attachment URL, the sound name and a JSON post from the data map and builds a MessageModel. When
 * the post gives no model, it builds a plain one from the default field, then passes it all to
 * generateNotification. That method builds a notification whose tap starts
 * Push3NotificationActionService with the model. On newer Android versions it creates a channel
 * for each sound, posts the notification, and then runs every callback registered with
 * Push3Handler. onNewToken stores the messaging token in shared preferences.
 */
package com.norvario.core.features.push_3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norvario.core.R;
import com.norvario.core.models.MessageModel;
import com.norvario.core.transactions.Delegate;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Receives Firebase push messages and shows them as notifications.
 */
public class Push3ListenerService extends FirebaseMessagingService {
	
	/**
	 * Action set on the tap intent that starts Push3NotificationActionService.
	 */
	public final static String ACTION_1 = "action_1";


    /** TAG */
    private static final String TAG = "PUSH_LISTEN";
    
    /**
     * Method onMessageReceived
     *
     * @param message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();

        Map data = message.getData();

        Log.i(TAG, "Message Received!");

        Gson gson = new Gson();

        String pushImage = (String) data.get("attachment-url");
        // A missing sound key means the device's default notification sound.
        String sound = data.get("sound") != null ? (String) data.get("sound") : "default";

        MessageModel pushModel;
        try {
            // String.valueOf turns a missing post into the text null, which Gson reads as a null
            // model, leading to the fallback branch.
            pushModel = gson.fromJson(String.valueOf(data.get("post")), MessageModel.class);
        } catch (JsonParseException e) {
            pushModel = null;
        }

        try { // Push Model can be null if front-end sends noninterpretable data 

            if (pushModel != null) {

                String msg = (String) data.get("message");
                pushModel.setMessage(msg);

				Log.i(TAG, "Push Channel: " + pushModel.getFeatureTitle());
				Log.i(TAG, "Push Message: " + pushModel.getMessage());
				Log.i(TAG, "Push ID: " + pushModel.getPushID());
                Log.i(TAG, "Push Sound: " + sound);
                Log.i(TAG, "Push Image: " + pushImage);

            } else {
                // Notification Payload!
                pushModel = new MessageModel();
                // Without a usable post, the text is taken from the default key and any custom
                // sound is dropped.
                pushModel.setMessage((String) data.get("default"));
                sound = "default";
			}
		}catch(Exception e){
			Log.e("PUSH_LISTEN", "No Message Model. ");
		}

        // Time to generate notification with image
        generateNotification(pushModel, sound, pushImage);


    }

    /**
     * Method generateNotification
     * 
     * Send notification to device based on Push Model data
     * 
     * @param pushModel - Information for this notification's intent 
	 * @param sound - Sound file name, or "default" for the default notification sound
	 * @param url - Image URL for the big picture style, may be empty
     */
    private void generateNotification(MessageModel pushModel, String sound, String url) {

		// Nothing is shown unless the pushVersion resource is exactly 3.0.
		if (getResources().getString(R.string.pushVersion).equals("3.0")) {
			int notificationID = GenID();
			Log.i(TAG, "Generating notification with ID " + notificationID);

			int icon = R.drawable.default_push_icon;

			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final String title = getString(R.string.app_name);

			Intent pushIntent = new Intent(this, Push3NotificationActionService.class).setAction(ACTION_1);
			pushIntent.putExtra("message", pushModel);
			// The request code from GenPendingID changes from call to call, so FLAG_UPDATE_CURRENT
			// does not replace the extras of an earlier notification's intent.
			PendingIntent pendingIntent = PendingIntent.getService(this, GenPendingID(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap bigPictureBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.androidicon);
			new NotificationCompat.WearableExtender().setBackground(bigPictureBitmap);

			NotificationCompat.Builder b = new NotificationCompat.Builder(this);

			Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A custom sound name is turned into a resource URI through
			// Push3Handler.getAlertSound; default uses the system notification sound.
			Uri alarmSound = (!sound.equalsIgnoreCase("default")) ? Uri.parse("android.resource://" + getPackageName() + "/" + Push3Handler.getAlertSound(sound))
                    
                    : defaultUri;

            NotificationCompat.BigPictureStyle style = null;
			Bitmap bigPicture = null;

			try {
				if (!StringUtil.isNullOrEmpty(url)) {
					// The image is downloaded synchronously on the calling thread; only
					// IOException is caught, and then the notification has no picture style.
					bigPicture = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
					style = new NotificationCompat.BigPictureStyle()
							.bigPicture(bigPicture);
				}
			} catch (IOException e) {
				Log.e("PUSH_LISTEN", e.getMessage());
				style = null;
			}

			Log.i(TAG, "Sending Notification");

			// On API 26 and above, a channel is created whose ID and name come from the sound
			// string through replaceAll, and the builder uses that same ID below. A channel's
			// sound is fixed once it is created, so each sound needs its own channel.
			if (Build.VERSION.SDK_INT >= 26) {
				CharSequence name = sound.replaceAll(".mp3", "");
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel(sound.replaceAll(".mp3", ""), name, importance);

				AudioAttributes audioAttr = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
						.build();

				notificationChannel.setSound(alarmSound, audioAttr);
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

				notificationManager.createNotificationChannel(notificationChannel);
			}

			final String description = pushModel.getMessage();
			b.setContentIntent(pendingIntent)
					.setSmallIcon(icon)
					.setTicker(description)
					.setSound(alarmSound)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setShowWhen(true)
					.setWhen(when)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(description)
					.setChannelId(sound.replaceAll(".mp3", ""));

			if (bigPicture != null && style != null) {
				b.setStyle(style);
			}
			
			Notification notification = b.build();
			
			notification.sound = alarmSound;

			if (android.os.Build.VERSION.SDK_INT >= 21) {
				b.setCategory(Notification.CATEGORY_EVENT);
				notification.category = Notification.CATEGORY_EVENT;
			}
			
			// Only the default sound adds DEFAULT_SOUND; auto-cancel is set both in the builder
			// and on the flags.
			if (sound.equalsIgnoreCase("default")) notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Send notification to device
			notificationManager.notify(notificationID, notification);


			// The callbacks run after notify, so they see the notification already posted.
			for (Delegate delegate : Push3Handler.getPushCallbacks()) {
				delegate.execute();
			}
		}
    }

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);

		Context c = this.getApplicationContext();
		// The token is saved under push3_token in the private prefs file; apply writes it
		// asynchronously.
		SharedPreferences sharedPrefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("push3_token", s).apply();
	}

	/**
	 * Takes the last five digits of the current time in milliseconds, giving 0 to 99999; a time
	 * ending in 12345 gives 12345. Two calls in the same millisecond return the same ID.
	 */
	public static int GenID() {
		Date d = new Date();
		String y = String.valueOf(d.getTime());
		return Integer.valueOf(y.substring(y.length() - 5));
	}

	/**
	 * Same scheme shifted by 100 ms: a time ending in 12345 gives 12445, and one ending in 99950
	 * wraps to 50.
	 */
	public static int GenPendingID() {
		Date d = new Date();
		String y = String.valueOf(d.getTime() + 100);
		return Integer.valueOf(y.substring(y.length() - 5));
	}
}
