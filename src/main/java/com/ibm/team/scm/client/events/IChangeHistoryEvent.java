package com.ibm.team.scm.client.events;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowNodeHandle;

import java.util.List;

/**
 * This event is issued when change history (change sets, baselines, etc) is modified.
 * 
 */
public interface IChangeHistoryEvent extends IWorkspaceEvent {
    
    /**
     * Event type string indicating that the change sets associated
     * with the workspace connection have been delivered.
     */
    public static final String DELIVER = "com.ibm.team.scm.ChangeHistoryEvent.Deliver"; //$NON-NLS-1$
    
    /**
     * Event type string indicating that the change sets associated
     * with the workspace connection have been accepted.
     */
    public static final String ACCEPT_CHANGESETS = "com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets"; //$NON-NLS-1$

    /**
     * Event type string indicating that the changes made to the repository through the connection where Accepted as well as change sets and associoated components as closed, latter, 
     * 
     * @see com.ibm.team.scm.client.events.IAcceptEvent
     * @see com.ibm.team.scm.client.events.IChangeSetEvent
     */
    public static final String ACCEPT_COMBINED = "com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined"; //$NON-NLS-1$

    /**
     * Event type string indicating that the change sets associated
     * with the workspace connection have been closed.
     */
    public static final String CLOSE_CHANGE_SETS = "com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets"; //$NON-NLS-1$

    /** 
     * Event type string indicating that the change set associated
     * with this workspace connection has been created. 
     */
    public static final String CREATE_CHANGE_SET = "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet"; //$NON-NLS-1$
    
    /**
     * Event type string indicating that the change sets associated
     * with the workspace connection have been discarded.
     */
    public static final String DISCARD_CHANGE_SETS = "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet"; //$NON-NLS-1$

    /**
     * Event type string indicating that the conflicts information has been updated. 
     * For example there was a conflict that is resolved and hence removed, or a new conflict got created.
     */
    public static final String CONFLICTS_UPDATED = "com.ibm.team.scm.ConflictUpdate"; //$NON-NLS-1$

    /**
     * Event type string indicating that the change history has been rebased.
     */
    public static final String HISTORY_RESTRUCTURED = "com.ibm.team.scm.HistoryRestructure"; //$NON-NLS-1$
    
    /**
     * Retrieves the list of change sets for which this event was triggered.  This list
     * will contain instances of IChangeSet.
     * 
     * @return The list of change sets for which this event was triggered.
     */
    public List getChangeSets();

    /**
     * Retrieves the list of baselines for which this event was triggered.  This list
     * will contain instances of IBaseline and may be empty.
     * 
     * @return The list of baselines for which this event was triggered.
     */
    public List getBaselines();

    /**
     * Returns an IComponentHandle identifying the component that was modified.
     * 
     * @return The component handle.
     */
    public IComponentHandle getComponent();

    /**
     * Returns the target stream a deliver has occured into. May be null if this event
     * is not related to a deliver.
     * @return target stream or null
     * 
     */
    public IFlowNodeHandle getDeliverTarget();

}
