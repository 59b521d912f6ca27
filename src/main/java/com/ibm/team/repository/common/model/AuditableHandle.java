package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to an auditable item.
 */
public interface AuditableHandle extends ManagedItemHandle, IAuditableHandle {
}
