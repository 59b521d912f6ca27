package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.repository.common.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A combination of properties for a field
 */
public class FieldProperties {

	/**
	 * Yields its one value once and then reports no more elements. A null value gives an empty
	 * enumeration, which getValues uses for a missing field.
	 */
	private static class SingleValueEnumeration<T> implements Enumeration<T> {
		private T t;

		public SingleValueEnumeration(T t) {
			this.t = t;
		}

		public boolean hasMoreElements() {
			if (t != null) {
				return true;
			}
			return false;
		}

		public T nextElement() {
			if (!hasMoreElements()) {
				throw new NoSuchElementException();
			}
			T result = t;
			t = null;
			return result;
		}
	}

	/** The individual field instances */
	protected Map<String, Object> store = new HashMap<String, Object>(3);

	/** Canonical names */
	private Map<String, String> canonicalNames = new HashMap<String, String>(3);


	/**
	 * A field holds either one String or, from its second value on, a LinkedList of Strings.
	 * Either form becomes an array here, and null stays null. For example, one value "x" gives
	 * {"x"}.
	 */
	public static String[] asStrings(Object o) {
		if (o == null) {
			return null;
		}
    	if (o instanceof LinkedList) {
    		@SuppressWarnings("unchecked")
			LinkedList<String> list = (LinkedList<String>)o;
    		return list.toArray(new String[list.size()]);
    	}
		return new String[] {(String)o};
	}

	/**
	 * Add a field value.  If a value already exists for this
	 * field, then this new value is appended to the end of the
	 * list of values for this field.
	 * @param name	the field name
	 * @param value	the associated value
	 */
	public void add(String name, String value) {
		// The lookup goes through the canonical name, so a value stored under another letter case
		// of the name is found.
		Object existing = storeGet(name);
		if (existing == null) {
			// We haven't seen this field yet
			store.put(name, value);
		} else if (existing instanceof LinkedList) {
			// This field has multiple values
			@SuppressWarnings("unchecked")
			LinkedList<String> values  = (LinkedList<String>)existing;
			values.add(value);
		} else {
			// Add this value to the array of existing values
			LinkedList<String> values  = new LinkedList<String>();
			// The second value turns the field into a list and keeps the first value first. For
			// example, add("a","1") then add("a","2") gives ["1","2"].
			values.add((String)existing);
			values.add(value);
			store.put(name, values);
		}
	}

	/**
	 * Add a field value as a formatted date.  If a value already exists for this
	 * field, then this new value is appended to the end of the
	 * list of values for this field.
	 * @param name	the field name
	 * @param date	the associated value
	 */
	public void addDate(String name, long date) {
		add(name, com.ibm.team.repository.common.utils.DateUtils.formatTimeRFC822(new Date(date)));
	}

	/**
	 * Add a field value as a int.  If a value already exists for this
	 * field, then this new value is appended to the end of the
	 * list of values for this field.
	 * @param name	the field name
	 * @param n	the associated value
	 */
	public void addInt(String name, int n) {
		add(name, String.valueOf(n));
	}

	/** Canonicalize a field name */
	public String canonicalize(String name) {

		// Maps a name to the first spelling seen among names that differ only in ASCII letter
		// case. For example, "Content-Type" then "content-type" both give "Content-Type". Only A
		// to Z are folded.
		String canonicalName = canonicalNames.get(name);
		if (canonicalName == null) {
			// The name is copied only once an uppercase letter turns up, so an all-lowercase name
			// allocates nothing.
			char[] lowerchars = null;  // Uninstantiated until required
			int max = name.length();
			for (int i = 0; i < max; i++) {
				char c = lowerchars != null ? lowerchars[i] : name.charAt(i);
				if ('A' <= c && c <= 'Z') {
					// 0x20 is the gap between ASCII upper and lower case, so 'A' (65) becomes 'a'
					// (97).
					c += 0x20;
					if (lowerchars == null) {
						lowerchars = name.toCharArray();
					}
					lowerchars[i] = c;
				}
			}
			if (lowerchars != null) {
				String lowerName = new String(lowerchars);
				canonicalName = canonicalNames.get(lowerName);
				if (canonicalName == null) {
					canonicalName = name;
					// The lowercase form is registered so that later spellings of the same name
					// resolve to this first one.
					canonicalNames.put(lowerName, canonicalName);
				}
				// The exact spelling is also cached, so the next call returns without rescanning.
				canonicalNames.put(name, canonicalName);
			} else {
				canonicalName = name;
				canonicalNames.put(canonicalName, canonicalName);
			}
		}
		return canonicalName;
	}

	/** Clear all the properties */
	public void clear() {
		store.clear();
		// Canonical names are cleared along with the values, so the next spelling seen becomes
		// canonical again.
		canonicalNames.clear();
	}

	/**
	 * This checks the exact key only, without canonicalizing the name as the getters do.
	 */
	public boolean contains(String name) {
		return store.containsKey(name);
	}


	/**
	 * Get the first value of a field
	 * @param name	the field name
	 * @return the first field value, null if there isn't one
	 */
	public String getFirst(String name) {
		Object existing = storeGet(name);
		if (existing == null) {
			return null;
		} else if (existing instanceof LinkedList) {
			@SuppressWarnings("unchecked")
			LinkedList<String> values  = (LinkedList<String>)existing;
			return values.getFirst();
		}
		return (String)existing;
	}

	/**
	 * Get the first value of a field and return it formatted as a Date
	 * @param name	the field name
	 * @return the first field value, return -1 if there isn't one
	 */
	public long getFirstDate(String name) {
		String value = getFirst(name);
		if (value != null) {
			try {
				return com.ibm.team.repository.common.utils.DateUtils.parseTimeRFC822(value).getTime();
			} catch (ParseException e) {
				// A malformed date surfaces as an unchecked exception, with the parse error as its
				// cause.
				throw new IllegalArgumentException(e);
			}
		}
		return -1;
	}

	/**
	 * Get the first value of a field and return it as an int
	 * @param name	the field name
	 * @return the first field value, return -1 if there isn't one
	 */
	public int getFirstInt(String name) {
		String value = getFirst(name);
		// An empty value counts as absent and gives -1. Non-numeric text throws
		// NumberFormatException.
		if (value != null && value.length() > 0) {
			return Integer.parseInt(value);
		}
		return -1;
	}

	/**
	 * Return a map of all the field values
	 */
	public Map<String, String[]> getMap() {
		// The map and arrays are built fresh, so changing them leaves the store untouched.
		Map<String, String[]> map = new HashMap<String, String[]>(store.size());
		for (Map.Entry<String, Object> entry: store.entrySet()) {
			map.put(entry.getKey(), asStrings(entry.getValue()));
		}
		return map;
	}

	/**
	 * Get the list of field names
	 * @return	an enumeration of the field names
	 */
	public Enumeration<String> getNames() {
		return new IteratorEnumeration<String>(store.keySet().iterator());
	}

	/**
	 * Get the values of a given field name
	 * @param name		the name of the field
	 * @return	an enumeration of the values of this field, an empty enumeration if the field doesn't exist
	 */
	public Enumeration<String> getValues(String name) {
		Object existing = storeGet(name);
		if (existing == null) {
			return new SingleValueEnumeration<String>(null);
		} else if (existing instanceof LinkedList) {
			@SuppressWarnings("unchecked")
			LinkedList<String> values  = (LinkedList<String>)existing;
			return new IteratorEnumeration<String>(values.iterator());
		}
		return new SingleValueEnumeration<String>((String)existing);
	}

	/**
	 * Get the values of a given field name
	 * @param name		the name of the field
	 * @return	the array of values for this field, null if the field doesn't exist
	 */
	public String[] getValuesArray(String name) {
		Object existing = storeGet(name);
		return asStrings(existing);
	}


	/**
	 * Set a field value.  If there are multiple values for this field, then this
	 * removes them from the field and sets a single new field.
	 * @param name	the field name
	 * @param value	the associated value
	 */
	public void set(String name, String value) {
		// Ensure that we are working with a canonical name
		name = canonicalize(name);
		// Any earlier String or list is replaced by one String under the canonical name.
		store.put(name, value);
	}

	/**
	 * Set a field value as a formatted date.If there are multiple values for this field, then this
	 * removes them from the field and sets a single new field.
	 * @param name	the field name
	 * @param date	the associated value
	 */
	public void setDate(String name, long date) {
		set(name, com.ibm.team.repository.common.utils.DateUtils.formatTimeRFC822(new Date(date)));
	}

	/**
	 * Set a field value as an int 
	 * @param name	the field name
	 * @param n	the associated value
	 */
	public void setInt(String name, int n) {
		set(name, String.valueOf(n));
	}

	/** 
	 * Get the property with canonicalize( String name ) 
	 * First check with the string as is, if nothing found check with its canonicalized value.
	 */	
	protected Object storeGet(String name) {

		// Reading also registers an unseen name, so lookups fill canonicalNames too.
		String canonicalName = canonicalize(name);

		Object obj = store.get(name);
		// Reference comparison skips the second lookup when canonicalize returned the argument
		// itself. An equal but distinct string only costs a repeated lookup.
		if ((obj == null) && canonicalName != name) {
			obj = store.get(canonicalName);
		}

		return obj;
	}


	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(30);
		for (Map.Entry<String, Object> entry: store.entrySet()) {
			buffer.append(entry.getKey()).append(": ");
			Object value  = entry.getValue();
			// Any non-String value is a list. Its values are joined by commas, for example "a:
			// 1,2".
			if (!(value instanceof String)) {
				@SuppressWarnings("unchecked")
				LinkedList<String> l = (LinkedList<String>)value;
				int count = 0;
				for (String v: l) {
					if (count++ > 0) {
						buffer.append(',');
					}
					buffer.append(v);
				}
			} else {
				buffer.append((String)value);
			}
			buffer.append('\n');
		}
		return buffer.toString();
	}

}
