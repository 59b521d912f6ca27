/*
 * Static helpers for REST parameters: a parameter is checked for being set, turned from UUID
 * strings into typed item handles (a project area handle needs a non-blank id), and JSON text or
 * values are read into arrays or strings.
 */
package com.ibm.team.calm.foundation.server.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

public class RestUtils {

	public static IProjectAreaHandle getProjectArea(
			String projectAreaItemId) {
		if (!RestUtils.isParameterSet(projectAreaItemId))
			throw new IllegalArgumentException("No project area set");
		return (IProjectAreaHandle) RestUtils.createItemHandle(
				IProjectArea.ITEM_TYPE, projectAreaItemId);
	}

	public static boolean isParameterSet(String parameter) {
		// A whitespace-only string such as "  " counts as not set, as does null.
		return parameter != null && parameter.trim().length() > 0;
	}

	public static IItemHandle createItemHandle(IItemType itemType,
			String itemId) {
		return RestUtils.createItemHandle(itemType, itemId, null);
	}

	public static IItemHandle createItemHandle(IItemType itemType,
			String itemIdValue, String stateIdValue) {
		UUID itemId = UUID.valueOf(itemIdValue);
		// A null state id yields a handle with no state; a non-null one must parse as a UUID.
		UUID stateId = stateIdValue != null ? UUID.valueOf(stateIdValue) : null;
		return itemType.createItemHandle(itemId, stateId);
	}

	public static JSONArray getArray(String jsonValue) {
		try {
			return JSONArray.parse(new StringReader(jsonValue));
		} catch (IOException e) {
			return null;
		}
	}

	public static String getString(JSONObject object, String key) {
		final Object value = object.get(key);
		if (value == null)
			return null;
		return value.toString();
	}
}
