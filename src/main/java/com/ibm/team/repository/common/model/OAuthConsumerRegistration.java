package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * The registration of an OAuth consumer: its key, its secret and how the secret is encoded,
 * and whether it is trusted.
 */
public interface OAuthConsumerRegistration extends SimpleItem, OAuthConsumerRegistrationHandle {
	String getKey();

	void setKey(String value);

	void unsetKey();

	boolean isSetKey();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	IContent getSecret();

	void setSecret(IContent value);

	void unsetSecret();

	boolean isSetSecret();

	OAuthSecretType getSecretType();

	void setSecretType(OAuthSecretType value);

	void unsetSecretType();

	boolean isSetSecretType();

	boolean isTrusted();

	void setTrusted(boolean value);

	void unsetTrusted();

	boolean isSetTrusted();

	String getPreAuthorizedUserId();

	void setPreAuthorizedUserId(String value);

	void unsetPreAuthorizedUserId();

	boolean isSetPreAuthorizedUserId();

	String getComponentId();

	void setComponentId(String value);

	void unsetComponentId();

	boolean isSetComponentId();

	/**
	 * The item type of OAuth consumer registrations.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getOAuthConsumerRegistration().getName(), RepositoryPackage.eNS_URI);

}
