package com.ibm.team.scm.client.events;

import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

/**
 * Fired with type SET_WORK_ITEMS after the work items of one change set are set. The list holds
 * the affected items.
 */
public interface IWorkItemsModificationEvent extends IWorkspaceEvent {
    
    /**
     * Event type string indicating that the work items associated with a change set have been set.
     */
    public static final String SET_WORK_ITEMS = "com.ibm.team.scm.SetWorkItems"; //$NON-NLS-1$
    
    /**
     * Returns a list of work items that were affected by the operation.
     * 
     * @return The list of work items affected by the event.
     */
    public List getWorkItems();
    
    /**
     * Returns a handle to the change set that was affected.
     * @return The change set that was affected.
     */
    public IChangeSetHandle getChangeSet();

}
