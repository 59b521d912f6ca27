package com.ibm.team.apt.common.resource;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to the resource details (the work location) of a contributor.
 */
public interface IContributorResourceDetailsHandle extends IAuditableHandle {
}
