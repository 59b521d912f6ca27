package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;

/**
 * The handle of a work item attribute.
 */
public interface AttributeHandle extends AuditableHandle, IAttributeHandle {
}
