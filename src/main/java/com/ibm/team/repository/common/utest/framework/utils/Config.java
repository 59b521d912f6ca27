package com.ibm.team.repository.common.utest.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *<p>
 *A generic configuration class that stores the configuration values in a Hash table.
 *The values can be strings, ints, doubles, booleans, etc
 *</p>
 */
public class Config implements IConfig {

	/**
	 *Create an empty configuration
	 */
	public Config() {
	}
	
	/**
	 *Create a configuration from the given properties file
	 */
	public Config(File file) throws Exception {
		// Every value loaded from a file is a trimmed String, so typed getters parse it on demand.
		add(file);
	}
	
	/**
	 *Create a configuation from a standard configuration
	 */
	public Config(IConfig config) throws Exception {
		add(config);
	}
	
	/**
	 *Create a configuration from an existing properties object
	 */
	public Config(Properties prop) {
		add(prop);
	}
	
	/**
	 *@see java.lang.Object#clone
	 *@throws CloneNotSupportedException if the contents of the configuration 
	 * objects can not be cloned
	 */
	public Object clone() throws CloneNotSupportedException {
		try {
			// Copies every key and value reference into a new table, so the clone shares the value
			// objects. Any failure reaches the caller only as a CloneNotSupportedException
			// carrying the message.
			return new Config(this);
		} catch (Exception e){
			CloneNotSupportedException ex = new CloneNotSupportedException(e.getLocalizedMessage());
			throw ex;
		}
	}
	
	/**
	 * Each entry overwrites any existing value under the same key. A key or value that is not a
	 * String fails the cast with ClassCastException.
	 */
	public void add(Properties prop) {
		Iterator<Map.Entry<Object,Object>> iter = prop.entrySet().iterator();
		while (iter.hasNext()) {
				// get the entry and trim its key and value
			Map.Entry<Object,Object> entry = iter.next();
			String key = ((String)entry.getKey()).trim();
			String value = ((String)entry.getValue()).trim();
			putProperty(key, value);
		}
	}
	
	/**
	 * Values are copied as they are, without trimming or conversion. Later entries replace
	 * existing keys.
	 */
	public void add(IConfig conf) {
		Iterator<Object> iter = conf.getPropertyKeys();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			Object value = conf.getProperty(key);
			putProperty(key, value);
		}
	}

	public void add(File f) throws Exception {
		Properties prop = new Properties();
		 prop.load(new FileInputStream(f));
		add(prop);
	}

	
	/**
	 *@see IConfig#putProperty(String, Object)
	 */
	public void putProperty(String sKey, Object oValue) {
		// Every write goes through putElement, so a subclass that overrides it sees all puts.
		putElement(sKey, oValue);
	}

	/**
	 *@see IConfig#putProperty(String, double)
	 */
	public void putProperty(String sKey, double dValue) {
		// Primitives are stored boxed so the getter of the matching wrapper type finds them
		// without parsing.
		putProperty(sKey, new Double(dValue));	
	}
	
	/**
	 *@see IConfig#putProperty(String, byte)
	 */
	public void putProperty(String sKey, byte btValue) {
		putProperty(sKey, Byte.valueOf(btValue));	
	}
	
	/**
	 *@see IConfig#putProperty(String, int)
	 */
	public void putProperty(String sKey, int iValue) {
		putProperty(sKey, Integer.valueOf(iValue));	
	}


	
	/**
	 *@see IConfig#putProperty(String, boolean)
	 */
	public void putProperty(String sKey, boolean bValue) {
		putProperty(sKey, (bValue) ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 *@see IConfig#putProperty(String, String)
	 */
	public void putProperty(String sKey, String sValue) {
		putElement(sKey, sValue);
	}

	/**
	 *@see IConfig#putProperty(String, float)
	 */
	public void putProperty(String sKey, float fValue) {
		putProperty(sKey, new Float(fValue));
	}
	
	/**
	 *@see IConfig#putProperty(String, long)
	 */
	public void putProperty(String sKey, long lValue) {
		putProperty(sKey, Long.valueOf(lValue));	
	}

	/**
	 *@see IConfig#getProperty(String)
	 */
	public Object getProperty(String sKey) {
		return getElement(sKey);	
	}
	
	/**
	 *@see IConfig#getStringProperty(String)
	 */
	public String getStringProperty(String sKey) {
		// A stored value that is not a String, such as a boxed int, fails the cast with
		// ClassCastException.
		Object o = (ht==null) ? null : getElement(sKey);	
		return (String)o;
	}
		
	/**
	 *@see IConfig#getProperty(String, Double)
	 */
	public Double getProperty(String sKey, Double dDefault) {
		Double doubleValue;
		Object o = getProperty(sKey);
		try {
			// Missing key gives the default, a Double is returned as is, and a String is parsed.
			// Any other type also gives the default, so an Integer 5 returns the default rather
			// than 5.0.
			doubleValue = (o==null) ? dDefault :
						((o instanceof Double) ? (Double) o :
							((o instanceof String) ? Double.valueOf((String)o) : dDefault));
		} catch (NumberFormatException e) {
			doubleValue = dDefault;
		}
		return doubleValue;
	}
	

	
	/**
	 *@see IConfig#getProperty(String, Integer)
	 */
	public Integer getProperty(String sKey, Integer iDefault) {
		Integer intValue;
		Object o = getProperty(sKey);
		try {
			// An unparseable String such as "12a" gives the default instead of throwing.
			intValue = (o==null) ? iDefault :
						((o instanceof Integer) ? (Integer) o :
							((o instanceof String) ? Integer.valueOf((String)o) : iDefault));
		} catch (NumberFormatException e) {
			intValue = iDefault;
		}
		return intValue;
	}
	
	/**
	 *@see IConfig#getProperty(String, Long)
	 */
	public Long getProperty(String sKey, Long lDefault) {
		Long longValue;
		Object o = getProperty(sKey);
		try {
			longValue = (o==null) ? lDefault :
						((o instanceof Long) ? (Long) o :
							((o instanceof String) ? Long.valueOf((String)o) : lDefault));
		} catch (NumberFormatException e) {
			longValue = lDefault;
		}
		return longValue;
	}
	
	/**
	 *@see IConfig#getProperty(String, Float)
	 */
	public Float getProperty(String sKey, Float fDefault) {
		Float floatValue;
		Object o = getProperty(sKey);
		try {
			floatValue = (o==null) ? fDefault :
						((o instanceof Float) ? (Float) o :
							((o instanceof String) ? Float.valueOf((String)o): fDefault));
		} catch (NumberFormatException e) {
			floatValue = fDefault;
		}
		return floatValue;
	}
	
	/**
	 *@see IConfig#getProperty(String, Byte)
	 */
	public Byte getProperty(String sKey, Byte btDefault) {
		Byte byteValue;
		Object o = getProperty(sKey);
		try {
			byteValue = (o==null) ? btDefault :
						((o instanceof Byte) ? (Byte) o :
							((o instanceof String) ? Byte.valueOf((String)o): btDefault));
		} catch (NumberFormatException e) {
			byteValue = btDefault;
		}
		return byteValue;
	}

	/**
	 *@see IConfig#getProperty(String, Boolean)
	 */
	public Boolean getProperty(String sKey, Boolean bDefault) {
		Boolean boolValue;
		Object o = getProperty(sKey);
		// Never falls back to the default for a String: any text other than "true" in any case,
		// such as "yes", yields FALSE.
		boolValue = (o==null) ? bDefault : 
						((o instanceof Boolean) ? (Boolean) o : 
							((o instanceof String) ? Boolean.valueOf((String)o) : bDefault));
		return boolValue;
	}
	
	/**
	 *Returns the value for the given key, or the default if there is none
	 */
	public Object getProperty(String sKey, Object oDefault) {
		// A key stored with a null value is treated the same as a missing key.
		Object o = getElement(sKey);
		return (o==null) ? oDefault : o;
	}

	
	/**
	 *@see IConfig#getProperty(String, String)
	 */
	public String getProperty(String sKey, String sDefault) {
		Object o = getProperty(sKey);	
		// A non-String value, such as one stored with putProperty(String, int), throws
		// ClassCastException here.
		return (o==null) ? sDefault : (String) o;
	}
	
	/**
	 *@see IConfig#getProperty(String, double)
	 */
	public double getProperty(String sKey, double dDefault) {
		double doubleValue;
		Object o = getProperty(sKey);
		try {
			doubleValue = (o==null) ? dDefault :
						((o instanceof Double) ? ((Double)o).doubleValue() :
							((o instanceof String) ? Double.valueOf((String)o).doubleValue() : dDefault));
		} catch (NumberFormatException e) {
			doubleValue = dDefault;
		}
		return doubleValue;
	}
	

	/**
	 *@see IConfig#getProperty(String, int)
	 */
	public int getProperty(String sKey, int iDefault) {
		int intValue;
		Object o = getProperty(sKey);
		try {
			intValue = (o==null) ? iDefault :
						((o instanceof Integer) ? ((Integer) o).intValue() : 
							((o instanceof String) ? Integer.parseInt((String)o) : iDefault));
		} catch (NumberFormatException e){
			intValue = iDefault;
		}
		return intValue;
	}
	
	/**
	 *@see IConfig#getProperty(String, byte)
	 */
	public byte getProperty(String sKey, byte btDefault) {
		byte byteValue;
		Object o = getProperty(sKey);
		try {
			// Also accepts Integer and numeric Strings and narrows them to a byte, so 300 becomes
			// 44 (300 - 256). A Byte stored as a String out of range is narrowed the same way.
			byteValue = (o==null) ? btDefault :
						((o instanceof Byte) ? ((Byte) o).byteValue() :
						((o instanceof Integer) ? ((Integer) o).byteValue() : 
							((o instanceof String) ? Integer.valueOf((String)o).byteValue() : btDefault)));
		} catch (NumberFormatException e){
			byteValue = btDefault;
		}
		return byteValue;
	}

	/**
	 *@see IConfig#getProperty(String, boolean)
	 */
	public boolean getProperty(String sKey, boolean bDefault) {
		boolean boolValue;
		Object o = getProperty(sKey);
		// Same rule as the Boolean getter: a String other than "true" gives false, not the
		// default.
		boolValue = (o==null) ? bDefault : 
						((o instanceof String) ? Boolean.valueOf((String)o).booleanValue() : 
							((o instanceof Boolean) ? ((Boolean)o).booleanValue() : bDefault));
		return boolValue;
	}
	
	
	/**
	 *@see IConfig#getProperty(String, float)
	 */
	public float getProperty(String sKey, float fDefault) {
		float floatValue;
		Object o = getProperty(sKey);
		try {
			floatValue = (o==null) ? fDefault :
						((o instanceof Float) ? ((Float) o).floatValue() : 
							((o instanceof String) ? Float.valueOf((String)o).floatValue() : fDefault));
		} catch (NumberFormatException e){
			floatValue = fDefault; 
		}
		return floatValue;
	}
	
	/**
	 *@see IConfig#getProperty(String, long)
	 */
	public long getProperty(String sKey, long lDefault) {
		long longValue;
		Object o = getProperty(sKey);
		try {
			longValue = (o==null) ? lDefault :
						((o instanceof Long) ? ((Long) o).longValue() : 
							((o instanceof String) ? Long.parseLong((String)o) : lDefault));
		} catch (NumberFormatException e){
			longValue = lDefault; 
		}
		return longValue;
	}
		
	
	/**
	 *
	 * @see com.ibm.team.repository.common.utest.framework.utils.IConfig#getPropertyDoubleValue(java.lang.String)
	 */
	public double getPropertyDoubleValue(String sKey) {
		// The zero default means a missing or unparseable value cannot be told apart from a stored
		// 0.
		return getProperty(sKey, 0d);
	}
	
	/**
	 *@see IConfig#getPropertyIntValue(String)
	 */
	public int getPropertyIntValue(String sKey) { 
		return getProperty(sKey, 0); 
	}
		
	/**
	 *@see IConfig#getPropertyStringValue(String)
	 */
	public String getPropertyStringValue(String sKey) {
		// The String default selects the String overload, which casts, so non-String values throw.
		return getProperty(sKey, "");
	}
		
	/**
	 *@see IConfig#getPropertyBooleanValue(String)
	 */
	public boolean getPropertyBooleanValue(String sKey) {
		return getProperty(sKey, false);
	}

	/**
	 *
	 * @see com.ibm.team.repository.common.utest.framework.utils.IConfig#getPropertyFloatValue(java.lang.String)
	 */
	public float getPropertyFloatValue(String sKey) {
		return getProperty(sKey, 0.0f);
	}
			
	/**
	 *
	 * @see com.ibm.team.repository.common.utest.framework.utils.IConfig#getPropertyByteValue(java.lang.String)
	 */
	public byte getPropertyByteValue(String sKey) {
		// The cast selects the byte overload; without it the int overload would be chosen.
		return getProperty(sKey, (byte)0);
	}
	
	/**
	 *@see IConfig#getPropertyLongValue(String)
	 */
	public long getPropertyLongValue(String sKey) {
		return getProperty(sKey, 0L);
	}
		
	/**
	 *@see IConfig#getPropertyValues()
	 */
	public Iterator<Object> getPropertyValues() {
		// The iterator is backed by the live table. Changing the configuration while iterating,
		// other than through the iterator's remove, makes it fail fast.
		return ht.values().iterator();
	}

	/**
	 *@see IConfig#getPropertyKeys()
	 */
	public Iterator<Object> getPropertyKeys() {
		return ht.keySet().iterator();
	}

	public Object deepCopy() throws CloneNotSupportedException {
		return clone();
	}
	
	/**
	 * Entries whose key or value is not Serializable, including null values, are left out of the
	 * stream. The full table is restored after writing.
	 */
	@SuppressWarnings("unchecked")
    private void writeObject(ObjectOutputStream os) throws IOException {
		List<Object> unserializable = new ArrayList<Object>(10);
		Map<Object, Object> copy = new HashMap<Object, Object>();
		
		//remove all of the unserialiable stuff from this configuration
		Iterator<Object> iter = getPropertyKeys();
		while (iter.hasNext()){
			Object oKey = iter.next();
			Object oValue = ht.get(oKey);
			if (!(oKey instanceof Serializable) || !(oValue instanceof Serializable)){
				unserializable.add(oKey);
			}
			// Holds every entry, including the dropped ones, so the table can be put back after
			// writing.
			copy.put(oKey, oValue);
		}
		for (int index=0; index<unserializable.size(); index++){
			ht.remove(unserializable.get(index));
		}
		// serialize the parrt of the obejct that is safe for serialization
		os.defaultWriteObject();
		
		//return the table to its original state
		ht = copy;
	}
	
	/**
	 *@see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 *Remove all of the properties from this configuration
	 */
	public void clear(){
		ht.clear();
	}
	
	
	/**
	 *@see IConfig#removeProperty(String)
	 */
	public void removeProperty(String sKey) {
		ht.remove(sKey);
	}

	
	/**
	 *@see IConfig#hasProperty(String)
	 */ 
	public boolean hasProperty(String sKey) {
		// True also for a key stored with a null value.
		return ht.containsKey(sKey);
	}

	
	
	/**
	 *Returns the object that matches the given key
	 */
	protected Object getElement(String sKey) {
		return ht.get(sKey);	
	}

	/**
	 *Add the key-value pair to the configuration
	 */
	protected void putElement(String sKey, Object oValue) {
		ht.put(sKey, oValue);
	}
	
	/**
	 *Return all of the key-value pairs in the configuration separated by new lines
	 */
	public String toString(){
		// Produces one "key=value" line per entry, in the unspecified order of the hash map, for
		// example "port=80" followed by the line separator. Keys must be Strings, and null values
		// print as "null".
		StringBuffer sb = new StringBuffer(100);
		Iterator<Object> iter = getPropertyKeys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			sb.append(key);
			sb.append(EQUAL_LIT);
			sb.append(getProperty(key));
			sb.append(FileUtils.EOLS);
		}
		return sb.toString();
	}
	
	/**
	 *the table holding the configuration values
	 **/
	private Map<Object, Object> ht = new HashMap<Object, Object>(100);

	private final static String EQUAL_LIT = "="; //$NON-NLS-1$
	private final static String EMPTY_STING = ""; //$NON-NLS-1$
	/**
	 * Changing this value makes previously serialized configurations unreadable.
	 */
	private static final long serialVersionUID = 4917756172211735545L;
}
