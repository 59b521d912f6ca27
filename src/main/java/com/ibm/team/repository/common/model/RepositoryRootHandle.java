package com.ibm.team.repository.common.model;

/**
 * A reference to the root item of the repository.
 */
public interface RepositoryRootHandle extends AuditableHandle {
}
