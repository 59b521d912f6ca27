package com.ibm.es.nuvo.crawler.adapter;

import java.util.EnumSet;

/**
 * Definition of a configuration option.
 */
public interface ConfigurationElement {
	
	/**
	 * The type decides which typed accessors an element is expected to support.
	 */
	public enum Type {
		STRING,
		BOOLEAN,	
		LONG,
		LIST
	}
	
	/**
	 * Attributes combine freely in an EnumSet, for example MANDATORY together with ENCRYPT.
	 */
	public enum Attribute {
		MANDATORY,
		ENCRYPT,
		NO_FORCE,
		HIDDEN,
		READONLY		
	}
	
	public String getName();
	
	public Type getType();
	
	public boolean isMandatory();
	
	public EnumSet<Attribute> getAttributes();

	/**
	 * Return current configuration value as a string.
	 * 
	 * @return the configuration value as a string
	 */
	public String getString() throws AdapterException;
	/**
	 * Accessors that do not match getType() are not expected to work.
	 */
	public void setString(String value) throws AdapterException;
	public boolean getBoolean() throws AdapterException;
	public void setBoolean(boolean value) throws AdapterException;
	public long getLong() throws AdapterException;
	public void setLong(long value) throws AdapterException;
	public ListConfiguration getList() throws AdapterException;	
		
}
