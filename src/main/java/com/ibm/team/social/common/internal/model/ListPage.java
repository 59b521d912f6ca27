package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface ListPage extends Helper {

	/**
	 * Returns the value of the '<em><b>Size</b></em>' attribute.
	 * @generated
	 */
	int getSize();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListPage#getSize <em>Size</em>}' attribute.
	 * @generated
	 */
	void setSize(int value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListPage#getSize <em>Size</em>}' attribute.
	 * @generated
	 */
	void unsetSize();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListPage#getSize <em>Size</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetSize();

	/**
	 * Returns the value of the '<em><b>Start Index</b></em>' attribute.
	 * @generated
	 */
	int getStartIndex();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListPage#getStartIndex <em>Start Index</em>}' attribute.
	 * @generated
	 */
	void setStartIndex(int value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListPage#getStartIndex <em>Start Index</em>}' attribute.
	 * @generated
	 */
	void unsetStartIndex();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListPage#getStartIndex <em>Start Index</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetStartIndex();

	/**
	 * Returns the value of the '<em><b>Total Results</b></em>' attribute.
	 * @generated
	 */
	int getTotalResults();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.ListPage#getTotalResults <em>Total Results</em>}' attribute.
	 * @generated
	 */
	void setTotalResults(int value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListPage#getTotalResults <em>Total Results</em>}' attribute.
	 * @generated
	 */
	void unsetTotalResults();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListPage#getTotalResults <em>Total Results</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetTotalResults();

	/**
	 * Returns the value of the '<em><b>Entries</b></em>' attribute list.
	 * The list contents are of type {@link com.ibm.team.social.common.internal.model.ListEntry}.
	 * @generated
	 */
	List getEntries();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListPage#getEntries <em>Entries</em>}' attribute list.
	 * @generated
	 */
	void unsetEntries();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListPage#getEntries <em>Entries</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetEntries();

	/**
	 * Returns the value of the '<em><b>Tags</b></em>' attribute list.
	 * The list contents are of type {@link com.ibm.team.social.common.internal.model.Tag}.
	 * @generated
	 */
	List getTags();

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.ListPage#getTags <em>Tags</em>}' attribute list.
	 * @generated
	 */
	void unsetTags();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ListPage#getTags <em>Tags</em>}' attribute list is set.
	 * @generated
	 */
	boolean isSetTags();

}
