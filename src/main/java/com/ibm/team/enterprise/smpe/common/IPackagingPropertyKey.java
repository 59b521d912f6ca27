package com.ibm.team.enterprise.smpe.common;

/**
 * Release specific property key lookup.
 * 
 */
public interface IPackagingPropertyKey {
	
	/**
	 * Get the property value based on the key.
	 * 
	 * @param key Property key.
	 * @return Property value for the associated key.
	 */
	public String get(String key);

}
