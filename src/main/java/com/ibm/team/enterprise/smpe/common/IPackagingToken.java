package com.ibm.team.enterprise.smpe.common;

/**
 * A token is unique instance of any packaging value.
 * 
 */
public interface IPackagingToken {

	/**
	 * Get name field.
	 * 
	 * @return Name value.
	 */
	public String getName();
	
	/**
	 * Set name field.
	 * 
	 * @param name Name value.
	 */
	public void setName(String name);
	
	/**
	 * Get value field.
	 * 
	 * @return Value field.
	 */
	public String getValue();
	
	/**
	 * Set value field.
	 * 
	 * @param value Value.
	 */
	public void setValue(String value);
	
}
