/*
 * Declares the repository contributor, meaning a user. Its item type is looked up in the registry
 * by the model package's contributor class name and namespace URI. It also holds property-name
 * strings and get/set pairs for name, user id, email address, archived flag and a details handle.
 */
package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A contributor: a user of the repository.
 */
public interface IContributor extends IAuditable, IContributorHandle {

	/**
	 * The item type of contributors.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getContributor().getName(), RepositoryPackage.eNS_URI);

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String USERID_PROPERTY = "userId"; //$NON-NLS-1$

	String EMAIL_ADDRESS_PROPERTY = "emailAddress"; //$NON-NLS-1$

	String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$

	String DETAILS_PROPERTY = "details"; //$NON-NLS-1$

	String getName();

	void setName(String name);

	String getUserId();

	void setUserId(String userId);

	String getEmailAddress();

	void setEmailAddress(String emailAddress);

	boolean isArchived();

	void setArchived(boolean archived);

	/**
	 * Details are referenced by handle rather than as loaded data.
	 */
	IContributorDetailsHandle getDetails();

	void setDetails(IContributorDetailsHandle details);
}
