package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.workitem.common.model.IDeliverableHandle;

/**
 * The handle of a deliverable.
 */
public interface DeliverableHandle extends AuditableHandle, IDeliverableHandle {
}
