package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface Property extends Helper {

	/**
	 * Returns the value of the '<em><b>Key</b></em>' attribute.
	 * @generated
	 */
	String getKey();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.Property#getKey <em>Key</em>}' attribute.
	 * @generated
	 */
	void setKey(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.Property#getKey <em>Key</em>}' attribute.
	 * @generated
	 */
	void unsetKey();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.Property#getKey <em>Key</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetKey();

	/**
	 * Returns the value of the '<em><b>Values</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * @generated
	 */
	List getValues();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.Property#getValues <em>Values</em>}' attribute list.
	 * @generated
	 */
	void unsetValues();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.Property#getValues <em>Values</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetValues();

}
