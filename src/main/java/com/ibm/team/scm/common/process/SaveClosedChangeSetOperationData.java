package com.ibm.team.scm.common.process;

import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.IChangeSet;

/**
 * The operation data of a change to a closed change set (its links or its comment), that process
 * advisors check before the change is saved.
 */
public class SaveClosedChangeSetOperationData {

	/**
	 * What the operation changes in the closed change set.
	 */
	public enum ChangeType {
		/** Links are added to the change set. */
		ADD_LINK,
		/** Links are removed from the change set. */
		REMOVE_LINK,
		/** The comment of the change set is changed. */
		COMMENT
	}

	private final IChangeSet changeSet;

	private final ChangeType changeType;

	private final List<? extends IAuditableHandle> links;

	/**
	 * @param changeSet the closed change set that is changed
	 * @param changeType what is changed
	 * @param links the targets of the links that are added or removed
	 */
	public SaveClosedChangeSetOperationData(IChangeSet changeSet, ChangeType changeType, List<? extends IAuditableHandle> links) {
		this.changeSet = changeSet;
		this.changeType = changeType;
		this.links = links;
	}

	public IChangeSet getChangeSet() {
		return changeSet;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	/**
	 * @return the targets of the links that are added or removed, as given
	 */
	public List<? extends IAuditableHandle> getLinks() {
		return links;
	}
}
