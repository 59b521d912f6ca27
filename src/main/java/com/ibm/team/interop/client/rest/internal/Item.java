package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.json.JSONArray;
import com.ibm.team.interop.client.rest.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * Represents an RTC server item
 */
public class Item extends JSONObject {
	/**
	 * Constructs an empty <code>Item</code>
	 */
	public Item() {
		// The working copy flag is stored as the string "true", not as a Boolean.
		setWorkingCopy(true);
	}

	/**
	 * Constructs an instance from a {@link JSONObject}
	 * 
	 * @param other
	 */
	public Item(JSONObject other) {
		super(other);

		// The ETag lives in a field as well as in the map, so it is carried over separately. A
		// plain JSONObject source leaves the field null, and getETag then falls back to the "etag"
		// property.
		if (other instanceof Item) {
			Item otherItem = (Item) other;
			setETag(otherItem.getETag());
		}
	}

	/**
	 * Returns <code>true</code> if the item is new to the server. Note that this
	 * attribute is different from the repository specific <code>stateId</code>
	 * 
	 * @return <code>true</code> if this is a new item that does not yet exist in
	 *         an RTC server. Otherwise return <code>false</code>
	 */
	public boolean isNewItem() {
		// An item counts as new only while it has no itemId. setItemId refuses null, so once an id
		// is set the item is no longer new.
		return getItemId() == null;
	}

	/**
	 * Gets the opaque entity tag (ETag) associated with this entity. A save can
	 * be disallowed if the server state changes compared to an item's previous
	 * ETag.
	 * 
	 * @return the ETag
	 */
	public String getETag() {
		// The "etag" property is read only while the field is null. After that, the cached value
		// is used and later changes to the property are not seen.
		if (fETag == null)
			fETag = (String) get(ETAG_PROPERTY);

		if (fETag == null)
			return fETag;

		// An empty tag throws StringIndexOutOfBoundsException at charAt(0).
		if (fETag.charAt(0) == '"')
			return fETag;

		// An unquoted tag is returned in double quotes, so abc becomes "abc". The cached value
		// stays unquoted, and each call builds a new string.
		return new StringBuilder("\"").append(fETag).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the opaque entity tag (ETag) associated with this entity. A save can
	 * be disallowed if the server state changes compared to an item's previous
	 * ETag.
	 * 
	 * @param eTag
	 *            the ETag, can be <code>null</code>
	 */
	public void setETag(String eTag) {
		fETag = eTag;
	}

	/**
	 * Sets the working copy flag of the item
	 * 
	 * @param workingCopy
	 */
	void setWorkingCopy(boolean workingCopy) {
		put(WORKINGCOPY_PROPERTY, Boolean.toString(workingCopy));
	}

	/**
	 * Returns the item identifier
	 * 
	 * @return the itemId
	 */
	public String getItemId() {
		return (String) get(ITEMID_PROPERTY);
	}

	/**
	 * Sets the item identifier. Used to set the newly created UUID of an item
	 * that was created by the client.
	 * 
	 * @param itemId
	 *            the itemId to set; must not be <code>null</code> or empty
	 */
	protected void setItemId(String itemId) {
		if (itemId == null || itemId.length() == 0) {
			throw new IllegalArgumentException("The itemId argument must not be null or empty"); //$NON-NLS-1$
		}
		put(ITEMID_PROPERTY, itemId);
	}

	/**
	 * @return the stateId
	 */
	protected String getStateId() {
		return (String) get(STATEID_PROPERTY);
	}

	/**
	 * @param stateId
	 *            the stateId to set; must not be <code>null</code> or empty
	 */
	protected void setStateId(String stateId) {
		if (stateId == null || stateId.length() == 0) {
			throw new IllegalArgumentException("The stateId argument must not be null or empty"); //$NON-NLS-1$
		}
		put(STATEID_PROPERTY, stateId);
	}

	/**
	 * @return the uri
	 */
	protected String getUri() {
		return (String) get(URI_PROPERTY);
	}

	/**
	 * Returns the item type name, or <code>null</code> if none was set.
	 */
	protected String getItemTypeName() {
		return (String) get(ITEM_TYPE_NAME);
	}

	/**
	 * Sets the item type name. Must be called.
	 * 
	 * @param typeName
	 *            the item type name to set; must not be <code>null</code> or
	 *            empty
	 */
	protected void setItemTypeName(String typeName) {
		if (typeName == null || typeName.length() == 0) {
			throw new IllegalArgumentException("The typeName argument must not be null or empty"); //$NON-NLS-1$
		}
		put(ITEM_TYPE_NAME, typeName);
	}

	/**
	 * Returns the qualified class name, or <code>null</code> if none was set.
	 */
	protected String getQualifiedClassName() {
		return (String) get(QUALIFIED_CLASS_NAME);
	}

	/**
	 * Sets the qualified class name. Must be called.
	 * 
	 * @param className
	 *            the qualified class name to set; must not be <code>null</code>
	 *            or empty
	 */
	protected void setQualifiedClassName(String className) {
		if (className == null || className.length() == 0) {
			throw new IllegalArgumentException("The className argument must not be null or empty"); //$NON-NLS-1$
		}
		put(QUALIFIED_CLASS_NAME, className);
	}

	/**
	 * Gathers all eight typed extension arrays into one map keyed by entry key. A missing array is
	 * skipped. If a key appears in several arrays, the later array wins, in the order string,
	 * medium, large, int, long, boolean, big decimal, timestamp. Each entry constructor turns wire
	 * values back into Java types.
	 */
	protected Map<String, Object> getStateExtensions() {
		Map<String, Object> state = new HashMap<String, Object>();
		JSONArray entries = (JSONArray) get(STRING_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				// Array elements must be JSONObjects, otherwise ClassCastException.
				StringExtensionEntry entry = new StringExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(MEDIUM_STRING_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				MediumStringExtensionEntry entry = new MediumStringExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(LARGE_STRING_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				LargeStringExtensionEntry entry = new LargeStringExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(INT_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				IntExtensionEntry entry = new IntExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(LONG_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				LongExtensionEntry entry = new LongExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(BOOLEAN_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				BooleanExtensionEntry entry = new BooleanExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(BIGDECIMAL_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				BigDecimalExtensionEntry entry = new BigDecimalExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		entries = (JSONArray) get(TIMESTAMP_EXTENSIONS_PROPERTY);
		if (entries != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				TimestampExtensionEntry entry = new TimestampExtensionEntry((JSONObject) i.next());
				state.put(entry.getKey(), entry.getValue());
			}
		}
		return state;
	}

	/**
	 * With replace=false the given values are merged over the current extensions. With
	 * replace=true the given map becomes the whole extension set and every other key is dropped.
	 * All eight arrays are rewritten on every call, so a key whose value changes type ends up in
	 * exactly one array.
	 */
	protected void setStateExtensions(Map<String, Object> state, boolean replace) {
		if (state == null) {
			throw new IllegalArgumentException("The state argument cannot be null"); //$NON-NLS-1$
		}
		Map<String, Object> newState;
		if (replace) {
			// The caller's map is used as is, not copied.
			newState = state;
		} else {
			newState = getStateExtensions();
			// getStateExtensions returns a fresh map, so this merge leaves the caller's map
			// unchanged.
			newState.putAll(state);
		}
		JSONArray stringEntries = new JSONArray();
		JSONArray mediumStringEntries = new JSONArray();
		JSONArray largeStringEntries = new JSONArray();
		JSONArray intEntries = new JSONArray();
		JSONArray longEntries = new JSONArray();
		JSONArray booleanEntries = new JSONArray();
		JSONArray bigDecimalEntries = new JSONArray();
		JSONArray timestampEntries = new JSONArray();
		for (Map.Entry<String, Object> entry : newState.entrySet()) {
			Object entryValue = entry.getValue();
			// Values are all checked before anything is written. A null value, or a string that is
			// too large, throws and leaves the item's extensions unchanged.
			if (entryValue == null) {
				throw new IllegalArgumentException(MessageFormat.format("Value of state extension \"{0}\" cannot be null", //$NON-NLS-1$
						entry.getKey()));
			} else if (entryValue instanceof Integer) {
				intEntries.add(new IntExtensionEntry(entry.getKey(), (Integer) entryValue));
			} else if (entryValue instanceof Long) {
				longEntries.add(new LongExtensionEntry(entry.getKey(), (Long) entryValue));
			} else if (entryValue instanceof Boolean) {
				booleanEntries.add(new BooleanExtensionEntry(entry.getKey(), (Boolean) entryValue));
			} else if (entryValue instanceof BigDecimal) {
				bigDecimalEntries.add(new BigDecimalExtensionEntry(entry.getKey(), (BigDecimal) entryValue));
			} else if (entryValue instanceof Timestamp) {
				timestampEntries.add(new TimestampExtensionEntry(entry.getKey(), (Timestamp) entryValue));
			} else {
				// Every type not matched above, including java.util.Date that is not a Timestamp
				// and numbers other than Integer, Long and BigDecimal, is stored as its toString()
				// text.
				String value = entryValue.toString();
				byte[] buffer;
				try {
					// The size limits count UTF-8 bytes, not characters. For example, 200
					// characters that each take 2 bytes make 400 bytes and go to the medium table.
					buffer = value.getBytes("UTF-8"); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e) {
					// UTF-8 must be supported
					throw new RuntimeException("Value cannot be encoded as UTF-8", e); //$NON-NLS-1$
				}
				// Tiers by byte length: up to 250 is small, 251 to 1024 is medium, 1025 to 32768
				// is large, and anything longer is rejected.
				if (buffer.length <= MAX_SMALL_STRING_BYTES) {
					stringEntries.add(new StringExtensionEntry(entry.getKey(), value));
				} else if (buffer.length <= MAX_MEDIUM_STRING_BYTES) {
					mediumStringEntries.add(new MediumStringExtensionEntry(entry.getKey(), value));
				} else if (buffer.length <= MAX_LARGE_STRING_BYTES) {
					largeStringEntries.add(new LargeStringExtensionEntry(entry.getKey(), value));
				} else {
					throw new RuntimeException(MessageFormat.format("String value for \"{0}\" is too large", entry.getKey())); //$NON-NLS-1$
				}
			}
		}
		// Every array is replaced, even when empty, so stale entries from earlier calls do not
		// survive.
		put(STRING_EXTENSIONS_PROPERTY, stringEntries);
		put(MEDIUM_STRING_EXTENSIONS_PROPERTY, mediumStringEntries);
		put(LARGE_STRING_EXTENSIONS_PROPERTY, largeStringEntries);
		put(INT_EXTENSIONS_PROPERTY, intEntries);
		put(LONG_EXTENSIONS_PROPERTY, longEntries);
		put(BOOLEAN_EXTENSIONS_PROPERTY, booleanEntries);
		put(BIGDECIMAL_EXTENSIONS_PROPERTY, bigDecimalEntries);
		put(TIMESTAMP_EXTENSIONS_PROPERTY, timestampEntries);
	}

	/**
	 * Each entry is a JSON object holding a class name, a key and a value. The value-taking
	 * constructor rejects null or empty class names and keys, and null values.
	 */
	private static abstract class StateExtensionEntry extends JSONObject {
		protected StateExtensionEntry(String className, String key, Object value) {
			if (className == null || className.length() == 0) {
				throw new IllegalArgumentException("The className argument must not be null or empty"); //$NON-NLS-1$
			}
			if (key == null || key.length() == 0) {
				throw new IllegalArgumentException("The key argument must not be null or empty"); //$NON-NLS-1$
			}
			if (value == null) {
				throw new IllegalArgumentException("The value argument must not be null"); //$NON-NLS-1$
			}
			put(QUALIFIED_CLASS_NAME, className);
			put(KEY_PROPERTY, key);
			put(VALUE_PROPERTY, value);
		}

		/**
		 * Copying from a JSONObject does none of the checks above; subclasses validate or convert
		 * the value afterwards.
		 */
		protected StateExtensionEntry(JSONObject other) {
			super(other);
		}

		String getKey() {
			return (String) get(KEY_PROPERTY);
		}

		Object getValue() {
			return get(VALUE_PROPERTY);
		}

		protected void setValue(Object value) {
			put(VALUE_PROPERTY, value);
		}

		private static final String KEY_PROPERTY = "key"; //$NON-NLS-1$
		private static final String VALUE_PROPERTY = "value"; //$NON-NLS-1$

		private static final long serialVersionUID = -3010545884373528151L;
	}

	private static class StringExtensionEntry extends StateExtensionEntry {
		StringExtensionEntry(String key, String value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		StringExtensionEntry(JSONObject other) {
			super(other);
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:StringExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = 1424757847353151045L;
	}

	private static class MediumStringExtensionEntry extends StateExtensionEntry {
		MediumStringExtensionEntry(String key, String value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		MediumStringExtensionEntry(JSONObject other) {
			super(other);
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:MediumStringExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = -507939841418520531L;
	}

	private static class LargeStringExtensionEntry extends StateExtensionEntry {
		LargeStringExtensionEntry(String key, String value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		LargeStringExtensionEntry(JSONObject other) {
			super(other);
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:LargeStringExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = 4942247987885295777L;
	}

	private static class IntExtensionEntry extends StateExtensionEntry {
		IntExtensionEntry(String key, Integer value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		IntExtensionEntry(JSONObject other) {
			super(other);
			// A Long outside the int range wraps when narrowed, for example 4294967297L becomes 1.
			if (getValue() instanceof Long) {
				// Integer values are automatically converted to Long on inbound
				// convert back
				setValue(new Integer(((Long) getValue()).intValue()));
			} else if (!(getValue() instanceof Integer)) {
				throw new IllegalArgumentException("JSONObject value must be Integer"); //$NON-NLS-1$
			}
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:IntExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = 7433389525103318476L;
	}

	private static class LongExtensionEntry extends StateExtensionEntry {
		LongExtensionEntry(String key, Long value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		LongExtensionEntry(JSONObject other) {
			super(other);
			if (!(getValue() instanceof Long)) {
				throw new IllegalArgumentException("JSONObject value must be Long"); //$NON-NLS-1$
			}
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:LongExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = -5304810236383153089L;
	}

	private static class BooleanExtensionEntry extends StateExtensionEntry {
		BooleanExtensionEntry(String key, Boolean value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		BooleanExtensionEntry(JSONObject other) {
			super(other);
			if (!(getValue() instanceof Boolean)) {
				throw new IllegalArgumentException("JSONObject value must be Boolean"); //$NON-NLS-1$
			}
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:BooleanExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = 2269296141523502891L;
	}

	private static class BigDecimalExtensionEntry extends StateExtensionEntry {
		BigDecimalExtensionEntry(String key, BigDecimal value) {
			super(QUALIFIED_CLASS_NAME, key, value);
		}

		BigDecimalExtensionEntry(JSONObject other) {
			super(other);
			// The value may arrive as text and is parsed here; non-numeric text throws
			// NumberFormatException. Values of any other type are kept without checking.
			if (getValue() instanceof String) {
				setValue(new BigDecimal((String) getValue()));
			}
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:BigDecimalExtensionEntry"; //$NON-NLS-1$

		private static final long serialVersionUID = -8213678572718227603L;
	}

	private static class TimestampExtensionEntry extends StateExtensionEntry {
		TimestampExtensionEntry(String key, Timestamp value) {
			// The timestamp is stored as text with millisecond precision in GMT, for example epoch
			// 0 becomes "1970-01-01T00:00:00.000Z". Nanoseconds beyond the millisecond are lost.
			super(QUALIFIED_CLASS_NAME, key, TIMESTAMP_DATE_FORMAT.format(value));
		}

		TimestampExtensionEntry(JSONObject other) {
			super(other);
			if (getValue() instanceof String) {
				String isoDate = (String) getValue();
				try {
					// Parsing gives a Timestamp with the same millisecond value that was
					// formatted.
					Date date = TIMESTAMP_DATE_FORMAT.parse(isoDate);
					setValue(new Timestamp(date.getTime()));
				} catch (ParseException e) {
					throw new RuntimeException(MessageFormat.format("Cannot parse timestamp string \"{0}\"", //$NON-NLS-1$
							(String) getValue()));
				}
			} else if (!(getValue() instanceof Timestamp)) {
				throw new IllegalArgumentException("JSONObject value must be Timestamp"); //$NON-NLS-1$
			}
		}

		static final String QUALIFIED_CLASS_NAME = "com.ibm.team.repository:TimestampExtensionEntry"; //$NON-NLS-1$

		private static final SimpleDateFormat TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'"); //$NON-NLS-1$
		static {
			// The 'Z' in the pattern is a literal, so no zone is read from the text. Fixing the
			// format to GMT makes that literal hold for both format and parse.
			TIMESTAMP_DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "GMT")); //$NON-NLS-1$
		}

		private static final long serialVersionUID = -5267145316511527465L;
	}

	/**
	 * The maximum number of UTF-8 encoded bytes that can be stored in the small
	 * string table.
	 */
	private static int MAX_SMALL_STRING_BYTES = 250;

	/**
	 * The maximum number of UTF-8 encoded bytes that can be stored in the
	 * medium string table.
	 */
	private static int MAX_MEDIUM_STRING_BYTES = 1024;

	/**
	 * The maximum number of UTF-8 encoded bytes that can be stored in the large
	 * string table.
	 */
	private static int MAX_LARGE_STRING_BYTES = 32768;

	/**
	 * The property holding the item type name
	 */
	public static final String ITEM_TYPE_NAME = "com.ibm.team.repository.typeName"; //$NON-NLS-1$

	/**
	 * The qualified class name
	 */
	public static final String QUALIFIED_CLASS_NAME = "_eQualifiedClassName"; //$NON-NLS-1$

	private static final String ITEMID_PROPERTY = "itemId"; //$NON-NLS-1$
	private static final String STATEID_PROPERTY = "stateId"; //$NON-NLS-1$
	private static final String URI_PROPERTY = "uri"; //$NON-NLS-1$
	private static final String ETAG_PROPERTY = "etag"; //$NON-NLS-1$
	private static final String STRING_EXTENSIONS_PROPERTY = "stringExtensions"; //$NON-NLS-1$
	private static final String MEDIUM_STRING_EXTENSIONS_PROPERTY = "mediumStringExtensions"; //$NON-NLS-1$
	private static final String LARGE_STRING_EXTENSIONS_PROPERTY = "largeStringExtensions"; //$NON-NLS-1$
	private static final String INT_EXTENSIONS_PROPERTY = "intExtensions"; //$NON-NLS-1$
	private static final String LONG_EXTENSIONS_PROPERTY = "longExtensions"; //$NON-NLS-1$
	private static final String BOOLEAN_EXTENSIONS_PROPERTY = "booleanExtensions"; //$NON-NLS-1$
	private static final String BIGDECIMAL_EXTENSIONS_PROPERTY = "bigdecimalExtensions"; //$NON-NLS-1$
	private static final String TIMESTAMP_EXTENSIONS_PROPERTY = "timestampExtensions"; //$NON-NLS-1$
	private static final String WORKINGCOPY_PROPERTY = "workingCopy"; //$NON-NLS-1$

	private static final long serialVersionUID = -10086753633794709L;

	/**
	 * The ETag for this item. May be <code>null</code> if the server did not
	 * respond with an ETag
	 */
	private String fETag;
}
