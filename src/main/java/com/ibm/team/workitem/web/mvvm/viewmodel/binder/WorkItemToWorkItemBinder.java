/*
 * Identity binder for work items: the same WorkItem reference passes between model and view in
 * both directions, so changes to it are seen on both sides.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.workitem.web.model.WorkItem;

public class WorkItemToWorkItemBinder extends AttributeViewModelBinder<WorkItem, WorkItem> {

    @Override
    public WorkItem asViewValue(WorkItem attribute) {
        
        return attribute;
    }

    @Override
    public WorkItem asModelValue(WorkItem value) {
        return value;
    }

    
    
}
