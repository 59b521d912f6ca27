/*
 * Reads values out of nested JSON objects by key path and parses JSON from UTF-8 streams.
 * getJSONValue walks one key per segment. Every segment except the last must land on a JSON
 * object, otherwise it throws IllegalArgumentException. A missing last key gives null, and an
 * empty path returns the object itself.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JSONUtil {

	public static Object getJSONValue(JSONObject object, String ... path){
		Object child = object;
		for(String segment : path){
			if(!(child instanceof JSONObject))
				throw new IllegalArgumentException("Invalid path");
			child = ((JSONObject)child).get(segment);
		}
		return child;
	}
	
	/**
	 * The stream is read but not closed here; the caller owns it.
	 */
	public static Object getJSONValue(InputStream input, String ... path) throws UnsupportedEncodingException, IOException{
		return getJSONValue(toJSONObject(input), path);
	}
	
	public static JSONObject toJSONObject(InputStream input) throws UnsupportedEncodingException, IOException{
		JSONObject ja = JSONObject.parse(new InputStreamReader(input, "UTF-8"));
		return ja;
	}
	
	public static JSONArray toJSONArray(InputStream input) throws UnsupportedEncodingException, IOException{
		JSONArray ja = JSONArray.parse(new InputStreamReader(input, "UTF-8"));
		return ja;
	}
}
