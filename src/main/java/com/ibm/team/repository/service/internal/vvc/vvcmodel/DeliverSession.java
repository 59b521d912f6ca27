/*
 * Declares a deliver session item that links a source configuration, a target configuration and a
 * list of selected change sets. It also tracks the session's state and operation type, its creator
 * and creation time, a change ID, a title and a target change set handle. Each feature has get,
 * set, unset and isSet methods, except the selected change sets list, which has no setter.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;

public interface DeliverSession extends SimpleItem, DeliverSessionHandle {
    /*
     * Deliver session state
     */
    public DeliverSessionState getState();

    /**
     * The state is one of the four DeliverSessionState constants; this interface places no limit
     * on which state may follow which.
     */
    public void setState( DeliverSessionState state);

    public void unsetState();

    public boolean isSetState();
    /*
     * Source configuration handle
     */
    public IConfigurationHandle getSource();

    public void setSource( IConfigurationHandle source);

    public void unsetSource();

    public boolean isSetSource();
    /*
     * List of selected ChangeSets
     */
    public List getSelectedChangeSets();

    /**
     * The list is raw, so its element type is not declared here, and without a setter this
     * interface gives no way to swap in a new list.
     */
    public void unsetSelectedChangeSets();

    public boolean isSetSelectedChangeSets();
    /*
     * Target configuration handle
     */
    public IConfigurationHandle getTarget();

    public void setTarget( IConfigurationHandle target);

    public void unsetTarget();

    public boolean isSetTarget();
    /*
     * Creation time of the DeliverSession
     */
    public Timestamp getCreationTime();

    public void setCreationTime( Timestamp creationTime);

    public void unsetCreationTime();

    public boolean isSetCreationTime();
    /*
     * Handle of the creator of the DeliverSession
     */
    public IContributorHandle getCreator();

    public void setCreator( IContributorHandle creator);

    public void unsetCreator();

    public boolean isSetCreator();
    /*
     * Deliver operation type
     */
    public DeliverOperationType getType();

    /**
     * The type is REBASE_LITERAL or DELIVER_LITERAL from DeliverOperationType.
     */
    public void setType( DeliverOperationType type);

    public void unsetType();

    public boolean isSetType();
    /*
     * Change ID
     */
    public String getChangeId();

    public void setChangeId( String changeId);

    public void unsetChangeId();

    public boolean isSetChangeId();
    /*
     * Title
     */
    public String getTitle();

    public void setTitle( String changeTitle);

    public void unsetTitle();

    public boolean isSetTitle();
    /*
     * Handle of the target ChangeSet
     */
    public IChangeSetHandle getTargetChangeSet();

    /**
     * The target change set is a handle separate from the selected list, and nothing here ties it
     * to any entry in that list.
     */
    public void setTargetChangeSet( IChangeSetHandle targetChangeSet);

    public void unsetTargetChangeSet();

    public boolean isSetTargetChangeSet();
}
