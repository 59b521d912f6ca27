/*
 * Provides typed reads of single properties from a JSON object, for use by item-specific readers
 * such as DashboardReader. Each read looks up the property, checks its type, and throws
 * IllegalArgumentException that begins with the subclass's error text and names the property, plus
 * the object when a name is given. An absent optional property yields null, except for arrays,
 * which yield an empty array.
 */
package com.ibm.team.dashboard.service.internal.json;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.Iterator;

public class JSONItemReader {

	/**
	 * One shared zero-length array is returned for every absent optional array; having no
	 * elements, it cannot be altered by callers.
	 */
	private static final JSONObject[] EMPTY_ARRAY = new JSONObject[] {};
	
	private final String errorMsg;
	
	public JSONItemReader(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	/**
	 * The property must be an object whose item id is required; it becomes a handle of the given
	 * type, created with no state.
	 */
	public final IItemHandle readReference(JSONObject obj, String property, IItemType type, String objName, boolean isRequired) {
		JSONObject o = readObject(obj, property, objName, isRequired);
		if (o != null) {
			String itemId = readString(o, IItem.ITEM_ID_PROPERTY, property, true);
			return type.createItemHandle(UUID.valueOf(itemId), null);
		}
		return null;
	}
	
	public final Boolean readBoolean(JSONObject obj, String property, String objName, boolean isRequired) throws IllegalArgumentException {
		return (Boolean) readProperty(obj, property, objName, Boolean.class, isRequired);
	}

	/**
	 * A JSON number is tried first as Long and narrowed with intValue, so 4294967297 would give 1;
	 * if the value is not a Long, the second read accepts an Integer, and failing that, its
	 * exception propagates.
	 */
	public final Integer readInteger(JSONObject obj, String property, String objName, boolean isRequired) throws IllegalArgumentException {
		try {
			Long longValue = (Long) readProperty(obj, property, objName, Long.class, isRequired);
			if (longValue == null) {
				return null;
			}
			return new Integer(longValue.intValue());
		} catch (IllegalArgumentException e) {
			return (Integer) readProperty(obj, property, objName, Integer.class, isRequired);
		}
	}
	
	/**
	 * Any non-object, non-array value is accepted and turned into text with toString, so true
	 * becomes "true".
	 */
	public final String readString(JSONObject obj, String property, String objName, boolean isRequired) throws IllegalArgumentException {
		Object o = obj.get(property);
		if (o != null) {
			if (o instanceof JSONObject || o instanceof JSONArray) {
				throw new IllegalArgumentException(errorMsg + ": Invalid argument '" + o + "' for property '" + property + "'" +
						(objName != null ? (" on object '" + objName + "'") : "") +
						". Must be of type '" + String.class.getSimpleName() + "' (type was '" + o.getClass().getSimpleName() + "')");
			}
			return o.toString();
		} else if (isRequired) {
			throw new IllegalArgumentException(errorMsg + ": Missing required property '" + property + "'" +
					(objName != null ? (" on object '" + objName + "'") : ""));
		}
		return null;
	}
	
	public final JSONObject[] readArray(JSONObject obj, String property, String objName, boolean isRequired) throws IllegalArgumentException {
		JSONArray array = (JSONArray) readProperty(obj, property, objName, JSONArray.class, isRequired);
		if (array != null) {
			// The result has one slot for each array element, filled in order.
			JSONObject[] result = new JSONObject[array.size()];
			int i = 0;
			for (Iterator iter = array.iterator(); iter.hasNext();) {
				Object o = iter.next();
				// Every element must be a non-null JSON object; one bad element rejects the whole
				// array.
				if (o == null || !(o instanceof JSONObject)) {
					throw new IllegalArgumentException(errorMsg + ": Invalid array property '" + property + "'" +
							(objName != null ? (" on object '" + objName + "'") : "") +
							". Must be an array of objects.");
				}
				result[i++] = (JSONObject) o;
			}
			return result;
		}
		return EMPTY_ARRAY;
	}
	
	public final JSONObject readObject(JSONObject obj, String property, String objName, boolean isRequired) throws IllegalArgumentException {
		return (JSONObject) readProperty(obj, property, objName, JSONObject.class, isRequired);
	}
	
	/**
	 * A null from get is treated as absent, so a required property fails with the missing-property
	 * message rather than a type error.
	 */
	public final Object readProperty(JSONObject obj, String property, String objName, Class type, boolean isRequired) throws IllegalArgumentException {
		Object o = obj.get(property);
		if (o != null) {
			if (!type.isInstance(o)) {
				throw new IllegalArgumentException(errorMsg + ": Invalid argument '" + o + "' for property '" + property + "'" +
						(objName != null ? (" on object '" + objName + "'") : "") +
						". Must be of type '" + type.getSimpleName() + "' (type was '" + o.getClass().getSimpleName() + "')");
			}
			return o;
		} else if (isRequired) {
			throw new IllegalArgumentException(errorMsg + ": Missing required property '" + property + "'" +
					(objName != null ? (" on object '" + objName + "'") : ""));
		}
		return null;
	}
}
