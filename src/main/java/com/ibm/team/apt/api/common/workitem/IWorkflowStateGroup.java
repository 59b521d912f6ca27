package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * Simple interface for accessing workflow states and resolutions at the project
 * level.
 */
public interface IWorkflowStateGroup extends IUIItem {

    /** @jazz-public API */
    String OPEN_STATES_GROUP = "open"; //$NON-NLS-1$

    /** @jazz-public API */
    String CLOSED_STATES_GROUP = "closed"; //$NON-NLS-1$

    /** @jazz-public API */
    String IN_PROGRESS_STATES_GROUP = "inprogress"; //$NON-NLS-1$

    // Public API Members

    /** @jazz-public API */
    String getId();

    /**
     * @return the id of the top-level group this group belongs to, or null
     */
    String getTopLevelGroupId();

    /**
     * Determine whether or not a state/resolution pair are in this group.
     *
     * @param stateResolutionPair
     * @return true if this group contains the provided state/resolution pair,
     *         otherwise false.
     *
     * @jazz-public PROPERTY("contains") API
     */
    boolean contains( IStateResolutionPair stateResolutionPair );

    /**
     * Returns true if the state only is contained in the group.
     *
     * @param state
     * @return true if the state is contained in the group, not taking
     *         resolutions into account.
     *
     * @jazz-public API
     */
    boolean containsState( IUIItemHandle<IWorkflowState> state );

    /**
     * Get set of state and resolution pairs contained in the group.
     *
     * @return the set of state resolution pairs that are contained in the
     *         group.
     *
     * @jazz-public PROPERTY("stateResolutionPairs") API
     */
    IStateResolutionPair[] getStateResolutionPairs();

}
