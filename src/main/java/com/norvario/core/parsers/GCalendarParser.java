/*
 * Turns a JSON calendar feed into a flat list of CalendarItem rows for display. Events are read
 * from the "items" array one at a time, and only events that start today or later are kept. A
 * "Today" placeholder is added when no kept event starts on the current day. A style-2 header row
 * naming the day is then inserted before each run of events that fall on the same day. The static
 * parse method builds the task with the caller's ReturnDelegate and runs it on AsyncTask's thread
 * pool executor.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCalendarParser extends BaseParser<CalendarItem>
{
	/**
	 * Protected, so callers go through the static parse below, which passes null pre- and
	 * post-task delegates.
	 */
	protected GCalendarParser(Delegate preTask, Delegate postTask,
			ReturnDelegate<Vector<CalendarItem>> inpReturn,
			String taskInput) {
		super(preTask, postTask, inpReturn, taskInput);
	}
	
	/**
	 * Builds the rows in three passes. It first filters feed items into eventList, then adds the
	 * Today placeholder if needed, then inserts day headers. A failure in one feed item drops only
	 * that item.
	 */
	@Override
	public Vector<CalendarItem> parse(String input)
	{
		ArrayList<CalendarItem> eventList   = new ArrayList<CalendarItem>();
		ArrayList<CalendarItem> recurringList = new ArrayList<CalendarItem>();

		// If the input is not valid JSON or has no "items" array, no events are read, but the
		// passes below still run and return the Today placeholder on its own.
		try {
            String srcString = getSourceString(input);
            JSONObject jsonObj = new JSONObject(srcString);
            JSONArray eventArray = jsonObj.getJSONArray("items");
            JSONObject rec;
            for (int i=0; i < eventArray.length(); i++) 
            {
                // A missing htmlLink, summary, start or end object, or a start or end with neither
                // dateTime nor date, drops only this event.
                try 
                {
                    rec = eventArray.getJSONObject(i);
                    CalendarItem c = new CalendarItem();

                    c.setHtmlLink( rec.getString("htmlLink") );
                    c.setTitle( rec.getString("summary") );

                    // Description and location are optional. A missing key throws JSONException,
                    // and fixed text is used instead.
                    try
                    {
	                    c.setDescription( rec.getString("description"));
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    	c.setDescription("No description");
                    }

                    try
                    {
                    	c.setAddress( rec.getString("location") );
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    	c.setAddress("No location");
                    }
                    
                    String dateStr = "";
                    
                    JSONObject obj_start = rec.getJSONObject("start");
                    
                    // Timed events carry start.dateTime. For a value shaped like
                    // YYYY-MM-DDThh:mm:ss, the hyphens and the T become spaces, giving YYYY MM DD
                    // hh:mm:ss, which is passed with mode 1.
                    try
                    {
                    	dateStr = (String)obj_start.get("dateTime");
                    	if(dateStr.contains("-"))
                    		dateStr = dateStr.replaceAll("-", " ");
                    	if(dateStr.contains("T"))
                    		dateStr = dateStr.replaceAll("T", " ");
                    	
                        c.setStartDate( dateStr, 1 );
                    }
                    catch(Exception e)
                    {
                        // Reached when dateTime is absent or setting it fails, as for all-day
                        // events. Reads start.date, turns YYYY-MM-DD into YYYY MM DD and uses mode
                        // 2.
                        dateStr = (String)obj_start.get("date");
                    	if(dateStr.contains("-"))
                    		dateStr = dateStr.replaceAll("-", " ");
                    	
                        c.setStartDate(dateStr, 2 );
                    }
                    
                    JSONObject obj_end = rec.getJSONObject("end");
                    
                    // The end goes through the same dateTime-then-date fallback as the start, with
                    // the same modes.
                    try
                    {	
                    	dateStr = (String)obj_end.get("dateTime");
                    	if(dateStr.contains("-"))
                    		dateStr = dateStr.replaceAll("-", " ");
                    	if(dateStr.contains("T"))
                    		dateStr = dateStr.replaceAll("T", " ");                    	
                  
                    	c.setEndDate( dateStr, 1 );
                    }
                    catch(Exception e)
                    {
                        dateStr = (String)obj_end.get("date");
                    	if(dateStr.contains("-"))
                    		dateStr = dateStr.replaceAll("-", " ");
                    	
                        c.setEndDate( dateStr, 2 );
                    }

                    // An event counts as past when its start year is before the current year, or
                    // the year matches and its day of year is earlier. The time of day is ignored,
                    // so an event that began earlier today is still kept. A start in a later year
                    // skips the check and stays future.
                    Calendar current = Calendar.getInstance();
                    Calendar inner   = Calendar.getInstance();
                    inner.setTime( c.getStartDate() );
                    
                    boolean futureDate = true;
                    if(inner.get(Calendar.YEAR) <= current.get(Calendar.YEAR))
                    {
                        if(inner.get(Calendar.YEAR) != current.get(Calendar.YEAR) || 
                           inner.get(Calendar.DAY_OF_YEAR) < current.get(Calendar.DAY_OF_YEAR))
                        {
                            futureDate = false;
                        }
                    }
                    
                    // Events that started before today are only kept if they recur
                    if(!futureDate)
                    {
                        try
                        {
                        	// We found a recurring item, so lets put it into the recurringList
                            rec.getJSONArray("recurrence");
                            // notFound becomes true when an item with the same title, compared
                            // ignoring case, is already in recurringList, and then this one is not
                            // added.
                            boolean notFound = false;
                            
                            if(!recurringList.isEmpty())
                            {
                            	for( CalendarItem i2 : recurringList )
                            	{
                            		if(StringUtils.equalsIgnoreCase(i2.getTitle(), c.getTitle()))
                            		{		
                            			notFound = true;
                            			break;
                            		}
                            	}
                            }

                            if(!notFound)
                        	{
                            	recurringList.add( c ); 
                        	}
                        }
                        catch(Exception e)
                        {
                            	e.printStackTrace();
                        }
                	}
                    
                    if(futureDate)
                        eventList.add( c );
                } 
                catch(Exception e)
                {
                	e.printStackTrace();
                }
            	
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	    // Second pass: looks for any kept event whose start falls on the current day of the
	    // current year.
	    boolean todayIsActiveDate = false;
	    
	    for( CalendarItem inner : eventList )
	    {
	    	Calendar current  = Calendar.getInstance();
	    	Calendar inner2   = Calendar.getInstance();
	    	inner2.setTime( inner.getStartDate() );
	        
	    	if(current.get(Calendar.DAY_OF_YEAR) == inner2.get(Calendar.DAY_OF_YEAR) && current.get(Calendar.YEAR) == inner2.get(Calendar.YEAR))
	    		todayIsActiveDate = true;
	    }
 
	    // With no event today, a placeholder row dated now is added. Its description says whether
	    // the list was empty or only had nothing for today.
	    if(todayIsActiveDate == false)
	    {
	    	CalendarItem c = new CalendarItem();
	    	c.setTitle("Today");
	    	
	    	if(eventList.size() == 0)
	    		c.setDescription("There are currently no upcoming events.");
	    	else
	    		c.setDescription("There are currently no events for today.");
	    	c.setStartDate( new Date() );
	    	// The placeholder goes before the first event that does not start earlier than now. If
	    	// events E1 and E2 both start on later days, at stays 0 and the placeholder comes
	    	// first.
	    	int at = 0;
	    	while (at < eventList.size() && eventList.get(at).getStartDate().before(c.getStartDate())) at++;
	    	eventList.add(at, c);
	    }
 
	    // Headers compare each row's day string only with the row just before it, so grouping
	    // follows the order the events arrive in; the list is not sorted here.
	    String dateCompare = "";
	    
	    for(int i = 0; i < eventList.size(); i++)
		{	
	    	CalendarItem calItem = eventList.get(i);

	    	CalendarItem headerItem = new CalendarItem();
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH);
	    	
	    	// The previous row may be a header inserted one step earlier. It copies its event's
	    	// start date, so it yields the same day string.
	    	if( i > 0 )
	    		dateCompare = sdf.format(eventList.get(i-1).getStartDate());
	    	
	    	// Example with events A and B on one day and C on the next: at i=0 a header is
	    	// inserted and the loop skips to A, B matches A, and C differs and gets its own
	    	// header, giving header, A, B, header, C.
	    	if(i == 0 || dateCompare.equals( sdf.format(calItem.getStartDate()) ) == false)
	    	{
	    		headerItem.setStartDate( calItem.getStartDate() );
	    		headerItem.setEndDate( calItem.getEndDate() );
	    		headerItem.setTitle( sdf.format(calItem.getStartDate()) );
	    		headerItem.setStyle(2);
	    		eventList.add(i, headerItem);	    		
	    		// Steps past the event that the insertion pushed to i+1, so that event is not
	    		// compared with its own header.
	    		i++;
	    	}
		}

		return new Vector<CalendarItem>(eventList);
	}
	
	/**
	 * Creates the task with no pre- or post-task delegates and hands it to AsyncTask's shared
	 * thread pool.
	 */
	public static void parse(ReturnDelegate<Vector<CalendarItem>> newReturn, String input)
	{
		new GCalendarParser(null, null, newReturn, input).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
