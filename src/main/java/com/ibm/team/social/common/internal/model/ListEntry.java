package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface ListEntry extends Helper {

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * @generated
	 */
	String getId();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void setId(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void unsetId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListEntry#getId <em>Id</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetId();

	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * @generated
	 */
	String getTitle();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getTitle <em>Title</em>}' attribute.
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getTitle <em>Title</em>}' attribute.
	 * @generated
	 */
	void unsetTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListEntry#getTitle <em>Title</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetTitle();

	/**
	 * Returns the value of the '<em><b>Url</b></em>' attribute.
	 * @generated
	 */
	String getUrl();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getUrl <em>Url</em>}' attribute.
	 * @generated
	 */
	void setUrl(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getUrl <em>Url</em>}' attribute.
	 * @generated
	 */
	void unsetUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListEntry#getUrl <em>Url</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetUrl();

	/**
	 * Returns the value of the '<em><b>Properties</b></em>' attribute list.
	 * The list contents are of type {@link com.ibm.team.social.common.internal.model.Property}.
	 * @generated
	 */
	List getProperties();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getProperties <em>Properties</em>}' attribute list.
	 * @generated
	 */
	void unsetProperties();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListEntry#getProperties <em>Properties</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetProperties();

	/**
	 * Returns the value of the '<em><b>Child Entries</b></em>' attribute list.
	 * The list contents are of type {@link com.ibm.team.social.common.internal.model.ListEntry}.
	 * @generated
	 */
	List getChildEntries();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListEntry#getChildEntries <em>Child Entries</em>}' attribute list.
	 * @generated
	 */
	void unsetChildEntries();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListEntry#getChildEntries <em>Child Entries</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetChildEntries();

}
