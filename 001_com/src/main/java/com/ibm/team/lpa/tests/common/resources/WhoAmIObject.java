/*
 * Wraps the JSON body of a whoami HTTP response as a JSONObject and reads the user's name, URL,
 * first mailbox and first user ID from it.
 */
package com.ibm.team.lpa.tests.common.resources;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;

import unnamed.HttpException;
import unnamed.HttpResponse;
import unnamed.JSONEntity;

public class WhoAmIObject {
	
	private JSONObject _json;
	
	public WhoAmIObject(HttpResponse httpResponse) throws HttpException, IOException {
		JSONEntity jsonEntity = new JSONEntity(httpResponse);
		_json = (JSONObject)jsonEntity.getValue();
	}
	
	/**
	 * Only the first entry of the mboxs array is returned; an empty array makes next() throw
	 * NoSuchElementException.
	 */
	public String getMBox() {
		return (String)((JSONArray)_json.get("mboxs")).iterator().next();	
	}
	
	public String getName() {
		return (String)_json.get("name");
	}
	
	public String getUserUri() {
		return (String)_json.get("url");
	}
	
	public String getUserId() {
		return (String)((JSONArray)_json.get("userIds")).iterator().next();
	}
}
