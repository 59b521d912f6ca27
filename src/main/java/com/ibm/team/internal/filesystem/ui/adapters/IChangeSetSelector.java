package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * Provides a means of retrieving information about the most-recently selected change set.
 */
public interface IChangeSetSelector {
    
    /**
     * Answers the most-recently selected change set.
     * 
     * @return the most recently selected change set item, or <code>null</code> if no change set
     * is selected
     */
    public ItemId<IChangeSet> getSelectedChangeSet();
    
}
