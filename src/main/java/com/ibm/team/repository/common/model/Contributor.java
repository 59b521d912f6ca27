package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.UUID;

/**
 * A user of the repository.
 */
public interface Contributor extends Auditable, ContributorHandle, IContributor {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getEmailAddress();

	void setEmailAddress(String value);

	void unsetEmailAddress();

	boolean isSetEmailAddress();

	String getUserId();

	void setUserId(String value);

	void unsetUserId();

	boolean isSetUserId();

	IContributorDetailsHandle getDetails();

	void setDetails(IContributorDetailsHandle value);

	void unsetDetails();

	boolean isSetDetails();

	boolean isArchived();

	void setArchived(boolean value);

	void unsetArchived();

	boolean isSetArchived();

	/**
	 * The item id of the administrator.
	 */
	UUID ADMIN_UUID = UUID.valueOf("_KGRY4CFWEdq-WY5y7lROQw"); //$NON-NLS-1$

	/**
	 * The item id of the guest.
	 */
	UUID GUEST_UUID = UUID.valueOf("_OIi3MCDNEdu1A6FdF3RHyQ"); //$NON-NLS-1$

	/**
	 * The state id of the administrator as the repository creates it.
	 */
	UUID ADMIN_CURRENT_STATE_UUID = UUID.valueOf("_BNmR9xciSGWUJC3_N5cz-A"); //$NON-NLS-1$

	/**
	 * The state id of the guest as the repository creates it.
	 */
	UUID GUEST_CURRENT_STATE_UUID = UUID.valueOf("_gYn1gvKcQDe4BnWNoLm0pg"); //$NON-NLS-1$

}
