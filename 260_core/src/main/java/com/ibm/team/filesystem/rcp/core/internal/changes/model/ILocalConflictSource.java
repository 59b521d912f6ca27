/*
 * Holds a component sync context's local conflict items, which update refreshes and dispose
 * releases.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILocalConflictSource {

    public List<ILocalConflictItem> getConflicts();
    
    public void dispose();

    void update(IProgressMonitor monitor);
    
    IComponentSyncContext getModel();
}
