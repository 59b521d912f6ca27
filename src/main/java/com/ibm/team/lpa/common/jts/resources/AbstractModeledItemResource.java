/*
 * Provides a base for resources that expose their state as a JSONObject, plus static helpers for
 * reading server replies. A response body is parsed as UTF-8 JSON and unwrapped along
 * "soapenv:Body", then "response", then "returnValue". The helpers then return that object's
 * "value" or its "values" array.
 */
package com.ibm.team.lpa.common.jts.resources;

import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class AbstractModeledItemResource {

	private static final boolean DEBUG = false;


	public abstract JSONObject getJSONObject();


	public JSONEntity getJSONEntity(String contentType) throws HttpException, IOException {
		// The entity is rebuilt from getJSONObject on every call, so it reflects the subclass's
		// current state.
		return JSONEntity.createJSONEntity(getJSONObject(), contentType);
	}

	public JSONEntity getJSONEntity(IJSONSerializable json, String contentType) throws HttpException, IOException {
		return JSONEntity.createJSONEntity(json);
	}

	public static Object getValue(HttpResponse response) throws IOException {
		JSONObject obj = filterOutCruft(getObjectFromResponse(response));
		return obj.get("value"); //$NON-NLS-1$
	}

	public static JSONArray getValues(HttpResponse response) throws IOException {
		JSONObject obj = filterOutCruft(getObjectFromResponse(response));
		JSONArray array = (JSONArray) obj.get("values"); //$NON-NLS-1$
		return array;
	}

	private static JSONObject filterOutCruft(JSONObject emfJson) {
		JSONObject obj = (JSONObject) emfJson.get("soapenv:Body"); //$NON-NLS-1$
		obj = (JSONObject) obj.get("response"); //$NON-NLS-1$
		// Each step is a cast followed by a map lookup. A missing key at any level yields null for
		// the next step.
		return (JSONObject) obj.get("returnValue"); //$NON-NLS-1$
	}

	public static JSONObject getObjectFromResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			// A response without an entity gives null rather than an exception.
			return null;
		}
		String theString = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$

		JSONObject obj = (JSONObject) JSONObject.parseAny(new StringReader(theString));
		// Parsing that yields null is reported as an IOException. A top-level value that is not an
		// object fails the cast instead.
		if (obj == null) {
			throw new IOException("Unable to parse response JSON"); //$NON-NLS-1$
		}

		return obj;
	}

	public static String getRequiredAttr(JSONObject obj, String name) throws IOException {
		String attr = (String) obj.get(name);

		// Absence and an explicit null both raise an IOException naming the attribute. A
		// non-String value fails the cast.
		if (attr == null) {
			throw new IOException("Required attribute missing: " + name); //$NON-NLS-1$
		}

		return attr;
	}
}
