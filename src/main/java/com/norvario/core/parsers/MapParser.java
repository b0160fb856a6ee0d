/*
 * Converts a JSON array of map points into MapItem objects, one per array element, and keeps only
 * items whose latitude and longitude are both non-zero. Each group of fields is read in its own
 * try block: core fields, tags, extras, pin type, sort keys, links, phones, emails and images. A
 * missing or malformed group therefore leaves that part of the item at its default while later
 * groups are still read. The static parse forwards the caller's pre- and post-task delegates and
 * runs the work on AsyncTask's thread pool executor.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.MapItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapParser extends BaseParser<MapItem>
{

	protected MapParser(Delegate preTask, Delegate postTask,
			ReturnDelegate<Vector<MapItem>> inpReturn,
			String taskInput)
	{
		super(preTask, postTask, inpReturn, taskInput);
	}
	
	/**
	 * If an array element is not a JSON object, the outer catch ends the loop and the items
	 * collected before it are still returned. Invalid JSON gives an empty vector.
	 */
	@Override
	public Vector<MapItem> parse(String input)
	{
		String srcString = getSourceString(input);
		
		Vector<MapItem> mapList = new Vector<MapItem>();
		
		try 
		{
			JSONArray bigArray = new JSONArray(srcString);
			if(bigArray.length() > 0)
			{
				for(int i = 0; i < bigArray.length(); i++)
				{
					JSONObject obj = bigArray.getJSONObject(i);
					
					// Starts with empty text and 0,0 coordinates. If latitude or longitude cannot
					// be read, these zeros make the final check drop the item.
					MapItem mapInner = new MapItem("", 0, 0);
					
					// Fields are read in order. A missing optional key is skipped, so that
					// field keeps its default while later fields are still read.
					try
					{	
						// Coordinates are read as strings and parsed with Double.valueOf. A
						// failure here skips every later field in this block, and so does any
						// optional field of the wrong type, such as a non-boolean directions
						// value.
						mapInner.setLat(Double.valueOf(obj.getString("latitude")));
						mapInner.setLon(Double.valueOf(obj.getString("longitude")));
						if(obj.has("address")) mapInner.setAddress(obj.getString("address"));
						if(obj.has("title")) mapInner.setTitle(obj.getString("title"));
						if(obj.has("subtitle")) mapInner.setSubtitle(obj.getString("subtitle"));
						if(obj.has("description")) mapInner.setDescription(obj.getString("description"));
						if(obj.has("status")) mapInner.setStatus(obj.getString("status"));
						if(obj.has("directions")) mapInner.setDirections(obj.getBoolean("directions"));
						if(obj.has("startDate")) mapInner.setStartDate(obj.getLong("startDate"));
						if(obj.has("endDate")) mapInner.setEndDate(obj.getLong("endDate"));
						if(obj.has("pinID")) mapInner.setPinID(obj.getString("pinID"));
						if(obj.has("facebookLink")) mapInner.setFbLink(obj.getString("facebookLink"));
						if(obj.has("twitterHandle")) mapInner.setTwitHandle(obj.getString("twitterHandle"));
						
					}
					catch(Exception e)
					{
						
					}
					
					// The tag map is set in finally, so pairs read before a bad entry are kept,
					// and an item with no "tags" gets an empty map. A repeated name keeps its last
					// value.
					HashMap<String, String> tags = new HashMap<String, String>();
					try
					{
						JSONArray sub = obj.getJSONArray("tags");
						
						for(int z = 0; z < sub.length(); z++)
						{
							JSONObject obj2 = sub.getJSONObject(z);
							tags.put(obj2.getString("name"), obj2.getString("value"));
						}
					}
					catch(Exception e)
					{
					}
					finally
					{
						mapInner.setTags(tags);
					}
					
					// Copies every key of the "extra" object. As with tags, a partial or empty map
					// is still set if reading fails.
					HashMap<String, String> extras = new HashMap<String, String>();
					try
					{
						JSONObject extraObj = obj.getJSONObject("extra");
						
						Iterator<?> extraList = extraObj.keys();
						
						while(extraList.hasNext())
						{
							String key = (String)extraList.next();
							extras.put(key, extraObj.getString(key));
						}
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						mapInner.setExtras(extras);
					}
					
					try 
					{
						// PinType, SortType and the entry types below are inner classes, created
						// through mapInner.new so that each is bound to this item. The pin needs
						// both pin and title, or it stays unset.
						MapItem.PinType pinType = mapInner.new PinType();
						
						JSONObject jsonObj = obj.getJSONObject("type");

						pinType.pinColor	= jsonObj.getString("pin");
						pinType.title		= jsonObj.getString("title");
						
						mapInner.setMapPin(pinType);
					}
					catch(Exception e)
					{
						
					}
					
					// The primary and secondary sort keys each need both name and value, otherwise
					// that sort is left unset.
					try 
					{
						MapItem.SortType sortType = mapInner.new SortType();
						
						JSONObject jsonObj = obj.getJSONObject("sort");
						
						sortType.name  = jsonObj.getString("name");
						sortType.value = jsonObj.getString("value");
											
						mapInner.setPrimarySort(sortType);
					}
					catch(Exception e)
					{
						
					}
					
					try
					{
						MapItem.SortType sortType = mapInner.new SortType();
						
						JSONObject jsonObj = obj.getJSONObject("sortSecondary");
						
						sortType.name  = jsonObj.getString("name");
						sortType.value = jsonObj.getString("value");
											
						mapInner.setSecondarySort(sortType);
					}
					catch(Exception e)
					{
						
					}
					
					{
						Vector<MapItem.LinkEntry> links = new Vector<MapItem.LinkEntry>();
						JSONArray sub = null;
					
						// First reads links as objects with name and link. A JSONException, such
						// as from an element that is a plain string, moves to the fallback below,
						// and a missing "links" key fails there too.
						try
						{
							sub = new JSONArray();
							sub = obj.getJSONArray("links");
							for(int z = 0; z < sub.length(); z++)
							{
								JSONObject jObj = sub.getJSONObject(z);
								MapItem.LinkEntry e = mapInner.new LinkEntry();
								e.name = jObj.getString("name");
								e.link = jObj.getString("link");
								
								
								links.add(e);
							}
							
							mapInner.setLinks(links);
						}
						catch(JSONException e2)
						{
							// Links may also be given as a plain array of URLs
							try
							{
								sub = new JSONArray();
								sub = obj.getJSONArray("links");
								// In this form each element becomes a link with an empty name and
								// the element's text as the link.
								for(int z = 0; z < sub.length(); z++)
								{
									MapItem.LinkEntry e = mapInner.new LinkEntry();
									e.name = "";
									e.link = sub.getString(z);
									
									links.add(e);
								}
								
								mapInner.setLinks(links);
							}
							catch(JSONException e3)
							{
							
							}
						}
						catch(Exception e)
						{
						
						}
					}
					
					// Phones, emails and images are all-or-nothing. One bad entry means the list
					// setter is never called and the item keeps its default.
					try
					{
						Vector<MapItem.PhoneEntry> phones = new Vector<MapItem.PhoneEntry>();
						JSONArray sub = obj.getJSONArray("phone");
						for(int z = 0; z < sub.length(); z++)
						{
							JSONObject jObj = sub.getJSONObject(z);
							MapItem.PhoneEntry p = mapInner.new PhoneEntry();
							p.name = jObj.getString("name");
							p.number = jObj.getString("number");
							
							phones.add(p);
						}
						
						mapInner.setPhoneList(phones);
						
					}
					catch(Exception e)
					{
						
					}
					
					try
					{
						Vector<MapItem.EmailEntry> emails = new Vector<MapItem.EmailEntry>();
						JSONArray sub = obj.getJSONArray("email");
						for(int z = 0; z < sub.length(); z++)
						{
							JSONObject jObj = sub.getJSONObject(z);
							MapItem.EmailEntry e = mapInner.new EmailEntry();
							e.name = jObj.getString("name");
							e.email = jObj.getString("email");
							
							emails.add(e);
						}
			
						mapInner.setEmailList(emails);
					}
					catch(Exception e)
					{
						
					}
					
					try
					{
						Vector<String> urlList   = new Vector<String>();
						Vector<String> thumbList = new Vector<String>();

						// Each image entry must have both large and small, which keeps urlList and
						// thumbList the same length and aligned by index.
						JSONArray sub = obj.getJSONArray("images");
						for(int z = 0; z < sub.length(); z++)
						{
							JSONObject jObj = sub.getJSONObject(z);
							
							urlList.add(jObj.getString("large"));							
							thumbList.add(jObj.getString("small"));		
						}
			
						mapInner.setImages(urlList);
						mapInner.setThumbs(thumbList);
					}
					catch(Exception e)
					{
						
					}
					
					// Both coordinates must be non-zero, which also excludes any point whose
					// latitude or longitude is exactly 0.0.
					if(mapInner.getLon() != 0 && mapInner.getLat() != 0)
						mapList.addElement(mapInner);
				}
				
			}
		}
		catch (Exception e) 
		{
		}
		
		return mapList;
	}
	
	/**
	 * Unlike the other parsers, this one passes the caller's pre- and post-task delegates through
	 * to the task.
	 */
	public static void parse(Delegate preTask, Delegate postTask, ReturnDelegate<Vector<MapItem>> newReturn, String input)
	{
		new MapParser(preTask, postTask, newReturn, input).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
