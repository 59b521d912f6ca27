/*
 * Wraps a work item and its repository as a search result entry, and both are required to be
 * non-null when the entry is built. getAdapter returns the work item itself or its item handle,
 * under either the work-item handle type or the general item handle type. Any other class is
 * resolved by the superclass.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class LcsSearchResultWorkItemEntry extends LcsSearchResultEntry {
    private ITeamRepository fRepo;
    private IWorkItem fWorkItem;
    
    public LcsSearchResultWorkItemEntry(ITeamRepository repo, IWorkItem workItem) {
        // Both are checked up front because the getters and getAdapter use the fields with no
        // further null checks.
        if (repo == null || workItem == null) {
            throw new IllegalArgumentException();
        }
        
        fRepo = repo;
        fWorkItem = workItem;
    }
    
    public ITeamRepository getRepository() {
        return fRepo;
    }
    
    public IWorkItem getWorkItem() {
        return fWorkItem;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry#getModelInstance()
     */
    @Override
    public Object getModelInstance() {
        return fWorkItem;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class clazz) {
        if (clazz == IWorkItem.class) {
            return fWorkItem;
        }
        
        if (clazz == IWorkItemHandle.class) {
            // The cast expects a work item's handle to be an IWorkItemHandle; the same handle is
            // returned for IItemHandle below.
            return (IWorkItemHandle)fWorkItem.getItemHandle();
        }
        
        if (clazz == IItemHandle.class) {
            return fWorkItem.getItemHandle();
        }
        
        return super.getAdapter(clazz);
    }
}
