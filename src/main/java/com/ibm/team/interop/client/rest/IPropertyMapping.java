package com.ibm.team.interop.client.rest;

/**
 * A property mapping. Maps an external property to an property of the internal
 * sync item
 * 
 */
public interface IPropertyMapping {
	/**
	 * Returns the external property name
	 */
	String getExternalPropertyName();

	/**
	 * Returns the item property name
	 */
	String getItemPropertyName();

	/**
	 * Returns whether the property should be synced from external values to item
	 * values
	 */
	boolean isIncoming();

	/**
	 * Returns whether the property should be synced from internal item values to
	 * external values
	 */
	boolean isOutgoing();
}
