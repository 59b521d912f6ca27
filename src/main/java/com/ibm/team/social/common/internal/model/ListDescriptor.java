package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface ListDescriptor extends Helper {

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * @generated
	 */
	String getId();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void setId(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void unsetId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getId <em>Id</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetId();

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @generated
	 */
	String getName();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getName <em>Name</em>}' attribute.
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getName <em>Name</em>}' attribute.
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getName <em>Name</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Views</b></em>' attribute list.
	 * The list contents are of type {@link com.ibm.team.social.common.internal.model.ViewDescriptor}.
	 * @generated
	 */
	List getViews();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getViews <em>Views</em>}' attribute list.
	 * @generated
	 */
	void unsetViews();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getViews <em>Views</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetViews();

	/**
	 * Returns the value of the '<em><b>Search Methods</b></em>' attribute list.
	 * The list contents are of type {@link com.ibm.team.social.common.internal.model.SearchMethod}.
	 * @generated
	 */
	List getSearchMethods();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getSearchMethods <em>Search Methods</em>}' attribute list.
	 * @generated
	 */
	void unsetSearchMethods();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getSearchMethods <em>Search Methods</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetSearchMethods();

	/**
	 * Returns the value of the '<em><b>Requires Search Parameters</b></em>' attribute.
	 * @generated
	 */
	boolean isRequiresSearchParameters();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#isRequiresSearchParameters <em>Requires Search Parameters</em>}' attribute.
	 * @generated
	 */
	void setRequiresSearchParameters(boolean value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#isRequiresSearchParameters <em>Requires Search Parameters</em>}' attribute.
	 * @generated
	 */
	void unsetRequiresSearchParameters();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#isRequiresSearchParameters <em>Requires Search Parameters</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetRequiresSearchParameters();

	/**
	 * Returns the value of the '<em><b>List View Url</b></em>' attribute.
	 * @generated
	 */
	String getListViewUrl();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getListViewUrl <em>List View Url</em>}' attribute.
	 * @generated
	 */
	void setListViewUrl(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getListViewUrl <em>List View Url</em>}' attribute.
	 * @generated
	 */
	void unsetListViewUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListDescriptor#getListViewUrl <em>List View Url</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetListViewUrl();

}
