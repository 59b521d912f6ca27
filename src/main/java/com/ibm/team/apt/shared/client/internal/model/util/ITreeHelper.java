package com.ibm.team.apt.shared.client.internal.model.util;

import com.ibm.team.apt.api.client.IPlanElement;

/**
 * Gives access to the root elements of a plan's tree.
 */
public interface ITreeHelper {
    
    /**
     * Returns the top-level elements of the plan's tree.
     */
    public IPlanElement[] getRoots();

}
