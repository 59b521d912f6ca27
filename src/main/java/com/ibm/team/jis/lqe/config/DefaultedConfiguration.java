/*
 * Layers two Apache Commons Configuration objects. Each read asks primary.containsKey first and
 * takes the value from primary if the key is there, else it delegates the whole call to defaults.
 * Writes and clears touch only primary, so defaults is never changed through this class.
 * setProperty removes a primary entry instead of storing it when the new value is null or equals
 * the default, so the default shows through again. Key listings are the union of both sides.
 */
package com.ibm.team.jis.lqe.config;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

public class DefaultedConfiguration implements Configuration {
	
	/**
	 * Receives every add, set and clear.
	 */
	private Configuration primary;
	private Configuration defaults;
	
	/**
	 * Neither argument is checked; every method dereferences primary, and most also use defaults,
	 * so a null one fails with a NullPointerException on first use.
	 */
	public DefaultedConfiguration(Configuration primary, Configuration defaults) {
		this.primary = primary;
		this.defaults = defaults;
	}

	@SuppressWarnings("rawtypes")
	public Configuration subset(String prefix) {
		// Wraps the subset from each side in a new layered configuration, so the same fallback
		// order holds under the prefix.
		return new DefaultedConfiguration(primary.subset(prefix), defaults.subset(prefix));
	}

	public boolean isEmpty() {
		// Empty only when both sides are empty, so clear() alone can leave this non-empty.
		return primary.isEmpty() && defaults.isEmpty();
	}

	public boolean containsKey(String key) {
		return primary.containsKey(key) || defaults.containsKey(key);
	}

	@SuppressWarnings("rawtypes")
	public Iterator getKeys() {
		// A HashSet merges keys found on both sides and gives no defined order. Example: primary
		// keys {a,b} and default keys {b,c} yield a, b and c once each.
		Set<Object> keys = new HashSet<Object>();
		
		Iterator primaryKeys = primary.getKeys();
		while (primaryKeys.hasNext()) {
			keys.add(primaryKeys.next());
		}
		
		Iterator defaultKeys = defaults.getKeys();
		while (defaultKeys.hasNext()) {
			keys.add(defaultKeys.next());
		}
		return keys.iterator();
	}

	@SuppressWarnings("rawtypes")
	public Iterator getKeys(String prefix) {
		Set<Object> keys = new HashSet<Object>();
		
		Iterator primaryKeys = primary.getKeys(prefix);
		while (primaryKeys.hasNext()) {
			keys.add(primaryKeys.next());
		}
		
		Iterator defaultKeys = defaults.getKeys(prefix);
		while (defaultKeys.hasNext()) {
			keys.add(defaultKeys.next());
		}
		return keys.iterator();
	}

	public Properties getProperties(String key) {
		// Every getter below chooses its source the same way. Example: primary "x"=5 and defaults
		// "x"=3 give getInt("x")=5; without "x" in primary the result is 3.
		return primary.containsKey(key) ? primary.getProperties(key) : defaults.getProperties(key);
	}

	public boolean getBoolean(String key) {
		return primary.containsKey(key) ? primary.getBoolean(key) : defaults.getBoolean(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// When primary has the key, defaultValue is ignored. Otherwise defaults returns its own
		// value, or defaultValue if it also lacks the key.
		return primary.containsKey(key) ? primary.getBoolean(key) : defaults.getBoolean(key, defaultValue);
	}

	public Boolean getBoolean(String key, Boolean defaultValue) {
		return primary.containsKey(key) ? primary.getBoolean(key) : defaults.getBoolean(key, defaultValue);
	}

	public byte getByte(String key) {
		return primary.containsKey(key) ? primary.getByte(key) : defaults.getByte(key);
	}

	public byte getByte(String key, byte defaultValue) {
		return primary.containsKey(key) ? primary.getByte(key) : defaults.getByte(key, defaultValue);
	}

	public Byte getByte(String key, Byte defaultValue) {
		return primary.containsKey(key) ? primary.getByte(key) : defaults.getByte(key, defaultValue);
	}

	public double getDouble(String key) {
		return primary.containsKey(key) ? primary.getDouble(key) : defaults.getDouble(key);
	}

	public double getDouble(String key, double defaultValue) {
		return primary.containsKey(key) ? primary.getDouble(key) : defaults.getDouble(key, defaultValue);
	}

	public Double getDouble(String key, Double defaultValue) {
		return primary.containsKey(key) ? primary.getDouble(key) : defaults.getDouble(key, defaultValue);
	}

	public float getFloat(String key) {
		return primary.containsKey(key) ? primary.getFloat(key) : defaults.getFloat(key);
	}

	public float getFloat(String key, float defaultValue) {
		return primary.containsKey(key) ? primary.getFloat(key) : defaults.getFloat(key, defaultValue);
	}

	public Float getFloat(String key, Float defaultValue) {
		return primary.containsKey(key) ? primary.getFloat(key) : defaults.getFloat(key, defaultValue);
	}

	public int getInt(String key) {
		return primary.containsKey(key) ? primary.getInt(key) : defaults.getInt(key);
	}

	public int getInt(String key, int defaultValue) {
		return primary.containsKey(key) ? primary.getInt(key) : defaults.getInt(key, defaultValue);
	}

	public Integer getInteger(String key, Integer defaultValue) {
		// The primary value is read with getInt and auto-boxed to an Integer.
		return primary.containsKey(key) ? primary.getInt(key) : defaults.getInteger(key, defaultValue);
	}

	public long getLong(String key) {
		return primary.containsKey(key) ? primary.getLong(key) : defaults.getLong(key);
	}

	public long getLong(String key, long defaultValue) {
		return primary.containsKey(key) ? primary.getLong(key) : defaults.getLong(key, defaultValue);
	}

	public Long getLong(String key, Long defaultValue) {
		return primary.containsKey(key) ? primary.getLong(key) : defaults.getLong(key, defaultValue);
	}

	public short getShort(String key) {
		return primary.containsKey(key) ? primary.getShort(key) : defaults.getShort(key);
	}

	public short getShort(String key, short defaultValue) {
		return primary.containsKey(key) ? primary.getShort(key) : defaults.getShort(key, defaultValue);
	}

	public Short getShort(String key, Short defaultValue) {
		return primary.containsKey(key) ? primary.getShort(key) : defaults.getShort(key, defaultValue);
	}

	public BigDecimal getBigDecimal(String key) {
		return primary.containsKey(key) ? primary.getBigDecimal(key) : defaults.getBigDecimal(key);
	}

	public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
		return primary.containsKey(key) ? primary.getBigDecimal(key) : defaults.getBigDecimal(key, defaultValue);
	}

	public BigInteger getBigInteger(String key) {
		return primary.containsKey(key) ? primary.getBigInteger(key) : defaults.getBigInteger(key);
	}

	public BigInteger getBigInteger(String key, BigInteger defaultValue) {
		return primary.containsKey(key) ? primary.getBigInteger(key) : defaults.getBigInteger(key, defaultValue);
	}

	public String getString(String key) {
		return primary.containsKey(key) ? primary.getString(key) : defaults.getString(key);
	}

	public String getString(String key, String defaultValue) {
		return primary.containsKey(key) ? primary.getString(key) : defaults.getString(key, defaultValue);
	}

	public String[] getStringArray(String key) {
		return primary.containsKey(key) ? primary.getStringArray(key) : defaults.getStringArray(key);
	}

	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		return primary.containsKey(key) ? primary.getList(key) : defaults.getList(key);
	}

	@SuppressWarnings("rawtypes")
	public List getList(String key, List defaultValue) {
		return primary.containsKey(key) ? primary.getList(key) : defaults.getList(key, defaultValue);
	}

	public Object getProperty(String key) {
		return primary.containsKey(key) ? primary.getProperty(key) : defaults.getProperty(key);
	}

	public void addProperty(String key, Object value) {
		// Adds only to primary, even when defaults has the key.
		primary.addProperty(key, value);
	}

	public void setProperty(String key, Object value) {
		// Example: with defaults "port"="80", setProperty("port","80") clears primary, and
		// getString("port") then returns "80" from defaults. Because equals is used, an Integer 80
		// does not match the String "80" and is stored in primary.
		if (value == null || (defaults.containsKey(key) && defaults.getProperty(key).equals(value))) {
			primary.clearProperty(key);
		} else {
			primary.setProperty(key, value);
		}
	}

	public void clearProperty(String key) {
		// After the primary entry is cleared, reads fall back to the default value for the key.
		primary.clearProperty(key);
	}

	public void clear() {
		// Defaults keep every key, so reads still return default values after this call.
		primary.clear();
	}

}
