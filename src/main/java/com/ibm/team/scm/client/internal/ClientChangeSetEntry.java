/*
 * Captures a ChangeHistoryEntry's change set, creator and creation date at construction and
 * returns them through the IChangeHistoryEntryChange accessors.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;

import java.util.Date;

/**
 * Client side copy of a change history entry.
 */

public class ClientChangeSetEntry implements IChangeHistoryEntryChange
{
	private final IChangeSetHandle changeSet;
	private final IContributorHandle createdBy;
	private final Date creationDate;

	/**
	 * The entry is read only here, and a null entry throws NullPointerException at the first
	 * getter call. The fields are final, so later accessor calls return the references held at
	 * construction.
	 */
	public ClientChangeSetEntry(ChangeHistoryEntry c)
	{
		changeSet = c.getChangeSet();
		createdBy = c.getCreatedBy();
		creationDate = c.getCreationDate();
	}

	public IChangeSetHandle changeSet()
	{
		return changeSet;
	}

	public IContributorHandle createdBy()
	{
		return createdBy;
	}

	public Date creationDate()
	{
		return creationDate;
	}
}
