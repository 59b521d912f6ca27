package com.ibm.team.interop.client.rest;

import java.util.List;

/**
 * A synchronization rule, read and saved through the interop REST client.
 */
public interface IRestSyncRule {
	/**
	 * Returns the name
	 */
	String getName();

	/**
	 * Sets the name
	 * 
	 * @param name
	 *            must not be <code>null</code>
	 */
	void setName(String name);

	/**
	 * Returns the name of the external type that this rule is for
	 */
	String getExternalTypeName();

	/**
	 * Sets the name of the external type.
	 * 
	 * @param externalTypeName
	 *            must not be <code>null</code>
	 */
	void setExternalTypeName(String externalTypeName);

	/**
	 * Returns the name of the item type that this rule is for
	 */
	String getSyncItemTypeName();

	/**
	 * Returns the property mappings for this sync item type
	 */
	List<IRestPropertyMapping> getPropertyMappings();
}
