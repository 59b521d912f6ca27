package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorRecordHandle;

/**
 * A reference to a contributor record.
 */
public interface ContributorRecordHandle extends AuditableHandle, IContributorRecordHandle {
}
