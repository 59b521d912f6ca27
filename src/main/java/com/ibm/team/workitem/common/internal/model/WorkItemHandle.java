package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * The handle of a work item.
 */
public interface WorkItemHandle extends AuditableHandle, IWorkItemHandle {
}
