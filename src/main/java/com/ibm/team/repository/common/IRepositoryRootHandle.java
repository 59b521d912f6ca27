package com.ibm.team.repository.common;

/**
 * A handle to the root item of a repository.
 */
public interface IRepositoryRootHandle extends IAuditableHandle {
}
