package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.List;

/**
 * The record of a contributor: its name, e-mail address, its user ids and the identities (item ids
 * of contributors) it stands for.
 */
public interface IContributorRecord extends IAuditable, IContributorRecordHandle {

	/**
	 * The item type of contributor records.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getContributorRecord().getName(), RepositoryPackage.eNS_URI);

	String getName();

	void setName(String name);

	String getEmailAddress();

	void setEmailAddress(String emailAddress);

	boolean isArchived();

	List<IContributorUserId> getUserIds();

	List<IContributorIdentity> getIdentities();
}
