/*
 * Fetches the app's settings About feed on a background pool thread and turns it into a one-item
 * list whose description is the content and the Android change log joined by an HTML break tag.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONObject;

public class AboutParser extends BaseParser<OCVItem> {

	protected AboutParser(Delegate primaryTransaction, Delegate secondaryTransaction, ReturnDelegate<Vector<OCVItem>> returnDelegate, String url) {
		super(primaryTransaction, secondaryTransaction, returnDelegate, url);
	}

	@Override
	public Vector<OCVItem> parse(String json) {
		try {
			String s = getSourceString(json);

			JSONObject jo = new JSONObject(s);
			JSONObject data = jo.getJSONObject("data");
			OCVItem ix = new OCVItem();
			ix.setTitle("About");
			// If either key is missing, getString throws and control goes to the catch below.
			ix.setDescription(data.getString("content") + "</br>" + data.getString("androidChangeLog"));

			return new Vector<OCVItem>(Collections.singletonList(ix));
		} catch (Exception e) {
			OCVLog.d("OCV - Parse Error", "Settings/About failed to parse. Error: " + e.getCause());
			// Failure still yields exactly one item, a blank OCVItem, so callers can read index 0
			// without checking the size.
			return new Vector<OCVItem>(Collections.singletonList(new OCVItem()));
		}
	}

	public static void parse(ReturnDelegate<Vector<OCVItem>> returnDelegate) {
		AboutParser p = new AboutParser(null, null, returnDelegate, "https://feed.example/feed/int/" + APICoordinator.getInstance().getAppID() + "/settingsAbout");
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
		// the default serial executor.
		p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
