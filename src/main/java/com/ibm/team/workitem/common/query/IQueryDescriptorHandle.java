package com.ibm.team.workitem.common.query;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a stored work item query.
 */
public interface IQueryDescriptorHandle extends IAuditableHandle {
}
