package com.ibm.team.scm.client.events;

/**
 * This event is fired when the user updates their component hierarchy in the local history.
 * 
 */
public interface IComponentHierarchyUpdateEvent extends IWorkspaceEvent {
    /**
     * This event is fired when the user updates their component hierarchy in the local history.
     */
    public static final String HIERARCHY_UPDATED = "com.ibm.team.scm.ComponentHierarchyUpdate"; //$NON-NLS-1$
}
