package com.ibm.team.calm.foundation.common.internal.rest.dto;

/**
 * The owner of a link type, as the REST service shows it: its display name.
 */
public interface LinkTypeOwnerDTO {

	/**
	 * Returns the value of the '<em><b>Owner Display Name</b></em>' attribute.
	 */
	String getOwnerDisplayName();

	/**
	 * Sets the value of the '{@link #getOwnerDisplayName <em>Owner Display Name</em>}' attribute.
	 */
	void setOwnerDisplayName(String value);

	/**
	 * Unsets the value of the '{@link #getOwnerDisplayName <em>Owner Display Name</em>}' attribute.
	 */
	void unsetOwnerDisplayName();

	/**
	 * Returns whether the value of the '{@link #getOwnerDisplayName <em>Owner Display Name</em>}' attribute is set.
	 */
	boolean isSetOwnerDisplayName();

} // LinkTypeOwnerDTO
