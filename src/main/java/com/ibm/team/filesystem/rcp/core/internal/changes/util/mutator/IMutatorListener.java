package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import java.util.List;

/**
 * Listener for mutator events.
 */ 
public interface IMutatorListener { 

    /**
     * This notification is sent when all the model elements at this level of the tree
     * are in a consistent state.
     * Note: This can mean that all dirty elements have been processed but parents may not
     *       be in a consistent state.
     * @param children A list of Mutations or CompareToNodes
     */
    public void refreshProgress(List children);

    /**
     * This notification is sent when that top level node associated with this tree was
     * refreshed.
     * @param mutatedOrRemoved A list of FileTree mutations that were refreshed during the
     *        last refresh
     */
    public void refreshCompleted(List mutatedOrRemoved);

}
