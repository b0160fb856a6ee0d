/*
 * Holds the device's FCM token in a static field and in SharedPreferences, fetches it from
 * Firebase on background AsyncTasks, and registers push channels with the server.
 * registerForPushonAppOpen runs RegisterPushOnOpen, which restores a cached token or, when there
 * is none, calls registerForPush. registerForPush runs RegisterPush, which waits for a fresh
 * token, parses the channel list, registers each auto-register channel through RegChannel and
 * appends the list to the cached one. The static mCon context, set by most entry points, is shared
 * by these steps for preferences. RegChannel calls registerForPush itself when no token is known
 * yet.
 */
package com.norvario.core.features.push_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.AnalyticsManager;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FCMRegister
{

	/**
	 * "" means no token yet; RegChannel and RegisterPush compare with exactly "", not null.
	 */
	public static String token = "";

    public static String getPushToken(){
        return token;
    }

	/**
	 * Returns true only when the server's "success" string equals "channel registrations
	 * complete", ignoring case, and only then records Register on the item. No token, a network
	 * failure or an unreadable response all return false.
	 */
	public static boolean RegChannel(PushChannelItem Item, Boolean Register)
	{
		try
		{
			//Get time and hash
			Pair hash = APICoordinator.getInstance().getHashAndTime();
			long time = (Long)hash.second;
			String sHash = (String)hash.first;
			//If a token already exists, then register the channel
			if(!token.equals("")){

				// For key "news" and Register true, the query ends in "&channels[news]=true",
				// because the Boolean prints as "true" or "false".
				String ChannelsUrlPart = "[" + Item.getChannelKey() + "]=";
				String RegURL = "https://api.pushhost.example/apps/push/2/register/fcm/" + Html.fromHtml(URLEncoder.encode(token, "UTF-8")).toString()  +
					"?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + sHash + "&time=" + time + "&channels" + ChannelsUrlPart + Register;

				OCVLog.d("OCV - Push", "RegChannel: registering channel " + Item.getChannelKey());

				// A null stream makes getStringFromStream return "", which the JSONObject
				// constructor rejects, so the catch below leads to the false return.
				InputStream inputStream = getInputStream(RegURL);

				String ResponseString = getStringFromStream(inputStream);

				try
				{
					JSONObject ResponseJSON = new JSONObject(ResponseString);

					if(ResponseJSON.getString("success").equalsIgnoreCase("channel registrations complete")){
						Item.setRegistered(Register);
						return true;
					}else{
						return false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			else
			{
				//Get the token
				registerForPush(mCon);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * The entity is buffered, as the client is closed in finally. If client creation fails,
	 * httpClient is null and the close in finally throws NullPointerException.
	 */
	private static InputStream getInputStream(String sUrl) throws IOException
	{
		InputStream is = null;
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try
		{
			httpClient = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(sUrl);
			response = httpClient.execute(httpPost);
			if (response != null)
			{
				try
				{
					HttpEntity entity = response.getEntity();
					is = new BufferedHttpEntity(entity).getContent();
				}
				catch (IllegalStateException | IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			httpClient.close();
		}
		return is;
	}

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and closes it. It returns "" for a null
	 * stream or a read error, and then drops any text already read.
	 */
	private static String getStringFromStream(InputStream is)
	{
		String line = "";

		if (is != null)
		{

			try
			{
				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try
				{
					Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 1024);
					int n;
					while ((n = reader.read(buffer)) != -1)
					{
						writer.write(buffer, 0, n);
					}
				}
				finally
				{
					is.close();
				}
				line = writer.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return line;
	}

	public static String SENDER_ID = "YOUR_FCM_SENDER_ID";
	/**
	 * Shared by the static tasks. cacheToken, retrieveToken, registerForPush and
	 * registerForPushonAppOpen each overwrite it, and RegisterPush later uses it for preferences.
	 */
	private static Context mCon;

    public static void cacheToken(String token, Context context)
    {
        mCon = context;
        // The token is kept in the "DEVICE_TOKEN_FCM" file under "token", and apply writes it in
        // the background. retrieveToken returns null while nothing is stored.
        SharedPreferences pm = context.getSharedPreferences("DEVICE_TOKEN_FCM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pm.edit();

        editor.putString("token", token);
        editor.apply();
    }

    public static String retrieveToken(Context context){
        mCon = context;
        SharedPreferences pm = context.getSharedPreferences("DEVICE_TOKEN_FCM", Context.MODE_PRIVATE);
        return pm.getString("token", null);
    }

    public static void registerForPush(Context context){
        mCon = context;
        try {
            // RegisterPush is one static AsyncTask, and an AsyncTask runs only once. Later calls
            // throw IllegalStateException, which is caught here, so only the first call in a
            // process fetches and registers.
            RegisterPush.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	private static AsyncTask<String, String, String> RegisterPush = new AsyncTask<String, String, String>()
	{
		@Override
		protected String doInBackground(String... params) {
			// Set from the Firebase callback, which runs on the main thread, and polled by this
			// worker thread, so it must be safe across threads.
			final AtomicBoolean finished = new AtomicBoolean(false);
			try {

				FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(Task<InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								OCVLog.d("OCV - Push","getInstanceId failed : " + task.getException());
								finished.set(true);
								return;
							}

							// Get new Instance ID token
							token = task.getResult().getToken();

							//Caches the token
							cacheToken(token, mCon);
							finished.set(true);

							//Push Token Cached
							OCVLog.d("OCV - Push", "REGISTER COMPLETE!");
						}
					});
			}
			catch(Exception e){

				e.printStackTrace();
				OCVLog.d("OCV - Push", "REGISTER INCOMPLETE! ERROR!");
				finished.set(true);

			}


			// Busy-waits until the token request has ended; without a token nothing is registered.
			while (!finished.get()) {
				Thread.yield();
			}
			if (token.equals("")) return null;

			ArrayList<PushChannelItem> PushChannels = null;

			try
			{
				//Get channels list and extract all items set for auto register
				Pair hash = APICoordinator.getInstance().getHashAndTime();
				long time = (Long)hash.second;
				String sHash = (String)hash.first;

				String RegUrl = "https://api.pushhost.example/apps/push/2/channels/list?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + sHash + "&time=" + time;

				// ChannelListParser returns an empty list when the fetch or the JSON fails, so the
				// loop below then registers nothing.
				ChannelListParser cp = new ChannelListParser(RegUrl);
				PushChannels = cp.parse();

				//Check to see which channels to register for
				for(PushChannelItem CurItem : PushChannels)
				{
					//Item is set to auto register
					if(CurItem.isAutoRegister())
					{
						// The result is ignored, so a channel that fails to register is not
						// retried here.
						RegChannel(CurItem, true);
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}

			try
			{

				//Attempt to load the channels list from memory
				ArrayList<PushChannelItem> CachedPushChannels = (ArrayList<PushChannelItem>) TransactionCoordinator.getInstance().load("push", "channels");
				// The load returns null when nothing is cached yet, so the list starts empty.
				if(CachedPushChannels == null)
					CachedPushChannels = new ArrayList<PushChannelItem>();

				//Append the back end list onto the original list
				CachedPushChannels.addAll(PushChannels);

				//Store the list for future use
				TransactionCoordinator.getInstance().cache("push", "channels", CachedPushChannels);

				//Clear the PUSH_PREFS flag
				SharedPreferences pm = mCon.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				pm.edit().putBoolean("PUSH_PREFS", false).apply();
			}
			catch(Exception ex)
			{

			}


			return null;
		}
	};

	/**
	 * register is written by the Firebase callback and read in onPostExecute; both run on the main
	 * thread.
	 */
	private static AsyncTask<String, String, String> RegisterPushOnOpen = new AsyncTask<String, String, String>()
	{
		boolean register = false;

		@Override
		protected String doInBackground(String... params) {

			try {
				final AtomicBoolean finished = new AtomicBoolean(false);

				FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(Task<InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								Log.d("REGISTER PUSH", "getInstanceId failed", task.getException());
								finished.set(true);
								return;
							}

							// The Firebase result is not read here; only the stored token decides.
							// No stored token sets register, and otherwise the static token is
							// restored from preferences.
							String CachedToken = retrieveToken(mCon);
							if(StringUtil.isNullOrEmpty(CachedToken))
							{
								register = true;
							}
							else
							{
								token = CachedToken;
								OCVLog.d("OCV - Push", "Token Already Registered");
							}

							finished.set(true);
						}
					});

				// This check runs right after the listener is attached, so the listener has
				// usually not fired yet; the task then waits for it, so onPostExecute sees register.
				if (!finished.get()){
					OCVLog.d("OCV - Push", "Retrieving token...");
				}
				while (!finished.get()) {
					Thread.yield();
				}


			} catch (Exception e) {
				e.printStackTrace();
				OCVLog.d("OCV - Push", "REGISTER ERROR!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// If getInstanceId failed, register stays false and no registration starts.
			if (register){
				registerForPush(mCon);
			}
		}
	};

    public static void registerForPushonAppOpen(AppCompatActivity Activity, String FeatureKey){
        // Firebase must be initialized before the task asks FirebaseInstanceId for its instance
        // ID.
        FirebaseApp.initializeApp(Activity);

		//Adds ftr key to array to be sent with analytics
		AnalyticsManager.addFeatureKey("Push History", FeatureKey);

		// The application context is kept, not the activity, so this static does not hold on to
		// the activity.
		mCon = Activity.getApplicationContext();

        try {
            // Like RegisterPush, this task runs once per process, and the exception from a second
            // execute is swallowed.
            RegisterPushOnOpen.execute();
        } catch (Exception e) {

        }
    }

}
