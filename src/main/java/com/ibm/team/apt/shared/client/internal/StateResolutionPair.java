/*
 * Pairs a workflow state handle with an optional resolution handle and compares pairs by the item
 * ids of those handles rather than by object identity.
 */
package com.ibm.team.apt.shared.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.workitem.IStateResolutionPair;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;

public class StateResolutionPair extends DojoObject implements IStateResolutionPair {

    private IUIItemHandle<IWorkflowState> fState;
    private IUIItemHandle<IWorkflowResolution> fResolution;

    public StateResolutionPair(IUIItemHandle<IWorkflowState> state,
            IUIItemHandle<IWorkflowResolution> resolution) {
        this.fState = state;
        this.fResolution = resolution;
    }

    public IUIItemHandle<IWorkflowState> getState() {
        return this.fState;
    }

    public IUIItemHandle<IWorkflowResolution> getResolution() {
        return this.fResolution;
    }

    /**
     * Equal when both states share an item id and the resolutions either are both null or share an
     * item id; a null other gives false, and the same object gives true.
     */
    public boolean isEqual(IStateResolutionPair other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        // Both this state and the other pair's state must be non-null, since each is dereferenced
        // before any null check.
        if (fState.getItemId() != other.getState().getItemId()) {
            return false;
        }
        // A missing resolution matches only another missing one, so a pair with a resolution and
        // one without are unequal even if their states match.
        if (fResolution == null || other.getResolution() == null) {
            if (fResolution == null && other.getResolution() == null) {
                return true;
            }
            return false;
        }
        if (fResolution.getItemId() != other.getResolution().getItemId()) {
            return false;
        }
        return true;
    }
}
