package com.ibm.team.enterprise.metadata.internal.common.query;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The model class of the query descriptor handle.
 */
public interface ScdQueryDescriptorHandle extends AuditableHandle, IScdQueryDescriptorHandle {
}
