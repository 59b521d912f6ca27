package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.repository.common.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;

/**
 * A map of field names/values that allows multiple values to be retrieved for a given field name.
 * For compatibility with the HttpServletRequest interface, the first value entered with
 * method <code>add</code> is also used to provide single valued fields.
 *
 */

public class FieldProperties {

	/**
	 * Map value type is Object, a String or LinkedList<String>
	 */
	
	private Map<String,Object> store;
	private Map<String,String> canonicalNames;
	
	private class IteratorEnumeration<T> implements Enumeration<T> {
		
		private Iterator<T> iter;
		
		public IteratorEnumeration(Iterator<T> iter) {
			super();
			this.iter = iter;
		}

		public boolean hasMoreElements() {
			return iter.hasNext();
		}

		public T nextElement() {
			// for compliance with javadoc
			if(!hasMoreElements())
				throw new NoSuchElementException();
			return iter.next();
		}
	
	}
	
	private class SingleValueEnumeration<T> implements Enumeration<T> {
		
	private T t;
		
		public SingleValueEnumeration(T t) {
			super();
			this.t = t;
		}

		public boolean hasMoreElements() {
			return (t != null) ? true : false;
		}

		public T nextElement() {
			if(!hasMoreElements())
				throw new NoSuchElementException();
			T answer = t;
			t = null;
			return answer;
		}
	}

	
	public static String[] asStrings(final Object o) {
		 
		if(o == null)
			return null;
		if(o instanceof LinkedList) {
			LinkedList<String> l = (LinkedList<String>) o;
			return l.toArray(new String[l.size()]);
			}
		String[] s = new String[] {(String) o};
		return s;
	}
	
	public FieldProperties() {
		super();
		store = new HashMap<String,Object>(3);
		canonicalNames = new HashMap<String,String>(3);
	}


	/**
	 * Add a value to the FieldProperty set.
	 * If no other values have been entered with the same
	 * name, then the value is set as a single string, otherwise,
	 * the value is added to the LinkedList of values.
	 * 
	 * @param name
	 * @param value
	 */

	public void add(final String name, final String value) {

		Object existing = store.get(name);
		if(existing == null) {
			store.put(name, value);
		}
		else {
			if( existing instanceof LinkedList<?>) {
				@SuppressWarnings("unchecked")
				LinkedList<String> values = (LinkedList<String>) existing;
				values.add(value);
			} else {
				LinkedList<String> values = new LinkedList<String>();
				values.add((String)existing);
				values.add(value); 
				store.put(name, values);
			}
		}
	}
	
	/**
	 * Add a date value in RFC 822 syntax to the FieldProperty set, given the name and the date in ms
	 * <p>
	 * This method is intended to be used with fields representing header field values that have a date value
	 * in RFC 822 syntax.
	 * @param name
	 * @param datevalue
	 */
	
	public void addDate(final String name, final long datevalue) {
		add(name, DateUtils.formatTimeRFC822(new Date(datevalue)));
	}
	
	/**
	 * Add an int to the FieldProperty set.
	 * If no other values have been entered with the same
	 * name, then the value is set as a single string, otherwise,
	 * the value is added to the LinkedList of values.
	 * <p>
	 * This method is intended to be used with fields representing header field values that have an int value.
	 * 
	 * @param name
	 * @param value
	 */

	public void addInt(final String name, final int value) {
		add(name, String.valueOf(value));
	}
	
	/**
	 * Canonical representation of the header field name, i.e. lower-case
	 * <p>
	 * @param name
	 * @return the canonical representation
	 */
	
	public String canonicalize(final String name) {
		String canonical = canonicalNames.get(name);
		if(canonical == null) {
			char c, s = 0;
			char[] a = null;
			for (int i = 0, imax = name.length(); i < imax; i++) {
				c = (a == null) ? name.charAt(i) : a[i];
				if( 'A' <= c && c <= 'Z') {
					s = (char) (c+32);
					if(a == null)
						a = name.toCharArray();
					a[i] = s;
				}
			}
			canonical = (a != null) ? new String(a) : name;	
			canonicalNames.put(name, canonical);
		}
		return canonical;	
	}
	
	/**
	 * Remove all name/value pairs.
	 */
	
	public void clear() {
		store.clear();
		canonicalNames.clear();
	}

	
    /**
     * Checks if the FieldProperties contain the specified name.
     * 
     * @param name name
     * @return True if the FieldProperties contains the name.
     */
	
	public boolean contains(final String name) {
		return store.containsKey(name);
	}
		
	/**
	 * Return the first value for the given name
	 * If there is a value for the given name and that value
	 * is a String, then that value is returned.  If there is a
	 * value for the given name and that value is a LinkedList,
	 * then the first element of that LinkedList is returned.
	 * If there is no value for the given name, null is returned.
	 * 
	 * @param name
	 * @return a String of the (first) value or null if no value exists for the given name.  
	 * 
	 */

	public String getFirst(final String name) {

		Object o = store.get(name);
		if(o == null) return null;
		if(o instanceof  LinkedList) {
			return ((LinkedList<String>) o).getFirst();
		}
		else {
			return (String) o;
		}
	}
	
	/**
	 * Return the first value for the given name, ensuring that it is an RFC 822 date value
	 * @param name
	 * @return the date value specified in RFC 822 format as ms, or -1L (absent value). 
	 */
	
	public long getFirstDate(String name) {
		
		String datevalue = getFirst(name);
		if(datevalue != null){
			try {
				return DateUtils.parseTimeRFC822(datevalue).getTime();
			} catch ( ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return -1L;
	}
	
	/**
	 * Return the first value for the given name, ensuring that it is an Integer
	 * @param name
	 * @return the Integer value or -1 (absent value). 
	 */
	
	public int getFirstInt(String name) {
		
		String intvalue = getFirst(name);
		if(intvalue != null && intvalue.length() > 0){
			return Integer.parseInt(intvalue);
		}
		return -1;
	}

	/**
	 * return a Map associating names to values
	 * @return a map of names to values.
	 */
	
	public Map<String,String[]> getMap() {
		/*
		 * Convert the values from Strings or LinkedList of Strings
		 * to String[] on the fly.
		 */
		
		Map<String, String[]> result = new HashMap<String,String[]>(store.size());
		for (Iterator<Entry<String,Object>> ite = store.entrySet().iterator(); ite.hasNext() ; ) {
			Entry<String, Object> entry = ite.next();
			result.put(entry.getKey(), asStrings(entry.getValue()));
		}
		return result;
	}
	
	/**
	 * Return an enumeration of the field names
	 * the names are in an arbitrary order
	 * @return an enumeration of the field names.
	 */
	
	public Enumeration<String> getNames() {
		return new IteratorEnumeration<String>(store.keySet().iterator());
	}

	/**
	 * Return an enumeration of the values matching the given name
	 * If there is no value for the given name, return an empty
	 * enumeration.
	 * 
	 * @param name
	 * @return an enumeration of values for the given name or an empty enumeration.  
	 * 
	 */

	public  Enumeration<String> getValues(final String name) {

		Object o = store.get(name);
		if(o == null) return new SingleValueEnumeration<String>( (String) null);
		if(o instanceof  LinkedList) {
			return new IteratorEnumeration<String>(((LinkedList<String>) o).iterator());
		}
		else {
			return new SingleValueEnumeration<String>((String) o);
		}
	}
	
	/**
	 * Return the values as an array of Strings
	 * @param name
	 * @return an null or an array of String values 
	 */
	
	public String[] getValuesArray(String name) {
		
		Object o = store.get(name);
		return asStrings(o);
	}
	
	
	/**
	 * Set the given field to the given value, replacing any previous value
	 * 
	 * @param name
	 * @param value
	 */

	public void set(final String name, final String value) {
		store.put(name, value);	
	}
	
	/**
	 * Set the given field to the given date value, replacing any previous value
	 * @param name
	 * @param value
	 */
	
	public void setDate(final String name, final long value)  {
		set(name, DateUtils.formatTimeRFC822(new Date(value)));
	}
	
	/**
	 * Set the given field to the given int value, replacing any previous value
	 * @param name
	 * @param value
	 */
	public void setInt(final String name, final int value) {
		set(name, String.valueOf(value));
	}

	/**
	 * return a simple printed representation of the FieldProperties
	 */
	
	public String toString() {
		StringBuilder b = new StringBuilder(30);
		
		for( Iterator<Entry<String,Object>> ite = store.entrySet().iterator(); ite.hasNext(); ) {	
			Entry<String,Object> field = ite.next();
			b.append(field.getKey()).append(": ");
			Object o = field.getValue();
			if(!(o instanceof String)) {
				int i = 0;
				for (String s : (LinkedList<String>) o) {
					if(i++ > 0)
						b.append(',');
					b.append(s);	
				}
			}
			else {
				b.append((String) o);
			}
			b.append('\n');
		}
		return b.toString();
	}

}
