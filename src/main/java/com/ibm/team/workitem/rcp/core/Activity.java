package com.ibm.team.workitem.rcp.core;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Activity holds a list of MWorkItemWorkingCopy elements
 * These are the work items that a user elects to actively work on
 */
public interface Activity extends IAdaptable {
    
    /**
     * Raw List, so each element's type is not checked here and callers must cast it.
     */
    public List getWorkitems();
    
}
