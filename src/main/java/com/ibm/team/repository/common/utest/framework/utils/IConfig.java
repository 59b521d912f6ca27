/*
 * Declares a store of named values that can be cloned and serialized. Values go in through typed
 * putProperty overloads or bulk add calls. They come back through getProperty variants that take a
 * default, typed getProperty...Value accessors, or iterators over keys and values.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Cloneable adds no method, and Object.clone is protected, so clone is declared public below to
 * make it callable through this interface.
 */
public interface IConfig extends Cloneable, Serializable {

	public void add(Properties p);
	
	public void add(File f) throws Exception;
	
	public void add(IConfig c);
	
	public Object clone() throws CloneNotSupportedException;
	
	public void putProperty(String name, Object value);
	
	public void putProperty(String name, double value);
	
	public void putProperty(String name, int value);
	
	public void putProperty(String name, boolean value);
	
	/**
	 * A call putProperty(name, null) binds to this String overload, because String is more
	 * specific than the Object overload.
	 */
	public void putProperty(String name, String value);
	
	public void putProperty(String name, float value);
	
	public void putProperty(String name, long value);
	
	public void putProperty(String name, byte value);
	
	public Object getProperty(String name);
	
	/**
	 * A call getProperty(name, null) does not compile, since no reference-typed overload here is
	 * more specific than the others. The null must be cast to pick one.
	 */
	public String getProperty(String name, String defaultValue);
	
	public String getStringProperty(String name);
	
	public Double getProperty(String name, Double defaultValue);
	
	public Integer getProperty(String name, Integer defaultValue);
	
	public Long getProperty(String name, Long defaultValue);
	
	public Float getProperty(String name, Float defaultValue);
	
	public Byte getProperty(String name, Byte defaultValue);
	
	public Boolean getProperty(String name, Boolean defaultValue);
	
	public double getProperty(String name, double defaultValue);
	
	/**
	 * An int argument binds here rather than to the Integer overload, so getProperty("n", 5) calls
	 * the primitive version.
	 */
	public int getProperty(String name, int defaultValue);
	
	public boolean getProperty(String name, boolean defaultValue);
	
	public float getProperty(String name, float defaultValue);
	
	public long getProperty(String name, long defaultValue);
	
	public byte getProperty(String name, byte defaultValue);
	
	public double getPropertyDoubleValue(String name);
	
	public int getPropertyIntValue(String name);
	
	public byte getPropertyByteValue(String name);
	
	public String getPropertyStringValue(String name);
	
	public boolean getPropertyBooleanValue(String name);
	
	public float getPropertyFloatValue(String name);
	
	public long getPropertyLongValue(String name);
		
	public Iterator<Object> getPropertyValues();
	
	public Iterator<Object> getPropertyKeys();
	
	public Object deepCopy() throws CloneNotSupportedException;
	
	public void clear();
	
	public void removeProperty(String name);
	
	public boolean hasProperty(String name);
	
	/**
	 * Every class inherits toString from Object, so this declaration places no extra demand on
	 * implementers.
	 */
	public String toString();

}
