package com.ibm.team.workitem.common.internal.query;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

/**
 * The model class of a handle to a stored query.
 */
public interface QueryDescriptorHandle extends AuditableHandle, IQueryDescriptorHandle {
}
