package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;

import java.sql.Timestamp;
import java.util.List;

/**
 * Represents information about a single change set.
 * 
 */
public class ChangeSetInfo {
	/**
	 * Describes the state of the change set
	 * 
	 */
	public enum State {
		/**
		 * The ChangeSet constructor maps stored values 0 to 3 onto these constants one by one. The
		 * mapping is explicit, so it does not depend on ordinal().
		 */
		open, completed, committed, discarded
	}

	private final String id;
	private final String name;
	private final State state;
	private final Timestamp creationTime, modified;
	private final IContributor creator, modifiedBy;
	private final String parentStreamId, componentId;
	/**
	 * A raw List, stored and returned as the same reference that was passed in.
	 */
	private final List mergedFrom;

	/**
	 * Returns true iff the other object is another ChangeSetInfo object that
	 * has the same change set id.
	 * 
	 * @param obj
	 *            some other instance to compare against
	 * @return true iff this object is equal to obj
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass never equals a ChangeSetInfo, even
		// with the same id, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		ChangeSetInfo other = (ChangeSetInfo) obj;
		// Only the id is compared, and two instances with null ids are equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Computes a hashCode based on the change set id
	 * 
	 * @return a hash code based on the change set id
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id is hashed, which is consistent with equals. A null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Creates a change set bean from the primitive values
	 * 
	 * @param id
	 * @param name
	 * @param state
	 * @param creator
	 * @param creationTime
	 * @param modified
	 * @param modifiedBy
	 * @param parentStreamId
	 * @param componentId
	 * @param mergedFrom
	 */
	public ChangeSetInfo(String id, String name, State state,
			IContributor creator, Timestamp creationTime, Timestamp modified,
			IContributor modifiedBy, String parentStreamId, String componentId,
			List mergedFrom) {
		this.id = id;
		this.name = name;
		this.state = state;
		this.creator = creator;
		this.creationTime = creationTime;
		this.modified = modified;
		this.modifiedBy = modifiedBy;
		this.parentStreamId = parentStreamId;
		this.componentId = componentId;
		this.mergedFrom = mergedFrom;
	}

	/**
	 * Creates a ChangeSetInfo bean out of a given change set, taking the
	 * primitive attributes from the ChangeSet that's passed, and the contributor
	 * and item ids that are directly related to it from the other arguments.
	 * 
	 * @param changeSet
	 *            the ChangeSet containing primitive attributes
	 * @param creator
	 *            the contributor who created the change set
	 * @param modifiedBy
	 *            the last modifier of the change set
	 * @param parentStreamId
	 *            the item id of the stream that the change set is based on
	 * @param componentId
	 *            the item id of the component under which the change set was
	 *            created
	 */
	public ChangeSetInfo(ChangeSet changeSet, IContributor creator,
			IContributor modifiedBy, String parentStreamId, String componentId) {
		// A null changeSet fails here with a NullPointerException.
		this.id = changeSet.getId();
		this.name = changeSet.getName();
		this.creationTime = changeSet.getCreationTime();
		this.modified = changeSet.getModified();
		this.mergedFrom = changeSet.getMergedFrom();

		// maps the stored state value of the change set to a State
		switch (changeSet.getState().getValue()) {
		// Stored 0 = open, 1 = completed, 2 = committed, 3 = discarded. Any other value throws, so
		// the final state field is always assigned.
		case 0:
			state = State.open;
			break;
		case 1:
			state = State.completed;
			break;
		case 2:
			state = State.committed;
			break;
		case 3:
			state = State.discarded;
			break;
		default:
			throw new IllegalArgumentException(
					"unexpected ChangeSet state: " + changeSet.getState()); //$NON-NLS-1$
		}
		this.creator = creator;
		this.modifiedBy = modifiedBy;
		this.parentStreamId = parentStreamId;
		this.componentId = componentId;
	}

	/**
	 * Returns an identifier for the change set.
	 * 
	 * @return the id of the change set
	 */
	public String getChangeSetId() {
		return id;
	}

	/**
	 * Returns the name of the change set, which provides some description of
	 * the change set.
	 * 
	 * @return the name of the change set
	 */
	public String getChangeSetName() {
		return name;
	}

	/**
	 * Returns the current state of the change set
	 * 
	 * @return the current state of the change set
	 */
	public State getState() {
		return state;
	}

	/**
	 * Returns the contributor that created the change set
	 * 
	 * @return the contributor that created the change set
	 */
	public IContributor getCreator() {
		return creator;
	}

	/**
	 * Return the creation time of the change set
	 * 
	 * @return the creation time
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * Returns the last modification time when something on the change set has
	 * changed
	 * 
	 * @return the latest modification time of the change set
	 */
	public Timestamp getModified() {
		return modified;
	}

	/**
	 * Returns the contributor who last modified any aspect of the change set
	 * 
	 * @return the contributor who last modified any aspect of the change set
	 */
	public IContributor getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * Returns the item id of the configuration that the change set is based on.
	 * 
	 * @return the item id of the parent configuration
	 */
	public String getParentStream() {
		return parentStreamId;
	}

	/**
	 * Returns the configuration item id of the component that contains this
	 * change set
	 * 
	 * @return the item id of the containing component
	 */
	public String getComponent() {
		return componentId;
	}

	/**
	 * Returns the merged-from information of the change set
	 * 
	 * @return the merged-from information of the change set
	 */
	public List getMergedFrom() {
		return mergedFrom;
	}
}
