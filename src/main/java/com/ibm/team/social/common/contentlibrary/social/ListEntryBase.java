package com.ibm.team.social.common.contentlibrary.social;

import java.util.Date;
import java.util.HashMap;

/**
 * The entry abstract class provides a simple map of properties for derived implementations. 
 * 
 */
abstract public class ListEntryBase implements IListEntry {
	/**
	 * Wrap a collection of values around the entry
	 * @param properties
	 */
	public ListEntryBase(HashMap<String,Object[]> properties) {
		// The map is stored as given, not copied, so later changes by the caller show through. A
		// null map makes every lookup throw.
		this._properties =properties;
	}

	/**
	 * Create a new ListEntry with an empty set of values
	 */
	public ListEntryBase() {
	}

	// -------- Members -------- //
	protected HashMap<String, Object[] > _properties =new HashMap<String, Object []>(5);


	// -------- Properties -------- //


	@Override
	public String getId() {
		// getId, getTitle and getUrl require the property to exist and be non-empty. A missing key
		// makes getProperty return null and indexing throws NullPointerException. An empty array
		// throws ArrayIndexOutOfBoundsException.
		return (String)getProperty("id")[0];
	}

	@Override
	public String getTitle() {
		return (String)getProperty("title")[0];
	}

	@Override
	public String getUrl() {
		return (String)getProperty("url")[0];
	}
	
	@Override
	public String[] getPropertyNames() {
		String res[] =new String[_properties.keySet().size()];
		_properties.keySet().toArray(res);
		return res;
	}

	@Override
	public Object[] getProperty(String propertyName)
	{
		// Returns null for an absent property, because getProperties stores the map's null for
		// unknown names.
		return getProperties(new String[] {propertyName})[0];
	}

	@Override
	public Object[][] getProperties(String[] propertyNames)
	{

		Object [][] res =null;
		if (propertyNames==null) {
			res =new Object[_properties.size()][];
			int i=0;
			// With null names, values come in the map's iteration order with no names attached.
			for(Object [] propValues: _properties.values()) {
				res[i++] =propValues;
					
			}
			return res;
		}
		res =new Object[propertyNames.length][];
		for (int i=0; i < propertyNames.length; i++) {
			res[i] =_properties.get(propertyNames[i]);
		}
		return res;
	}

	/** Adds a single value to a new single value property cell. if property name exists - its value is over-written.
	 */
	public final void addProperty(String name, Object val) {
		addProperty(name, new Object[] {val});
	}
	/** Adds an array to a new multi-value property cell. if property name exists - its array is over-written. */
	public final void addProperty(String name, Object [] vals) {
		_properties.put(name, vals);
	}


	protected final Date getDateTimeProperty(String name) {
		return (Date)getTypedProperty(name);
	}
	public final String getStringProperty(String name) {
		return (String)getTypedProperty(name);
	}
	protected Object getTypedProperty(String name) {
		Object[] values =getProperty(name);
		// Null or empty arrays yield null here, unlike the direct indexing in getId, getTitle and
		// getUrl.
		if ( values==null || values.length==0 ) return null;
		return values[0];
	}
}
