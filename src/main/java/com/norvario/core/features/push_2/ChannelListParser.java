package com.norvario.core.features.push_2;

import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.transactions.ThrowableDelegate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Builds a list of push channels from a JSON feed that holds "messages" and "mass" maps of
 * channels plus one "content"/"contentUpdates" channel.
 */
public class ChannelListParser {

	private String feed = null;

	public ChannelListParser(String feed)
	{
		this.feed = feed;
	}


	/**
	 * The stream is filled in by the delegate passed to NetworkCoordinator.retry, and this method
	 * returns whatever is in the holder afterwards, which is null if the delegate threw before
	 * setting it.
	 */
	private InputStream getInputStream(final String sourceUrl)
	{

		// A one-element array lets the anonymous delegate set a value that this method can read,
		// since captured locals must be effectively final.
		final InputStream[] inputStream = new InputStream[1];
		NetworkCoordinator.retry(new ThrowableDelegate()
		{
			@Override
			public void execute() throws Exception
			{

    			URL url = new URL(sourceUrl);

    		    URLConnection urlConnection = url.openConnection();

    		    // Only one redirect hop is followed: if the first response carries a Location
    		    // header, the connection is reopened once against that URL.
    		    String redUrl = urlConnection.getHeaderField("Location");
    		    if( redUrl != null ){
    		        url = new URL(redUrl);
    		        urlConnection = url.openConnection();
    		    }

    		    // A null content object is treated as a failure, so the input stream is never
    		    // opened in that case.
    		    Object o = urlConnection.getContent();

    		    if( o == null )
    		    {
    		    	throw new Exception();
    		    }

    		    inputStream[0] = urlConnection.getInputStream();

    		    if( inputStream[0] == null )
    		    {
    		    	throw new Exception();
    		    }
			}
		});

	    return inputStream[0];

	}



	/**
	 * Reads the whole stream as UTF-8 text in chunks of up to 1024 chars and always closes it. It
	 * returns "" when the stream is null or reading fails.
	 */
	private String getStringFromStream(InputStream is)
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

	protected String getSourceString(String feedURL)
	{
		InputStream inputStream = getInputStream(feedURL);
		return getStringFromStream(inputStream);
	}

	public ArrayList<PushChannelItem> parse()
	{
		
		// This list is returned even when parsing fails, so callers get an empty list rather than
		// null.
		ArrayList<PushChannelItem> PushChannels = new ArrayList<PushChannelItem>();
		
		//Get the JSON Object from the server (web)
		JSONObject JSONCategories = null;
		try
		{ 
			String sourceString = getSourceString(feed);
			JSONCategories = new JSONObject(sourceString);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// If the feed cannot be fetched or is not a JSON object, no section is parsed.
			return PushChannels;
		}
		
		//Extract the message channels
		try
		{
			//Get the messages JSON object
			JSONObject JSONSection = JSONCategories.getJSONObject("messages");
			
			//Grab all the channel keys from the JSON Feed
			Iterator<?> JSONChannelKeys = JSONSection.keys();
			// Keys come in the JSON object's iteration order. An exception on any field stops the
			// rest of this section, but channels already added stay in the list.
			while(JSONChannelKeys.hasNext())
			{
				//Generate a channel
				PushChannelItem CurChannel = new PushChannelItem();

				//Get the channel key
				String CurKey = (String)JSONChannelKeys.next();
				
				//Use the key to get the channel's JSON data
				JSONObject JSONChannelData = JSONSection.getJSONObject(CurKey);
				
				CurChannel.setChannelName(JSONChannelData.getString("title"));
				CurChannel.setChannelKey(CurKey);
				CurChannel.setAutoRegister(JSONChannelData.getBoolean("register"));
				CurChannel.setProtection(GetProtection(JSONChannelData.getString("protection")));
				CurChannel.setOrder(JSONChannelData.getInt("order"));
				CurChannel.setIsHidden(JSONChannelData.getBoolean("hidden"));
				CurChannel.setSection("messages");
				
				//Add the channel object to the channels list
				PushChannels.add(CurChannel);
			}
		}
		catch (Exception ex)
		{

		}
		
		// Each section has its own try block, so a missing or malformed section does not stop the
		// ones after it.
		try
		{
			//Get the mass JSON object
			JSONObject JSONSection = JSONCategories.getJSONObject("mass");
			
			//Grab all the channel keys from the JSON Feed
			Iterator<?> JSONChannelKeys = JSONSection.keys();
			while(JSONChannelKeys.hasNext())
			{
				//Generate a channel
				PushChannelItem CurChannel = new PushChannelItem();

				//Get the channel key
				String CurKey = (String)JSONChannelKeys.next();
				
				//Use the key to get the channel's JSON data
				JSONObject JSONChannelData = JSONSection.getJSONObject(CurKey);
				
				CurChannel.setChannelName(JSONChannelData.getString("title"));
				CurChannel.setChannelKey(CurKey);
				CurChannel.setAutoRegister(JSONChannelData.getBoolean("register"));
				CurChannel.setProtection(GetProtection(JSONChannelData.getString("protection")));
				CurChannel.setOrder(JSONChannelData.getInt("order"));
				CurChannel.setIsHidden(JSONChannelData.getBoolean("hidden"));
				CurChannel.setSection("mass");
				
				//Add the channel object to the channels list
				PushChannels.add(CurChannel);
			}
		}
		catch (Exception ex)
		{

		}
		
		// contentUpdates is a single channel object, not a map of channels. Its key and section
		// are both the fixed name "contentUpdates".
		try
		{
			//Get the content updates JSON object
			JSONObject JSONSection = JSONCategories.getJSONObject("content").getJSONObject("contentUpdates");
			
				//Generate a channel
				PushChannelItem CurChannel = new PushChannelItem();

				//Get the channel key
				String CurKey = "contentUpdates";
				
				CurChannel.setChannelName(JSONSection.getString("title"));
				CurChannel.setChannelKey(CurKey);
				CurChannel.setAutoRegister(JSONSection.getBoolean("register"));
				CurChannel.setIsHidden(JSONSection.getBoolean("hidden"));
				CurChannel.setSection("contentUpdates");
				CurChannel.setProtection(GetProtection(JSONSection.getString("protection")));
				CurChannel.setOrder(JSONSection.getInt("order"));
				
				//Add the channel object to the channels list
				PushChannels.add(CurChannel);

		}
		catch (Exception ex)
		{

		}
		
		
		return PushChannels;
	}

	/**
	 * Maps the protection name, ignoring case: "password" becomes 2, "pin" becomes 1, and anything
	 * else becomes 0. A null argument throws.
	 */
	public int GetProtection(String Protection){

		if(Protection.equalsIgnoreCase("password")){
			return PushChannelItem.PASS_PROTECTION;
		}else if(Protection.equalsIgnoreCase("pin")){
			return PushChannelItem.PIN_PROTECTION;
		}else{
			return PushChannelItem.NO_PROTECTION;
		}
	}
	
}
