package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * An item representing a state and a resolution.
 */
public interface IStateResolutionPair {

    // Hidden Members

    IUIItemHandle<IWorkflowState> getState();

    IUIItemHandle<IWorkflowResolution> getResolution();

    /**
     * Compare pairs with isEqual, because equals is not redeclared here.
     */
    boolean isEqual( IStateResolutionPair that );

}
