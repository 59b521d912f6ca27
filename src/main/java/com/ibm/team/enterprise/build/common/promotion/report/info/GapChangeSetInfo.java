/*
 * Records one gap change set with the work items it relates to; ValidationInfo counts any such
 * entry as an error.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collections;
import java.util.List;

/**
 * GapChangeSetInfo
 *
 * Records the message relating to the GAP change set
 */
public class GapChangeSetInfo {
    IChangeSet changeSet;
    List<IWorkItem> workItems;
    
    public GapChangeSetInfo(IChangeSet cs, List<IWorkItem> workItems) {
        this.changeSet = cs;
        // A null list is replaced by an immutable empty list, so getWorkItems never returns null.
        if (workItems == null) {
            this.workItems = Collections.emptyList();
        } else {
            this.workItems = workItems;
        }
    }
    
    public IChangeSet getChangeSet() {
        return changeSet;
    }
    
    public List<IWorkItem> getWorkItems() {
        return workItems;
    }
}
