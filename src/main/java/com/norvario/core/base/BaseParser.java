package com.norvario.core.base;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ParseDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ThrowableDelegate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Base AsyncTask for downloading and parsing feeds.
 */
public abstract class BaseParser<T> extends AsyncTask<Void, Void, Vector<T>> {
	private final String feed;
	private final Delegate onPreExecute;
	private final Delegate doInBackground;
	private final ReturnDelegate<Vector<T>> onPostExecute;

	/**
	 * @param onPreExecute  method to execute via a Delegate before the operation.
	 * @param onPostExecute method to execute via a ReturnDelegate after the operation, receiving the parsed Vector
	 * @param feed          string url of the feed you are parsing.
	 */
	protected BaseParser(Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<T>> onPostExecute, String feed) {
		this.feed = feed;
		this.onPreExecute = onPreExecute;
		this.doInBackground = doInBackground;
		this.onPostExecute = onPostExecute;
	}

	/**
	 * @param urlString string url containing the data to be parsed
	 * @return InputStream data down loaded from the url
	 */
	private InputStream getInputStream(final String urlString) {
		// One-element arrays let the anonymous delegate hand its results back out.
		final InputStream[] inputStream = {null};
		final int[] retries = {0};
		// retry's return value is reported as the retry count when no stream is obtained.
		int count = NetworkCoordinator.retry(new ThrowableDelegate() {
			public void execute() throws Exception {
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				String redirectedUrl = connection.getHeaderField("Location");
				String urlLastUpdate = connection.getHeaderField("last-modified");
				SharedPreferences preferences = null;
				try {
					if (NetworkCoordinator.getInstance().mAct != null) {
						preferences = NetworkCoordinator.getInstance().mAct.getPreferences();
					}
				} catch (Exception e) {
					Log.e("SharedPreferences", e.toString());
				}
				// Two keys per URL: "cache: " holds the last-modified header, "cached: " holds the
				// body.
				String preferenceLastUpdate = preferences.getString("cache: " + urlString, null);
				if ((urlString.startsWith("https://cdn") || urlString.startsWith("https://apps")) && urlLastUpdate != null && preferenceLastUpdate != null) {
					// Parses dates like "Mon, 01 Jan 2024 10:00:00 GMT" with English names; hh
					// reads a 12-hour field.
					String pattern = "EEE, dd MMM yyyy hh:mm:ss zzz";
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
					Date urlConnectionDate = format.parse(urlLastUpdate);
					Date savedPreferenceDate = format.parse(preferenceLastUpdate);
					boolean isSameDate = urlConnectionDate.equals(savedPreferenceDate);
					if (isSameDate) {
						String data = preferences.getString("cached: " + urlString, null);
						if (data != null) {
							inputStream[0] = new ByteArrayInputStream(data.getBytes());
							OCVLog.i("OCV - Feed", "Loading the cache for feed: " + urlString);
							return;
						}
					}
				}
				// The new last-modified value is stored before the body is read, so the body is
				// saved later by getStringFromStream().
				preferences.edit().putString("cache: " + urlString, urlLastUpdate).apply();
				// A Location header is followed once, opening a second connection.
				if (redirectedUrl != null) {
					url = new URL(redirectedUrl);
					connection = url.openConnection();
				}
				inputStream[0] = connection.getInputStream();
				if (inputStream[0] == null) {
					NetworkCoordinator.getInstance().mAct.displayToast("Couldn't download the url at " + urlString + ", retry # " + retries[0]++);
					OCVLog.d("OCV - Error", String.valueOf(connection.getContent()));
					// Throwing lets retry treat a null stream as a failed attempt.
					throw new Exception();
				}
			}
		});
		if (inputStream[0] == null) {
			OCVLog.e("OCV - Network Error", "Connection failed after " + count + " retries");
		}
		// May return null; getStringFromStream() then yields an empty string.
		return inputStream[0];
	}

	/**
	 * @param urlString   string url containing the data to be parsed
	 * @param inputStream the input stream from the url string.
	 * @return String data down loaded from the url
	 */
	private String getStringFromStream(String urlString, InputStream inputStream) {
		String JSONString = "";
		if (inputStream != null) {
			try {
				Writer writer = new StringWriter();

				// Reads in 1024-character chunks, decoding as UTF-8.
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1024);
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} catch (Exception e) {
					OCVLog.e("PARSING ERROR", e.toString());
					writer = new StringWriter();
				}
				JSONString = writer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A non-empty result is cached under "cached: " whenever an activity is available; an
		// empty one clears the stored last-modified value instead.
		if (NetworkCoordinator.getInstance().mAct != null) {
			SharedPreferences.Editor editor = NetworkCoordinator.getInstance().mAct.getPreferences().edit();
			if (JSONString.isEmpty()) editor.remove("cache: " + urlString);
			else editor.putString("cached: " + urlString, JSONString);
			editor.apply();
		}
		return JSONString;
	}

	/**
	 * @param url string url containing the JSON formatted data to be retrieved.
	 * @return the String data down loaded from the url.
	 */
	protected String getSourceString(String url) {
		return getStringFromStream(url, getInputStream(url));
	}

	/**
	 * Calls the BaseParser.onPreExecute() Delegate before calling the parse method.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (onPreExecute != null) onPreExecute.execute();
	}

	@Override
	protected void onPostExecute(Vector<T> objects) {
		super.onPostExecute(objects);
		if (onPostExecute != null) onPostExecute.receive(objects);
	}

	/**
	 * Calls the parse method and the Delegate abstract method
	 */
	@Override
	protected Vector<T> doInBackground(Void... params) {
		// Runs on the background thread before parse(), so it must not touch views.
		if (doInBackground != null)
			doInBackground.execute();
		// parse() receives the feed URL stored at construction.
		return parse(feed);
	}

	/**
	 * Parses the feed into a Vector of items
	 *
	 * @param string string url containing the JSON formatted data to be parsed
	 * @return a Vector used when iterating over the JSON for use in the application. Parse method must be implemented individually
	 * by every parser that extends BaseParser
	 */
	abstract protected Vector<T> parse(String string);

	/**
	 * This inner class is used for iterating through the tokens of a JSON feed.
	 */
	public class JSONParser {

		private JsonFactory jsonFactory = new JsonFactory();
		private JsonParser jsonParser = null;
		private JsonToken currentToken = null;

		public JSONParser(String jsonString) {
			try {
				// On failure jsonParser stays null and later calls throw NullPointerException.
				jsonParser = jsonFactory.createJsonParser(jsonString);
				currentToken = jsonParser.getCurrentToken();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public JsonToken nextToken() throws IOException {
			currentToken = jsonParser.nextToken();
			return currentToken;
		}

		public Vector<T> parseRootObject(Vector<T> vector, ParseDelegate parseDelegate) throws IOException {
			// Stops at the first END_OBJECT the delegate leaves unconsumed; nested objects must be
			// fully read by the delegate.
			while ((currentToken = jsonParser.nextToken()) != null) {
				if (currentToken.equals(JsonToken.END_OBJECT)) {
					return vector;
				}
				parseDelegate.parse(jsonParser, currentToken);
			}
			return vector;
		}

		public Vector<T> parseRootArray(Vector<T> vector, ParseDelegate parseDelegate) throws IOException {
			while ((currentToken = jsonParser.nextToken()) != null) {
				// Unlike parseRootObject, running out of tokens before END_ARRAY returns null
				// instead of the vector.
				if (currentToken.equals(JsonToken.END_ARRAY)) return vector;
				parseDelegate.parse(jsonParser, currentToken);
			}
			return null;
		}

		public void parseObject(Delegate onObjectParsed, ParseDelegate parseDelegate) throws IOException {
			while ((currentToken = jsonParser.nextToken()) != null) {
				if (currentToken.equals(JsonToken.END_OBJECT)) break;
				parseDelegate.parse(jsonParser, currentToken);
			}
			// Called once the object ends or the input runs out.
			onObjectParsed.execute();
		}

		public void parseArray(Delegate onArrayParsed, ParseDelegate parseDelegate) throws IOException {
			while ((currentToken = jsonParser.nextToken()) != null) {
				if (currentToken.equals(JsonToken.END_ARRAY)) break;
				parseDelegate.parse(jsonParser, currentToken);
			}
			onArrayParsed.execute();
		}
	}
}
