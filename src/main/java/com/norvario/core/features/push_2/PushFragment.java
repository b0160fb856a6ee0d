/*
 * Lists the push channels offered by the server and lets the user register or deregister each one
 * with a switch. When the view is inflated, GetChannelURL builds a signed list URL and calls
 * load() off the UI thread. On the first run it auto-registers flagged channels; on later runs it
 * copies registration flags from the cached list. It then caches the list and renders one card per
 * channel into three section layouts. A switch tap goes either straight to RegChannelAsync or
 * through PinDialog and AuthChannel first, and all of these share PushChannelList.
 */
package com.norvario.core.features.push_2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.norvario.core.R;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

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
import java.util.Collections;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.json.JSONObject;

public class PushFragment extends OCVFragment
{
	/**
	 * Holds the channel-list URL; GetChannelURL's background step sets it just before load() reads
	 * it.
	 */
	private String feed = "";

	/**
	 * Static, so it is shared by every instance; RegChannel refreshes it from FCMRegister before
	 * each registration request.
	 */
	private static String token = "";
	private LinearLayout contentLayout;
	private LinearLayout massLayout;
	private LinearLayout messageLayout;

	/**
	 * Shared between the background tasks and the UI: load() replaces it, PopulateChannels sorts
	 * and renders it, and writeToCache persists it with its Registered flags.
	 */
	private ArrayList<PushChannelItem> PushChannelList = new ArrayList<>();

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu is not called, so the history menu item
		// would not appear.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		final TypedValue typedValue = new TypedValue();
		// Resolves the theme's foreground colour so the inflated menu icon is tinted to match the
		// theme.
		mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
		int color = typedValue.data;
		MaterialMenuInflater
				.with(getContext())
				.setDefaultColor(color)
				.inflate(R.menu.menu_history, menu);

		menu.findItem(R.id.menu_history)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						mAct.fragmentCoordinator.newFragment(PaginatedBlogFragment
								.newInstance(mAct, new OCVArgs(new SerialPair<>("title", "Alert History"),
										new SerialPair<>("feed", "push"))));
						// Returning false leaves the click unconsumed after the history fragment
						// has been pushed.
						return false;
					}
				});
	}

	/**
	 * Sends a POST with no body to the URL and returns the response body, or null if there is no
	 * response or any step throws.
	 */
	protected InputStream getInputStream(String url)
	{
		InputStream inputStream = null;
		// The body is buffered: the client is closed when this block exits.
		try (CloseableHttpClient httpClient = HttpClients.createDefault())
		{
			HttpPost httpPost = new HttpPost(url);

			CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null)
			{
				try
				{
					inputStream = new BufferedHttpEntity(httpResponse.getEntity()).getContent();
				}
				catch (IllegalStateException | IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Decodes the stream as UTF-8 in 1024-char chunks; a null stream or any read error gives ""
	 * rather than null, so callers can pass the result straight to JSONObject.
	 */
	protected String getStringFromStream(InputStream stream)
	{
		String result = "";
		if (stream != null)
		{
			try
			{
				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try
				{
					Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 1024);
					int n;
					while ((n = reader.read(buffer)) != -1)
						writer.write(buffer, 0, n);
				}
				finally
				{
					// Closes the stream even when reading fails part way.
					stream.close();
				}
				result = writer.toString();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Performs network I/O synchronously, so it is only called from background tasks. It returns
	 * true, and sets the channel's Registered flag to the requested value, only when the server's
	 * "success" field equals "channel registrations complete", ignoring case.
	 */
	public boolean RegChannel(PushChannelItem channel, Boolean register)
	{
		Boolean success = false;

		try
		{
			// The hash and time pair signs the request: first is the hash and second is the
			// timestamp.
			Pair<String, Long> hashAndTime = APICoordinator.getInstance()
					.getHashAndTime();
			long time = hashAndTime.second;
			String hash = hashAndTime.first;

			token = FCMRegister.getPushToken();

			if (token.equals(""))
			{

				// When there is no token yet, this starts FCM registration and skips the server
				// call, so success stays false and the caller treats the attempt as failed.
				FCMRegister.registerForPush(mAct);

			}
			else
			{
				// Turns a key such as "news" into "[news]=", so the URL ends with
				// "&channels[news]=true" when registering or "=false" when deregistering.
				String channelKey = "[" + channel.getChannelKey() + "]=";

				InputStream inputStream = getInputStream("https://api.push-host" +
						".example/apps/push/2/register/fcm/" + Html.fromHtml(URLEncoder
						.encode(token, "UTF-8")).toString() + "?appID=" +
						APICoordinator.getInstance().getAppID() + "&hash=" + hash +
						"&time=" + time + "&channels" + channelKey + register);

				String result = getStringFromStream(inputStream);

				try
				{
					JSONObject resObj = new JSONObject(result);
					// getString throws if the field is missing or the body is not JSON; the catch
					// leaves success false.
					String val = resObj.getString("success");

					if (val.equalsIgnoreCase("channel registrations complete"))
					{
						success = true;
						channel.setRegistered(register);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return success;
	}

	/**
	 * Shows a wait dialog, runs RegChannel in the background and then reports the outcome. On
	 * failure it flips the switch back so the switch again matches the channel's real state.
	 */
	public void RegChannelAsync(final PushChannelItem channel, final boolean registered, final Switch channelSwitch)
	{
		new AsyncTask<Boolean, String, String>()
		{

			AlertDialog alertDialog;
			Boolean success = false;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();

				alertDialog = OCVDialog.createAlertDialog(mAct, "Push " + "Registration Alert",
						"Please " + "wait until the process is complete.", false);

			}

			@Override
			protected String doInBackground(Boolean... arg0)
			{

				success = RegChannel(channel, registered);

				// The whole list is cached after every attempt, so the cached Registered flags
				// follow what RegChannel set; GetChannelURL merges these back on later visits.
				writeToCache(PushChannelList);
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{

				if (success)
				{
					if (registered)
						alertDialog.setMessage("Registration Complete. You have" + " been " + "registered to the " + channel.getChannelName() + " channel.");
					else
						alertDialog.setMessage("Registration Complete. You have" + " been " + "deregistered from the " + channel.getChannelName() + " channel.");
				}
				else
				{
					alertDialog.setMessage("Unable to register push channel!" + " Please fill out " + "a feedback form");
					// A null switch is allowed here; every caller in this class passes the tapped
					// switch.
					if (channelSwitch != null)
						channelSwitch.toggle();
				}
				alertDialog.dismiss();

				super.onPostExecute(result);

			}

		}.execute();

	}

	private void writeToCache(ArrayList<PushChannelItem> channelList) {
		mAct.transactionCoordinator.cache("push", "channels", channelList);
	}

	/**
	 * Sends the entered code to the authenticate endpoint. If the server answers "Authorized",
	 * ignoring case, the channel is registered through RegChannelAsync; otherwise a toast appears
	 * and the switch is reverted. channelSwitch must not be null, because the failure path toggles
	 * it unconditionally.
	 */
	public void AuthChannel(final PushChannelItem channel, final String authCode, final Switch channelSwitch)
	{
		new AsyncTask<Boolean, String, String>()
		{

			Boolean success = false;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Boolean... arg0)
			{

				try
				{
					Pair<String, Long> hashAndTime = APICoordinator.getInstance()
							.getHashAndTime();
					long time = hashAndTime.second;
					String hash = hashAndTime.first;

					// The trailing "&" joins the next parameter, giving for example
					// "&channel=news&authcode=1234".
					String channelKey = channel.getChannelKey() + "&";

					String url = "https://api.push-host" +
							".example/apps/push/2/authenticate?appID=" + APICoordinator
							.getInstance().getAppID() + "&hash=" + hash + "&time=" +
							time + "&channel=" + channelKey + "authcode=" + authCode;

					InputStream inputStream = getInputStream(url);

					String result = getStringFromStream(inputStream);

					try
					{
						JSONObject resObj = new JSONObject(result);
						String val = resObj.getString("success");

						if (val.equalsIgnoreCase("Authorized"))
							success = true;

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{

				if (success)
					RegChannelAsync(channel, true, channelSwitch);
				else
				{
					Toast.makeText(mAct, "Incorrect PIN", Toast.LENGTH_SHORT).show();
					channelSwitch.toggle();
				}

				super.onPostExecute(result);

			}

		}.execute();

	}

	private void cacheToken(String token)
	{
		mAct.transactionCoordinator.cache("push", "token", token);
	}

	/**
	 * Reads the stored token from the private "DEVICE_TOKEN" preferences, returning null if the
	 * "token" key is absent. It also caches the static token field under push/token.
	 */
	public String retrieveToken(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				"DEVICE_TOKEN", Context.MODE_PRIVATE);
		mAct.transactionCoordinator.cache("push", "token", token);
		return prefs.getString("token", null);
	}

	/**
	 * The three section layouts must be bound before GetChannelURL finishes, because
	 * PopulateChannels adds cards to them.
	 */
	@Override
	public void onViewInflated(){
		messageLayout = (LinearLayout) findViewById(R.id.message_alerts);
		contentLayout = (LinearLayout) findViewById(R.id.content_update);
		massLayout = (LinearLayout) findViewById(R.id.mass_alerts);

		mAct.startLoading();
		GetChannelURL();
	}

	@Override
	public void setLayoutID(){
		layoutID = R.layout.push2_channels;
	}

	/**
	 * The tap has already checked the switch, so Cancel toggles it back off; Submit passes the raw
	 * text to AuthChannel, which verifies it.
	 */
	private void PinDialog(final PushChannelItem channel, final Switch channelSwitch)
	{

		final Dialog pinDialog = new Dialog(this.mAct);
		pinDialog.setContentView(R.layout.pin_dialog);
		final EditText pinField = (EditText) pinDialog
				.findViewById(R.id.pinField);
		Button submit_pin = (Button) pinDialog
				.findViewById(R.id.pin_submit);
		Button cancel_pin = (Button) pinDialog
				.findViewById(R.id.pin_cancel);
		submit_pin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pinDialog.dismiss();
				String authcode = pinField.getText().toString();
				AuthChannel(channel, authcode, channelSwitch);

			}
		});
		cancel_pin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pinDialog.dismiss();
				channelSwitch.toggle();
			}
		});
		pinDialog.show();
	}

	/**
	 * Must run on the UI thread with a non-empty list. equalsIgnoreCase is called on each
	 * channel's section, so every channel needs a non-null section.
	 */
	private void PopulateChannels()
	{

		CardView card;
		LayoutInflater inflater = (LayoutInflater) mAct.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sorts by order ascending; for example, orders 3, 1, 2 become 1, 2, 3. Collections.sort
		// is stable, so channels with equal orders keep the server's order.
		Collections.sort(PushChannelList, PushChannelItem.orderComparator);

		for (final PushChannelItem channel : PushChannelList)
		{

			// Called once per card; the loading indicator only stops if at least one channel
			// exists, which onPostExecute guarantees.
			mAct.stopLoading();
			card = (CardView) inflater.inflate(R.layout.push2_channel_item,
					null);

			TextView ChannelName = (TextView) card
					.findViewById(R.id.channel_name);
			ChannelName.setSelected(true);
			ChannelName.setText(channel.getChannelName());

			ImageView lockIcon = (ImageView) card.findViewById(R.id.lockpic);

			if (channel.getProtection() == PushChannelItem.NO_PROTECTION)
				lockIcon.setVisibility(View.GONE);
			else
				lockIcon.setVisibility(View.VISIBLE);

			// Hidden channels are still inflated and added to a section, so they count toward the
			// child totals checked below.
			if (channel.isHidden())
				card.setVisibility(View.GONE);

			final Switch reg_switch = (Switch) card
					.findViewById(R.id.reg_switch);

			// Swallow drag gestures so the switch only changes on a tap
			reg_switch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_MOVE is consumed; DOWN and UP pass through, so a plain tap still
					// reaches the click listener.
					return event.getActionMasked() == MotionEvent.ACTION_MOVE;
				}
			});

			reg_switch.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				    Switch returnedSwitch = (Switch)v;
					// isChecked already reflects the new state after the tap. Turning a switch on
					// registers the channel, first asking for a PIN if it is protected; turning it
					// off deregisters with no code.
					if (returnedSwitch.isChecked())
					{
						if (channel.getProtection() != PushChannelItem.NO_PROTECTION)
							PinDialog(channel,returnedSwitch);
						else
							RegChannelAsync(channel, true, returnedSwitch);
					}
					else

						RegChannelAsync(channel, false, returnedSwitch);
				}
			});
			// setChecked does not fire the OnClickListener, so restoring the saved state here
			// sends no registration request.
			if (channel.isRegistered())
				reg_switch.setChecked(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 4);

			// Section names match ignoring case, so "Messages" goes to the message layout; any
			// other value, including an unknown one, falls through to the content layout.
			if (channel.getSection().equalsIgnoreCase(PushChannelItem.MSG_SECTION))
				messageLayout.addView(card, params);
			else if (channel.getSection().equalsIgnoreCase(PushChannelItem.MASS_SECTION))
				massLayout.addView(card, params);
			else
				contentLayout.addView(card, params);

		}

		// A section's parent is hidden unless its layout ends up with more than two children.
		if (messageLayout.getChildCount() <= 2)
			findViewById(R.id.message_alerts_parent).setVisibility(View.GONE);
		if (massLayout.getChildCount() <= 2)
			findViewById(R.id.mass_alerts_parent).setVisibility(View.GONE);
		if (contentLayout.getChildCount() <= 2)
			findViewById(R.id.content_update_parent).setVisibility(View.GONE);
	}

	/**
	 * When the device is offline, the list becomes empty, which later pops this fragment. A parser
	 * exception leaves the previous list in place.
	 */
	public void load()
	{
		ChannelListParser parser = new ChannelListParser(feed);
		try
		{
            if (mAct.networkCoordinator.checkInternet())
			    PushChannelList = parser.parse();
            else
                PushChannelList = new ArrayList<>();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void GetChannelURL()
	{

		new AsyncTask<String, Integer, String>()
		{

			String Url = "";
			String result = "";
			ProgressBar pBar;

			protected void onPreExecute()
			{
				// The signed URL is built on the UI thread before the background step runs.
				Pair<String, Long> hashAndTime = APICoordinator.getInstance().getHashAndTime();
				long time = hashAndTime.second;
				String hash = hashAndTime.first;

				Url = "https://api.push-host.example/apps/push/2/channels/list?appID=" +
						APICoordinator.getInstance().getAppID() + "&hash=" + hash + "" +
						"&time=" + time;

				super.onPreExecute();

			}

			protected void onProgressUpdate(Integer... Progress)
			{
				super.onProgressUpdate(Progress);

				pBar.setProgress(Progress[0]);
			}

			@Override
			protected String doInBackground(String... arg0)
			{

                    try
                    {
                        // feed must be set before load(), because the parser is built from it.
                        feed = Url;
                        load();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        result = e.toString();
                    }


				// PUSH_PREFS defaults to true, so auto-registration runs only until this first
				// pass completes and the flag is written as false.
				if (mAct.getPreferences().getBoolean("PUSH_PREFS", true))
				{
					for (PushChannelItem channel : PushChannelList)
					{

						// The result is ignored; the channel's Registered flag changes only if the
						// server confirms.
						if (channel.isAutoRegister())
							RegChannel(channel, true);
					}
					mAct.getPreferences().edit()
							.putBoolean("PUSH_PREFS", false).apply();
				}
				else
				{
					try
					{
						// If nothing is cached or the cached value is not a list, the exception
						// goes to the catch and no flags are merged.
						ArrayList<PushChannelItem> preReg =
								new ArrayList<PushChannelItem>(
										(ArrayList<PushChannelItem>) mAct.transactionCoordinator.load("push", "channels"));
						for (PushChannelItem channel : preReg)
						{
							for (PushChannelItem list_chan : PushChannelList)
							{
								// Keys match ignoring case; for example, a cached "News" marked
								// registered sets the fetched "news" channel to registered.
								if (channel.getChannelKey().equalsIgnoreCase(
										list_chan.getChannelKey()))
									list_chan.setRegistered(channel
											.isRegistered());
							}

						}
					}
					catch (Exception e)
					{

						e.printStackTrace();

						ArrayList<PushChannelItem> preReg = new ArrayList<PushChannelItem>();
						for (PushChannelItem channel : preReg)
						{
							for (PushChannelItem list_chan : PushChannelList)
							{
								if (channel.getChannelKey().equalsIgnoreCase(
										list_chan.getChannelKey()))
									list_chan.setRegistered(channel
											.isRegistered());
							}

						}

					}
				}

				return null;
			}

			protected void onPostExecute(String result)
			{

				// With no channels there is nothing to show, so the fragment removes itself from
				// the back stack.
				if (PushChannelList == null
						|| PushChannelList.isEmpty())
				{
						mAct.fragmentCoordinator.popBackStack(PushFragment.this);
				}
				else
				{
					// Caches the fresh server list with its merged flags before rendering,
					// replacing the previous cached copy.
					writeToCache(PushChannelList);
					PopulateChannels();
				}

				super.onPostExecute(result);

			}

		}.execute();

	}

}
