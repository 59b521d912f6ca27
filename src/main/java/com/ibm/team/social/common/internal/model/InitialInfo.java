package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

public interface InitialInfo extends Helper {

	/**
	 * Returns the value of the '<em><b>Social Site Info</b></em>' reference.
	 * @generated
	 */
	SocialSiteInfo getSocialSiteInfo();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getSocialSiteInfo <em>Social Site Info</em>}' reference.
	 * @generated
	 */
	void setSocialSiteInfo(SocialSiteInfo value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getSocialSiteInfo <em>Social Site Info</em>}' reference.
	 * @generated
	 */
	void unsetSocialSiteInfo();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getSocialSiteInfo <em>Social Site Info</em>}' reference is set.
	 * @generated
	 */
	boolean isSetSocialSiteInfo();

	/**
	 * Returns the value of the '<em><b>Linked Community</b></em>' reference.
	 * @generated
	 */
	ListEntry getLinkedCommunity();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getLinkedCommunity <em>Linked Community</em>}' reference.
	 * @generated
	 */
	void setLinkedCommunity(ListEntry value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getLinkedCommunity <em>Linked Community</em>}' reference.
	 * @generated
	 */
	void unsetLinkedCommunity();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getLinkedCommunity <em>Linked Community</em>}' reference is set.
	 * @generated
	 */
	boolean isSetLinkedCommunity();

	/**
	 * Returns the value of the '<em><b>Update Status Supported</b></em>' attribute.
	 * @generated
	 */
	boolean isUpdateStatusSupported();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#isUpdateStatusSupported <em>Update Status Supported</em>}' attribute.
	 * @generated
	 */
	void setUpdateStatusSupported(boolean value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#isUpdateStatusSupported <em>Update Status Supported</em>}' attribute.
	 * @generated
	 */
	void unsetUpdateStatusSupported();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.InitialInfo#isUpdateStatusSupported <em>Update Status Supported</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetUpdateStatusSupported();

	/**
	 * Returns the value of the '<em><b>Same SN Project Community</b></em>' attribute.
	 * @generated
	 */
	boolean isSameSNasProjectCommunity();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#isSameSNasProjectCommunity <em>Same SN Project Community</em>}' attribute.
	 * @generated
	 */
	void setSameSNasProjectCommunity(boolean value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#isSameSNasProjectCommunity <em>Same SN Project Community</em>}' attribute.
	 * @generated
	 */
	void unsetSameSNasProjectCommunity();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.InitialInfo#isSameSNasProjectCommunity <em>Same SN Project Community</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetSameSNasProjectCommunity();

	/**
	 * Returns the value of the '<em><b>Recent Post Configuration</b></em>' attribute.
	 * @generated
	 */
	String getRecentPostConfiguration();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getRecentPostConfiguration <em>Recent Post Configuration</em>}' attribute.
	 * @generated
	 */
	void setRecentPostConfiguration(String value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getRecentPostConfiguration <em>Recent Post Configuration</em>}' attribute.
	 * @generated
	 */
	void unsetRecentPostConfiguration();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getRecentPostConfiguration <em>Recent Post Configuration</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetRecentPostConfiguration();

	/**
	 * Returns the value of the '<em><b>Updates Refresh Interval Seconds</b></em>' attribute.
	 * @generated
	 */
	int getUpdatesRefreshIntervalSeconds();

	/**
	 * Sets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getUpdatesRefreshIntervalSeconds <em>Updates Refresh Interval Seconds</em>}' attribute.
	 * @generated
	 */
	void setUpdatesRefreshIntervalSeconds(int value);

	/**
	 * Unsets the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getUpdatesRefreshIntervalSeconds <em>Updates Refresh Interval Seconds</em>}' attribute.
	 * @generated
	 */
	void unsetUpdatesRefreshIntervalSeconds();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.InitialInfo#getUpdatesRefreshIntervalSeconds <em>Updates Refresh Interval Seconds</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetUpdatesRefreshIntervalSeconds();

}
