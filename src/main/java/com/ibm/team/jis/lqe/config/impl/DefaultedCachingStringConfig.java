/*
 * Implements the Commons Configuration interface over two layers and a string cache. Each typed
 * read checks the cache, then the primary configuration, then the defaults, and stores what it
 * found back in the cache as text. Later reads of that key parse the text with the wrapper type's
 * valueOf, so one cache entry serves every typed getter of a key. Writes and clears touch only the
 * cache and the primary, leaving the defaults unchanged, and the BigDecimal, BigInteger,
 * string-array and list getters bypass the cache. Compound cache-then-layer steps run under the
 * instance lock so a read and a write on one instance do not interleave.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.cache.ICache;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * A Configuration that reads values from a primary configuration, falls back
 * to a defaults configuration, and caches retrieved values as strings.
 * Writes only go to the primary configuration.
 */

public class DefaultedCachingStringConfig implements Configuration {

	/** The configuration to get values from */
    private final Configuration primary;

    /** The configuration to fall back on when the primary has no value */
    private final Configuration defaults;

    /** A map of already retrieved values */
    private final ICache<String, String> cache;

    /**
     * Later calls dereference these fields without null checks.
     */
    public DefaultedCachingStringConfig(Configuration primary, Configuration defaults, ICache<String, String> cache) {
      this.primary = primary;
      this.defaults = defaults;
      this.cache = cache;
    }


    @Override
    public Configuration subset(String prefix) {
	    // The view gets subsets of both layers but the same cache object, and that cache is keyed
	    // by the key string each view is called with, so the parent and the view read and write
	    // each other's entries when their keys coincide.
	    return new DefaultedCachingStringConfig(primary.subset(prefix), defaults.subset(prefix), cache);
    }


    @Override
    public boolean isEmpty() {
	    // Ignores the cache and is true only when both layers are empty.
	    return primary.isEmpty() && defaults.isEmpty();
    }

    @Override
    public boolean containsKey(String key) {
	    // A key counts as present if any of the three holds it, so a key kept only in the cache
	    // still reports true.
	    return cache.containsKey(key) || primary.containsKey(key) || defaults.containsKey(key);
    }

    @Override
    public void addProperty(String key, Object value) {
	    // Only strings are accepted because the cache stores text; any other type throws
	    // IllegalArgumentException before anything is changed. The cache then holds just this
	    // newly added string, while the primary may keep it as one more value of the key.
	    if (value instanceof String) {
	      synchronized (this) {
	        cache.put(key, (String)value);
	        primary.addProperty(key, value);
	      }
	    } else {
	      throw new IllegalArgumentException("value must be a String");
	    }
    }

    @Override
    public void setProperty(String key, Object value) {
	    if (value instanceof String) {
	      // Cache and primary are updated under one lock so a getter on this instance cannot run
	      // between the two updates.
	      synchronized (this) {
	        cache.put(key, (String)value);
	        primary.setProperty(key, value);
	      }
	    } else {
	      throw new IllegalArgumentException("value must be a String");
	    }
    }

    @Override
    public void clearProperty(String key) {
	    synchronized (this) {
	      // The key is dropped from the cache and the primary only; if the defaults have it, the
	      // next read returns the default value.
	      cache.remove(key);
	      primary.clearProperty(key);
	    }
    }

    @Override
    public void clear() {
	    synchronized (this) {
	      // removeAll empties the whole cache, including entries that subset views placed in it,
	      // while the defaults keep their values and answer later reads.
	      cache.removeAll();
	      primary.clear();
	    }
    }

    @Override
    public Object getProperty(String key) {
	    synchronized (this) {
	      // A cached string wins over both layers and is returned as a String even when the layers
	      // hold another type for the key.
	      if (cache.containsKey(key)) return cache.get(key);
	      if (primary.containsKey(key)) {
	        Object o = primary.getProperty(key);
	        // Only String values are cached; other objects, such as those of a multi-valued key,
	        // are returned uncached, so each such read goes back to the layer.
	        if (o instanceof String) {
	          cache.put(key, (String)o);
	        }
	        return o;
	      } else if (defaults.containsKey(key)) {
	        Object o = defaults.getProperty(key);
	        if (o instanceof String) {
	          cache.put(key, (String)o);
	        }
	        return o;
	      } else {
	        // Null means no source has the key.
	        return null;
	      }
	    }
    }

    @Override
    public Iterator getKeys(String prefix) {
	    // Keys from both layers are merged into a HashSet, so a key present in both appears once
	    // and no order is kept; the cache is not consulted.
	    Set<String> keys = new HashSet<String>();
	    synchronized (this) {
	      Iterator i = primary.getKeys(prefix);
	      while (i.hasNext()) {
	        // The cast assumes every key the layers report is a String; any other object throws
	        // ClassCastException.
	        keys.add((String)i.next());
	      }
	      i = defaults.getKeys(prefix);
	      while (i.hasNext()) {
	        keys.add((String)i.next());
	      }
	      // The iterator runs over this fresh set, so later changes to the layers do not affect
	      // it.
	      return keys.iterator();
	    }
    }

    @Override
    public Iterator getKeys() {
	    Set<String> keys = new HashSet<String>();
	    synchronized (this) {
	      Iterator i = primary.getKeys();
	      while (i.hasNext()) {
	        keys.add((String)i.next());
	      }
	      i = defaults.getKeys();
	      while (i.hasNext()) {
	        keys.add((String)i.next());
	      }
	      return keys.iterator();
	    }
    }

    @Override
    public Properties getProperties(String key) {
	    // Starts from the defaults' properties and overlays the primary's, so for a key in both
	    // the primary value wins; neither the cache nor the lock is used.
	    Properties props = defaults.getProperties(key);
	    props.putAll(primary.getProperties(key));
	    return props;
    }

    @Override
    public boolean getBoolean(String key) {
	    synchronized (this) {
	      // Boolean.valueOf accepts only "true" in any letter case; any other cached text, for
	      // example "yes" stored by getString, reads as false.
	      if (cache.containsKey(key)) return Boolean.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        boolean b = primary.getBoolean(key);
	        // The value is cached as "true" or "false", so the cached text parses back to the same
	        // boolean.
	        cache.put(key, Boolean.toString(b));
	        return b;
	      } else if (defaults.containsKey(key)) {
	        boolean b = defaults.getBoolean(key);
	        cache.put(key, Boolean.toString(b));
	        return b;
	      } else {
	        // With no value in any source the answer is false, the same as a stored false;
	        // containsKey or the overload with a default tells them apart.
	        return false;
	      }
	    }
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Boolean.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        boolean b = primary.getBoolean(key);
	        cache.put(key, Boolean.toString(b));
	        return b;
	      } else if (defaults.containsKey(key)) {
	        boolean b = defaults.getBoolean(key);
	        cache.put(key, Boolean.toString(b));
	        return b;
	      } else {
	        // def is returned without being cached, so a later call with another default gets its
	        // own default.
	        return def;
	      }
	    }
    }

    @Override
    public Boolean getBoolean(String key, Boolean def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Boolean.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        boolean b = primary.getBoolean(key);
	        cache.put(key, Boolean.toString(b));
	        return b;
	      } else if (defaults.containsKey(key)) {
	        boolean b = defaults.getBoolean(key);
	        cache.put(key, Boolean.toString(b));
	        return b;
	      } else {
	        // def may be null and is returned unchanged; found values are autoboxed.
	        return def;
	      }
	    }
    }

    @Override
    public byte getByte(String key) {
	    synchronized (this) {
	      // Byte.valueOf throws NumberFormatException when the cached text is not a whole number
	      // from -128 to 127, for example "1.5" cached by getDouble or "200" cached by getString.
	      if (cache.containsKey(key)) return Byte.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        byte b = primary.getByte(key);
	        cache.put(key, Byte.toString(b));
	        return b;
	      } else if (defaults.containsKey(key)) {
	        byte b = defaults.getByte(key);
	        cache.put(key, Byte.toString(b));
	        return b;
	      } else {
	        return (byte)0;
	      }
	    }
    }

    @Override
    public byte getByte(String key, byte def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Byte.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        byte b = primary.getByte(key);
	        cache.put(key, Byte.toString(b));
	        return b;
	      } else if (defaults.containsKey(key)) {
	        byte b = defaults.getByte(key);
	        cache.put(key, Byte.toString(b));
	        return b;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public Byte getByte(String key, Byte def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Byte.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        byte b = primary.getByte(key);
	        cache.put(key, Byte.toString(b));
	        return b;
	      } else if (defaults.containsKey(key)) {
	        byte b = defaults.getByte(key);
	        cache.put(key, Byte.toString(b));
	        return b;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public double getDouble(String key) {
	    synchronized (this) {
	      // Double.toString gives text that Double.valueOf turns back into the identical double,
	      // so a cached 0.1 reads back as exactly 0.1.
	      if (cache.containsKey(key)) return Double.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        double d = primary.getDouble(key);
	        cache.put(key, Double.toString(d));
	        return d;
	      } else if (defaults.containsKey(key)) {
	        double d = defaults.getDouble(key);
	        cache.put(key, Double.toString(d));
	        return d;
	      } else {
	        return 0.0;
	      }
	    }
    }

    @Override
    public double getDouble(String key, double def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Double.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        double d = primary.getDouble(key);
	        cache.put(key, Double.toString(d));
	        return d;
	      } else if (defaults.containsKey(key)) {
	        double d = defaults.getDouble(key);
	        cache.put(key, Double.toString(d));
	        return d;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public Double getDouble(String key, Double def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Double.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        double d = primary.getDouble(key);
	        cache.put(key, Double.toString(d));
	        return d;
	      } else if (defaults.containsKey(key)) {
	        double d = defaults.getDouble(key);
	        cache.put(key, Double.toString(d));
	        return d;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public float getFloat(String key) {
	    synchronized (this) {
	      // Float.toString round-trips in the same way, so 2.5f is cached as "2.5" and parsed back
	      // to 2.5f.
	      if (cache.containsKey(key)) return Float.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        float f = primary.getFloat(key);
	        cache.put(key, Float.toString(f));
	        return f;
	      } else if (defaults.containsKey(key)) {
	        float f = defaults.getFloat(key);
	        cache.put(key, Float.toString(f));
	        return f;
	      } else {
	        return 0.0f;
	      }
	    }
    }

    @Override
    public float getFloat(String key, float def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Float.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        float f = primary.getFloat(key);
	        cache.put(key, Float.toString(f));
	        return f;
	      } else if (defaults.containsKey(key)) {
	        float f = defaults.getFloat(key);
	        cache.put(key, Float.toString(f));
	        return f;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public Float getFloat(String key, Float def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Float.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        float f = primary.getFloat(key);
	        cache.put(key, Float.toString(f));
	        return f;
	      } else if (defaults.containsKey(key)) {
	        float f = defaults.getFloat(key);
	        cache.put(key, Float.toString(f));
	        return f;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public int getInt(String key) {
	 
	    synchronized (this) {
	      // Integer.valueOf rejects text that is not a plain integer: a key first read through
	      // getDouble is cached as "5.0", and a later getInt on it throws NumberFormatException
	      // instead of returning 5.
	      if (cache.containsKey(key)) {return Integer.valueOf(cache.get(key));}
	      if (primary.containsKey(key)) {
	        int i = primary.getInt(key);
	        // Caching Integer.toString(i), such as "42", lets the next call skip both layers and
	        // parse 42 from the cache.
	        cache.put(key, Integer.toString(i));
	        return i;
	      } else if (defaults.containsKey(key)) {
	        int i = defaults.getInt(key);
	        cache.put(key, Integer.toString(i));
	        return i;
	      } else {
	        // A missing key yields 0, the same as a stored 0.
	        return 0;
	      }
	    }
    }

    @Override
    public int getInt(String key, int def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Integer.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        int i = primary.getInt(key);
	        cache.put(key, Integer.toString(i));
	        return i;
	      } else if (defaults.containsKey(key)) {
	        int i = defaults.getInt(key);
	        cache.put(key, Integer.toString(i));
	        return i;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public Integer getInteger(String key, Integer def) {
	    synchronized (this) {
	      // Unlike the int overload, def is an Integer and may be null, which is returned as is.
	      if (cache.containsKey(key)) return Integer.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        int i = primary.getInt(key);
	        cache.put(key, Integer.toString(i));
	        return i;
	      } else if (defaults.containsKey(key)) {
	        int i = defaults.getInt(key);
	        cache.put(key, Integer.toString(i));
	        return i;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public long getLong(String key) {
	    synchronized (this) {
	      // Long.valueOf parses the cached text; "9000000000" works here but makes getInt on the
	      // same key throw, since it exceeds the int range.
	      if (cache.containsKey(key)) return Long.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        long l = primary.getLong(key);
	        cache.put(key, Long.toString(l));
	        return l;
	      } else if (defaults.containsKey(key)) {
	        long l = defaults.getLong(key);
	        cache.put(key, Long.toString(l));
	        return l;
	      } else {
	        return (long)0;
	      }
	    }
    }

    @Override
    public long getLong(String key, long def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Long.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        long l = primary.getLong(key);
	        cache.put(key, Long.toString(l));
	        return l;
	      } else if (defaults.containsKey(key)) {
	        long l = defaults.getLong(key);
	        cache.put(key, Long.toString(l));
	        return l;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public Long getLong(String key, Long def) {

        synchronized (this) {
            if (cache.containsKey(key))
                return Long.valueOf(cache.get(key));
            if (primary.containsKey(key)) {
                long l = primary.getLong(key);
                cache.put(key, Long.toString(l));
                return l;
            } else if (defaults.containsKey(key)) {
                long l = defaults.getLong(key);
                cache.put(key, Long.toString(l));
                return l;
            } else {
                return def;
            }
        }
    }

    @Override
    public short getShort(String key) {
	    synchronized (this) {
	      // Short.valueOf accepts only -32768 to 32767, so "40000" cached by getInt or getString
	      // makes this throw NumberFormatException.
	      if (cache.containsKey(key)) return Short.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        short s = primary.getShort(key);
	        cache.put(key, Short.toString(s));
	        return s;
	      } else if (defaults.containsKey(key)) {
	        short s = defaults.getShort(key);
	        cache.put(key, Short.toString(s));
	        return s;
	      } else {
	        return (short)0;
	      }
	    }
    }

    @Override
    public short getShort(String key, short def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Short.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        short s = primary.getShort(key);
	        cache.put(key, Short.toString(s));
	        return s;
	      } else if (defaults.containsKey(key)) {
	        short s = defaults.getShort(key);
	        cache.put(key, Short.toString(s));
	        return s;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public Short getShort(String key, Short def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return Short.valueOf(cache.get(key));
	      if (primary.containsKey(key)) {
	        short s = primary.getShort(key);
	        cache.put(key, Short.toString(s));
	        return s;
	      } else if (defaults.containsKey(key)) {
	        short s = defaults.getShort(key);
	        cache.put(key, Short.toString(s));
	        return s;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public BigDecimal getBigDecimal(String key) {
	    synchronized (this) {
	      // The big-number getters skip the cache and re-read the layers on every call; values
	      // written with setProperty still show here because writes also reach the primary.
	      if (primary.containsKey(key)) {
	        return primary.getBigDecimal(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getBigDecimal(key);
	      } else {
	        return BigDecimal.ZERO;
	      }
	    }
    }

    @Override
    public BigDecimal getBigDecimal(String key, BigDecimal def) {
	    synchronized (this) {
	      if (primary.containsKey(key)) {
	        return primary.getBigDecimal(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getBigDecimal(key);
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public BigInteger getBigInteger(String key) {
	    synchronized (this) {
	      if (primary.containsKey(key)) {
	        return primary.getBigInteger(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getBigInteger(key);
	      } else {
	        return BigInteger.ZERO;
	      }
	    }
    }

    @Override
    public BigInteger getBigInteger(String key, BigInteger def) {
	    synchronized (this) {
	      if (primary.containsKey(key)) {
	        return primary.getBigInteger(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getBigInteger(key);
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public String getString(String key) {
	    synchronized (this) {
	      // A cached string is returned first even if another typed getter stored it: a primary
	      // value "5" first read by getDouble is cached as "5.0", and getString then returns
	      // "5.0".
	      if (cache.containsKey(key)) return cache.get(key);
	      if (primary.containsKey(key)) {
	        String s = primary.getString(key);
	        cache.put(key, s);
	        return s;
	      } else if (defaults.containsKey(key)) {
	        String s = defaults.getString(key);
	        // Once a default is cached, later changes made to the primary configuration directly,
	        // not through this class, stay hidden until clearProperty or clear removes the cache
	        // entry.
	        cache.put(key, s);
	        return s;
	      } else {
	        return null;
	      }
	    }
    }

    @Override
    public String getString(String key, String def) {
	    synchronized (this) {
	      if (cache.containsKey(key)) return cache.get(key);
	      if (primary.containsKey(key)) {
	        String s = primary.getString(key);
	        cache.put(key, s);
	        return s;
	      } else if (defaults.containsKey(key)) {
	        String s = defaults.getString(key);
	        cache.put(key, s);
	        return s;
	      } else {
	        return def;
	      }
	    }
    }

    @Override
    public String[] getStringArray(String key) {
	    synchronized (this) {
	      // Arrays and lists are read from the layers every time; the cache holds a single string
	      // per key, so multi-valued results are not stored there.
	      if (primary.containsKey(key)) {
	        return primary.getStringArray(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getStringArray(key);
	      } else {
	        // A new empty array is returned on a miss, so callers may use the result without a
	        // null check.
	        return new String[0];
	      }
	    }
    }

    @Override
    public List getList(String key) {
	    synchronized (this) {
	      if (primary.containsKey(key)) {
	        return primary.getList(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getList(key);
	      } else {
	        // Collections.EMPTY_LIST is immutable, so a caller that adds to the result of a missed
	        // lookup gets UnsupportedOperationException.
	        return Collections.EMPTY_LIST;
	      }
	    }
    }

    @Override
    public List getList(String key, List def) {
	    synchronized (this) {
	      if (primary.containsKey(key)) {
	        return primary.getList(key);
	      } else if (defaults.containsKey(key)) {
	        return defaults.getList(key);
	      } else {
	        // def is returned as passed, possibly null.
	        return def;
	      }
	    }
    }
}
