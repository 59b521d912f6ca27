/*
 * Holds an immutable summary of one change set: its id, name, lifecycle State, creation and
 * modification times and contributors, plus the parent stream and component ids. It is built
 * either from explicit values or from a model ChangeSet, whose numeric state code is translated
 * into State. Equality and hashing use only the id, so two infos with the same id count as one set
 * element or map key even when their other fields differ.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;

import java.sql.Timestamp;

public class ChangeSetInfo {

    /**
     * The only field read by equals and hashCode; it may be null, and two null ids compare equal.
     */
    private final String id;
    private final String name;
    private final State state;
    private final Timestamp creationTime;
    private final Timestamp modified;
    private final IContributor creator;
    private final IContributor modifiedBy;
    private final String parentStreamId;
    private final String componentId;

    /**
     * Declaration order matches the numeric codes mapped in the ChangeSet constructor: open 0,
     * completed 1, committed 2, discarded 3.
     */
    public enum State {
        open, completed, committed, discarded;
    }

    public ChangeSetInfo(String id, String name, State state, IContributor creator, Timestamp creationTime, Timestamp lastModified,
            IContributor lastModifiedBy, String parentStreamId, String componentId) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.creator = creator;
        this.creationTime = creationTime;
        this.modified = lastModified;
        this.modifiedBy = lastModifiedBy;
        this.parentStreamId = parentStreamId;
        this.componentId = componentId;
    }

    /**
     * Id, name and both timestamps are read from changeSet, while the contributors and the parent
     * stream and component ids come from the arguments.
     */
    public ChangeSetInfo(ChangeSet changeSet, IContributor creator, IContributor modifiedBy, String parentStreamId, String componentId) {
        this.id = changeSet.getId();
        this.name = changeSet.getName();
        this.creationTime = changeSet.getCreationTime();
        this.modified = changeSet.getModified();

        // Map the model's change set state values onto State
        switch (changeSet.getState().getValue()) {
        case 0:
            this.state = State.open;
            break;
        case 1:
            this.state = State.completed;
            break;
        case 2:
            this.state = State.committed;
            break;
        case 3:
            this.state = State.discarded;
            break;
        // Any other code fails construction, e.g. a state value of 4 throws
        // IllegalArgumentException, so an info built this way always has one of the four states.
        default:
            throw new IllegalArgumentException("unexpected ChangeSet state: " + changeSet.getState());
        }

        this.creator = creator;
        this.modifiedBy = modifiedBy;
        this.parentStreamId = parentStreamId;
        this.componentId = componentId;
    }

    /**
     * Hashes only the id to stay consistent with equals; a null id gives 31 * 1 + 0 = 31.
     */
    @Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain ChangeSetInfo
        // with the same id.
        if (getClass() != obj.getClass())
            return false;
        ChangeSetInfo other = (ChangeSetInfo) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public String getChangeSetId() {
        return id;
    }

    public String getChangeSetName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public IContributor getCreator() {
        return creator;
    }

    public Timestamp getCreationTime() {
        return creationTime;
    }

    public Timestamp getModified() {
        return modified;
    }

    public IContributor getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Returns the stored id string, not a stream object.
     */
    public String getParentStream() {
        return parentStreamId;
    }

    public String getComponent() {
        return componentId;
    }
}
