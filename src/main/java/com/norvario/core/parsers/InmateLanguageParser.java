/*
 * Reads the "terms" array of a JSON object into a Vector of (name, term_refid) pairs, run as a
 * task that the static parse starts.
 */
package com.norvario.core.parsers;

import android.util.Pair;

import com.norvario.core.base.BaseParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InmateLanguageParser extends BaseParser<Pair<String, String>> 
{
	protected InmateLanguageParser(Delegate preTask, Delegate postTask, ReturnDelegate<Vector<Pair<String, String>>> inpReturn, String taskInput) {
		super(preTask, postTask, inpReturn, taskInput);
	}

	/**
	 * Returns an empty vector when "terms" is absent. Returns null when the text is not valid JSON
	 * or any entry lacks name or term_refid, discarding pairs already read.
	 */
	@Override
	public Vector<Pair<String, String>> parse(String input) 
	{
		String srcString = getSourceString(input);
		Vector<Pair<String, String>> languageList = new Vector<Pair<String, String>>();
		
		JSONObject jsonObj;
		try 
		{
			jsonObj = new JSONObject(srcString);
			if(jsonObj.has("terms"))
			{
				JSONArray jsonMainArr = jsonObj.getJSONArray("terms");
				
				for(int i = 0; i < jsonMainArr.length(); i++)
				{
					JSONObject item = jsonMainArr.getJSONObject(i);
					languageList.add(new Pair<String, String>(item.getString("name"), item.getString("term_refid")));
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		return languageList;
	}
	
	/**
	 * Starts the parser on the inherited thread pool executor with an empty argument array and no
	 * pre- or post-task delegates.
	 */
	public static void parse(ReturnDelegate<Vector<Pair<String, String>>> newReturn, String input)
	{
		InmateLanguageParser mParser = new InmateLanguageParser(null, null, newReturn, input);
		mParser.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);	
	}
}
