package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a deliverable (a release).
 */
public interface IDeliverableHandle extends IAuditableHandle {
}
