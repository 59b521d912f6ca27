package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.UUID;

/**
 * The record of a user: its user ids and the contributors it stands for.
 */
public interface ContributorRecord extends Auditable, ContributorRecordHandle, IContributorRecord {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getEmailAddress();

	void setEmailAddress(String value);

	void unsetEmailAddress();

	boolean isSetEmailAddress();

	boolean isArchived();

	void setArchived(boolean value);

	void unsetArchived();

	boolean isSetArchived();

	List<IContributorUserId> getUserIds();

	void unsetUserIds();

	boolean isSetUserIds();

	List<IContributorIdentity> getIdentities();

	void unsetIdentities();

	boolean isSetIdentities();

	IContributorDetailsHandle getDetails();

	void setDetails(IContributorDetailsHandle value);

	void unsetDetails();

	boolean isSetDetails();

	/**
	 * The item id of the administrator's record.
	 */
	UUID ADMIN_UUID = Contributor.ADMIN_UUID;

	/**
	 * The item id of the guest's record.
	 */
	UUID GUEST_UUID = Contributor.GUEST_UUID;

	UUID ADMIN_CURRENT_STATE_UUID = Contributor.ADMIN_CURRENT_STATE_UUID;

	UUID GUEST_CURRENT_STATE_UUID = Contributor.GUEST_CURRENT_STATE_UUID;

}
