package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IRepositoryRootHandle;

/**
 * A reference to the root item of the repository.
 */
public interface RepositoryRootHandle extends AuditableHandle, IRepositoryRootHandle {
}
