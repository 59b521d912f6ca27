package com.ibm.team.repository.common;

/**
 * A handle to a contributor record.
 */
public interface IContributorRecordHandle extends IAuditableHandle {
}
