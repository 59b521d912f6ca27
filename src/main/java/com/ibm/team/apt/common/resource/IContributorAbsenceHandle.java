package com.ibm.team.apt.common.resource;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to an absence of a contributor.
 */
public interface IContributorAbsenceHandle extends IAuditableHandle {
}
