package com.ibm.team.enterprise.metadata.common.query;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * Handle of a saved source code data query.
 */
public interface IScdQueryDescriptorHandle extends IAuditableHandle {
}
