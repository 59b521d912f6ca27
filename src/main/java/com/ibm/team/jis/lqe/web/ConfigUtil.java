package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig.AuthType;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig.JsaAuthType;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Reads and writes the settings of the query engine's configuration objects in their JSON form.
 * <p>
 * A getter answers the value stored under the key, or the default when the key is missing or
 * null; a value of the wrong kind is a {@link JSONException}. {@link #put} writes a value, and
 * leaves out a null value, and a value equal to its default unless the defaults are asked for:
 * the storage form of a configuration leaves its defaults out, and reading it back supplies them.
 * </p>
 */
public class ConfigUtil {

	private ConfigUtil() {
		// static methods only
	}

	private static Object getValue(JSONObject json, String key) throws JSONException {
		return json.containsKey(key) ? json.get(key) : null;
	}

	private static JSONException wrongKind(String key, Object value) {
		return new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.error"), //$NON-NLS-1$
				key + '=' + value));
	}

	/**
	 * The value of a text property: null stays null, anything else is its string form.
	 */
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * The value of an integer property: null stays null, a number is cut to an int, and text is
	 * parsed (a NumberFormatException when it is no integer).
	 */
	public static Integer toInt(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		return Integer.valueOf(value.toString().trim());
	}

	/**
	 * The value of a long property, read as {@link #toInt(Object)} reads an integer.
	 */
	public static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		return Long.valueOf(value.toString().trim());
	}

	/**
	 * The value of a float property, read as {@link #toInt(Object)} reads an integer.
	 */
	public static Float toFloat(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Float.valueOf(((Number) value).floatValue());
		}
		return Float.valueOf(value.toString().trim());
	}

	/**
	 * The value of a boolean property: null stays null, and text must be "true" or "false" in any
	 * case, as {@link #getBoolean(JSONObject, String, Boolean)} reads it.
	 */
	public static Boolean toBoolean(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String text = value.toString().trim();
		if ("true".equalsIgnoreCase(text)) { //$NON-NLS-1$
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(text)) { //$NON-NLS-1$
			return Boolean.FALSE;
		}
		throw new IllegalArgumentException(MessageFormat.format(Messages.getServerString("JSONKey.validation.error"), value)); //$NON-NLS-1$
	}

	public static String getString(JSONObject json, String key, String defaultValue) throws JSONException {
		Object value = getValue(json, key);
		return value == null ? defaultValue : value.toString();
	}

	public static Integer getInteger(JSONObject json, String key, Integer defaultValue) throws JSONException {
		Object value = getValue(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		try {
			return Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw wrongKind(key, value);
		}
	}

	public static Long getLong(JSONObject json, String key, Long defaultValue) throws JSONException {
		Object value = getValue(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		try {
			return Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw wrongKind(key, value);
		}
	}

	public static Float getFloat(JSONObject json, String key, Float defaultValue) throws JSONException {
		Object value = getValue(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			return Float.valueOf(((Number) value).floatValue());
		}
		try {
			return Float.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw wrongKind(key, value);
		}
	}

	public static Boolean getBoolean(JSONObject json, String key, Boolean defaultValue) throws JSONException {
		Object value = getValue(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String text = value.toString().trim();
		if ("true".equalsIgnoreCase(text)) { //$NON-NLS-1$
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(text)) { //$NON-NLS-1$
			return Boolean.FALSE;
		}
		throw wrongKind(key, value);
	}

	/**
	 * @return the numbers of the array stored under the key, or the default when the key is
	 *         missing or null
	 */
	public static int[] getIntArray(JSONObject json, String key, int[] defaultValue) throws JSONException {
		Object value = getValue(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (!(value instanceof List)) {
			throw wrongKind(key, value);
		}
		List<?> list = (List<?>) value;
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			Object item = list.get(i);
			if (item instanceof Number) {
				result[i] = ((Number) item).intValue();
			} else {
				try {
					result[i] = Integer.parseInt(String.valueOf(item).trim());
				} catch (NumberFormatException e) {
					throw wrongKind(key, value);
				}
			}
		}
		return result;
	}

	/**
	 * @return the entries of the object stored under the key, each value as a string, or the
	 *         default when the key is missing or null
	 */
	public static Map<String, String> getStringMap(JSONObject json, String key, Map<String, String> defaultValue) throws JSONException {
		Object value = getValue(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (!(value instanceof Map)) {
			throw wrongKind(key, value);
		}
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
			result.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
		}
		return result;
	}

	/** @return the authentication type stored by its name, or the default */
	public static AuthType getAuthType(JSONObject json, String key, AuthType defaultValue) throws JSONException {
		String name = getString(json, key, null);
		if (name == null) {
			return defaultValue;
		}
		try {
			return AuthType.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw wrongKind(key, name);
		}
	}

	/** @return the authentication type of the authorization server stored by its name, or the default */
	public static JsaAuthType getJsaAuthType(JSONObject json, String key, JsaAuthType defaultValue) throws JSONException {
		String name = getString(json, key, null);
		if (name == null) {
			return defaultValue;
		}
		try {
			return JsaAuthType.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw wrongKind(key, name);
		}
	}

	/**
	 * Writes the value under the key, unless it is null or equal to the default.
	 */
	public static <T> void put(JSONObject json, String key, T value, T defaultValue) throws JSONException {
		put(json, key, value, defaultValue, false);
	}

	/**
	 * Writes the value under the key, unless it is null, or equal to the default when the defaults
	 * are not included. An array of numbers is written as a JSON array.
	 */
	public static <T> void put(JSONObject json, String key, T value, T defaultValue, boolean includeDefaults) throws JSONException {
		if (value == null) {
			return;
		}
		if (value instanceof int[]) {
			int[] numbers = (int[]) value;
			if (!includeDefaults && defaultValue instanceof int[] && Arrays.equals(numbers, (int[]) defaultValue)) {
				return;
			}
			List<Integer> list = new ArrayList<Integer>(numbers.length);
			for (int n : numbers) {
				list.add(Integer.valueOf(n));
			}
			json.put(key, new JSONArray(list));
			return;
		}
		if (!includeDefaults && value.equals(defaultValue)) {
			return;
		}
		json.put(key, value);
	}

	/**
	 * @param reader the reader of the configuration store
	 * @return the inbound authentication settings stored under {@link InboundAuthConfig#KEY}, or
	 *         the defaults when none are stored
	 */
	public static InboundAuthConfig getInboundAuthConfig(IKVStoreReader<ConfigStoreId> reader) throws JSONException {
		KeyValuePair kvp = reader.get(InboundAuthConfig.KEY);
		return kvp == null ? new InboundAuthConfig() : new InboundAuthConfig(kvp.value);
	}

	/**
	 * @param reader the reader of the configuration store
	 * @return the indexer settings stored under {@link IndexerConfig#KEY}, or the defaults when
	 *         none are stored
	 */
	public static IndexerConfig getIndexerConfig(IKVStoreReader<ConfigStoreId> reader) throws JSONException {
		KeyValuePair kvp = reader.get(IndexerConfig.KEY);
		return kvp == null ? new IndexerConfig() : new IndexerConfig(kvp.value);
	}

	/**
	 * Checks the keys of a configuration: every key must be one of the allowed keys, and when all
	 * are required, every allowed key must be there.
	 *
	 * @throws JSONException naming the first key that breaks the rule
	 */
	public static void validateJSONKeys(JSONObject json, List<String> allowedKeys, boolean requireAllKeys) throws JSONException {
		for (Object key : json.keySet()) {
			if (!allowedKeys.contains(key)) {
				throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.error"), key)); //$NON-NLS-1$
			}
		}
		if (requireAllKeys) {
			for (String key : allowedKeys) {
				if (!json.containsKey(key)) {
					throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), key)); //$NON-NLS-1$
				}
			}
		}
	}
}
