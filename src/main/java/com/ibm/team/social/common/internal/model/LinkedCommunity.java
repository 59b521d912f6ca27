package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface LinkedCommunity extends SimpleItem, LinkedCommunityHandle {

	/**
	 * Returns the value of the '<em><b>Owner</b></em>' reference.
	 * @generated
	 */
	IAuditableHandle getOwner();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getOwner <em>Owner</em>}' reference.
	 * @generated
	 */
	void setOwner(IAuditableHandle value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getOwner <em>Owner</em>}' reference.
	 * @generated
	 */
	void unsetOwner();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getOwner <em>Owner</em>}' reference is set.
	 * @generated
	 */
	boolean isSetOwner();

	/**
	 * Returns the value of the '<em><b>Entry Uri</b></em>' attribute.
	 * @generated
	 */
	String getEntryUri();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getEntryUri <em>Entry Uri</em>}' attribute.
	 * @generated
	 */
	void setEntryUri(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getEntryUri <em>Entry Uri</em>}' attribute.
	 * @generated
	 */
	void unsetEntryUri();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getEntryUri <em>Entry Uri</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetEntryUri();

	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * @generated
	 */
	String getTitle();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getTitle <em>Title</em>}' attribute.
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getTitle <em>Title</em>}' attribute.
	 * @generated
	 */
	void unsetTitle();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getTitle <em>Title</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetTitle();

	/**
	 * Returns the value of the '<em><b>View Url</b></em>' attribute.
	 * @generated
	 */
	String getViewUrl();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getViewUrl <em>View Url</em>}' attribute.
	 * @generated
	 */
	void setViewUrl(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getViewUrl <em>View Url</em>}' attribute.
	 * @generated
	 */
	void unsetViewUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getViewUrl <em>View Url</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetViewUrl();

	/**
	 * Returns the value of the '<em><b>Server Url</b></em>' attribute.
	 * @generated
	 */
	String getServerUrl();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getServerUrl <em>Server Url</em>}' attribute.
	 * @generated
	 */
	void setServerUrl(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getServerUrl <em>Server Url</em>}' attribute.
	 * @generated
	 */
	void unsetServerUrl();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.LinkedCommunity#getServerUrl <em>Server Url</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetServerUrl();

}
