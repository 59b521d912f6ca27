package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

public interface SearchMethod extends Helper {

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * @generated
	 */
	String getId();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void setId(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void unsetId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getId <em>Id</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetId();

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @generated
	 */
	String getName();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getName <em>Name</em>}' attribute.
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getName <em>Name</em>}' attribute.
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getName <em>Name</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Icon Lookup</b></em>' attribute.
	 * @generated
	 */
	String getIconLookup();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getIconLookup <em>Icon Lookup</em>}' attribute.
	 * @generated
	 */
	void setIconLookup(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getIconLookup <em>Icon Lookup</em>}' attribute.
	 * @generated
	 */
	void unsetIconLookup();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.SearchMethod#getIconLookup <em>Icon Lookup</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetIconLookup();

}
