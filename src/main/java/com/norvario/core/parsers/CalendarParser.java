/*
 * Turns a JSON array of events into calendar items, sorts them by start date with undated items
 * last, then inserts a HeaderItem before the first item of each distinct day. Each event is read
 * field by field in separate try blocks, so a missing optional key falls back to a default or is
 * skipped, while a missing title drops the whole event. The static parse entry starts the task on
 * AsyncTask's thread pool.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarParser extends BaseParser<CalendarItem> {
	protected CalendarParser(Delegate primaryTransaction, Delegate secondaryTransaction,
							 ReturnDelegate<Vector<CalendarItem>> returnDelegate, String url) {
		super(primaryTransaction, secondaryTransaction, returnDelegate, url);
	}

	@Override
	public Vector<CalendarItem> parse(String json) {
		Vector<CalendarItem> items = new Vector<>();

		try {
			String s = getSourceString(json);

			JSONArray jsonArray = new JSONArray(s);

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jso = jsonArray.getJSONObject(i);

					CalendarItem ci = new CalendarItem();
					// Title has no fallback: getString throws when it is missing, the per-event
					// catch below prints the trace, and the event is not added.
					ci.setTitle(jso.getString("title"));
					try {
						ci.setDescription(jso.getString("description"));
					} catch (Exception e) {
						ci.setDescription("No description");
					}

					try {
						ci.setSubtitle(jso.getString("subtitle"));
					} catch (Exception e) {
						ci.setSubtitle("");
					}

					try{
						ci.setAddress(jso.getString("address"));
					} catch (Exception e){
						ci.setAddress("No address provided.");
					}

					try {
						ci.setFacebookLink(jso.getString("facebookLink"));
					} catch (Exception e) {
					}

					try {
						ci.setTwitterHandle(jso.getString("twitterHandle"));
					} catch (Exception e) {
					}

					// Catches an address that is present but blank or only whitespace, which the
					// try above accepts.
					if (ci.getAddress().trim().equals("")) {
						ci.setAddress("No address provided.");
					}

					try {
						// Feed times are in seconds and are scaled to milliseconds, e.g. 60
						// becomes 60000; a missing or non-numeric startDate leaves the start date
						// null, which sorts the event last.
						Date d = new Date(jso.getLong("startDate") * 1000l);
						ci.setStartDate(d);
						ci.setStartTime(jso.getLong("startDate") * 1000l);
					} catch (Exception e) {
						ci.setStartDate(null);
					}

					try {
						// endDate is taken only when the JSON value is an Integer instance; any
						// other value type or a missing key leaves the end date null.
						if(jso.get("endDate") instanceof Integer){
							Date d2 = new Date(jso.getLong("endDate") * 1000l);
							ci.setEndDate(d2);
							ci.setEndTime(jso.getLong("endDate") * 1000l);
						}else{
							ci.setEndDate(null);
						}
					} catch (Exception e) {
						ci.setEndDate(null);
					}

					try {
						JSONObject type = jso.getJSONObject("type");
						ci.setType(type.getString("title"), type.getString("category"));
					} catch (Exception e) {
					}

					// PHONE
					try {
						// The list is set before the array is read, so it is in place even when
						// the phone key is missing; an entry lacking name or number stops the loop
						// there, and earlier entries are kept.
						if (ci.getPhone() == null) {
							ci.setPhone(new ArrayList<>());
						}

						JSONArray array = jso.getJSONArray("phone");

						for (int j = 0; j < array.length(); j++) {
							JSONObject jpo = array.getJSONObject(j);
							ci.addPhone(jpo.getString("name"), jpo.getString("number"));
						}
					} catch (Exception e) {
					}

					//EMAIL
					try {
						if (ci.getEmails() == null) {
							ci.setEmail(new ArrayList<>());
						}

						JSONArray array = jso.getJSONArray("email");

						for (int j = 0; j < array.length(); j++) {
							JSONObject jpo = array.getJSONObject(j);
							ci.addEmail(jpo.getString("name"), jpo.getString("email"));
						}
					} catch (Exception e) {
					}

					// TAGS
					try {
						if (ci.getTags() == null) {
							ci.setTags(new ArrayList<>());
						}

						JSONArray array = jso.getJSONArray("tags");

						for (int j = 0; j < array.length(); j++) {
							JSONObject jto = array.getJSONObject(j);
							ci.addTag(jto.getString("name"), jto.getString("value"));
						}
					} catch (Exception e) {
					}

					// LINKS
					try {
						if (ci.getLinks() == null) {
							ci.setLinks(new ArrayList<>());
						}

						JSONArray array = jso.getJSONArray("links");

						for (int j = 0; j < array.length(); j++) {
							JSONObject jlo = array.getJSONObject(j);
							ci.addLink(jlo.getString("link"));
						}
					} catch (Exception e) {
					}

					// IMAGES
					try {
						if (ci.getImages() == null) {
							ci.setImages(new ArrayList<>());
						}

						JSONArray array = jso.getJSONArray("images");

						for (int j = 0; j < array.length(); j++) {
							JSONObject jlo = array.getJSONObject(j);
							ci.addImage(jlo.getString("large"));
						}
					} catch (Exception e) {
					}

					items.add(ci);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null start dates go after all dated items and compare equal to each other; dated items
		// sort in ascending order.
		Collections.sort(items, new Comparator<CalendarItem>() {
			@Override
			public int compare(CalendarItem lhs, CalendarItem rhs) {
				if (lhs.getStartDate() == null) {
					return rhs.getStartDate() == null ? 0 : 1;
				}
				if (rhs.getStartDate() == null) {
					return -1;
				}
				return lhs.getStartDate().compareTo(rhs.getStartDate());
			}
		});

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH);
		for (int i = 0; i < items.size(); i++) {
			CalendarItem ci = items.get(i);
			long oldTime;
			oldTime = ci.getStartTime();
			String date = "";
			cal.setTime(new Date(oldTime));
			if (i > 0) {
				date = formatDay(sdf, items.get(i - 1).getStartDate());
			}
			// Add in header items.
			if (i == 0 || !date.equals(formatDay(sdf, ci.getStartDate()))) {
				// Inserting at i - 1 after the increment puts the header just before the current
				// item, which moves to index i; the loop's own increment then steps past it.
				// Example: for items A and B on the same day, i=0 adds a header at 0 and A moves
				// to 1; the loop reaches i=2 for B, compares it against A's day and adds nothing.
				i++;
				// The title comes from the Calendar set to this item's start time, while the day
				// comparison uses the formatted start date; both use English names.
				String title = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + ", " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + cal.get(Calendar.DAY_OF_MONTH);
				items.add(i - 1, new HeaderItem(1, title));
			}
		}

		return items;
	}

	private static String formatDay(SimpleDateFormat sdf, Date d) {
		// Undated items map to an empty key, so a run of them after dated items gets one header,
		// not one header each.
		return d == null ? "" : sdf.format(d);
	}

	public static void parse(ReturnDelegate<Vector<CalendarItem>> returnDelegate, String url) {
		CalendarParser np = new CalendarParser(null, null, returnDelegate, url);
		np.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
