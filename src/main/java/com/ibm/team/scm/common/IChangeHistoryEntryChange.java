package com.ibm.team.scm.common;

import java.util.Date;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * An entry of a change history: a change set, and who added it to the history and when.
 */
public interface IChangeHistoryEntryChange extends IChangeHistoryEntry {

	IChangeSetHandle changeSet();

	/**
	 * @return who added the change set to the history, or null
	 */
	IContributorHandle createdBy();

	/**
	 * @return when the change set was added to the history
	 */
	Date creationDate();
}
