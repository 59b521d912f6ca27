package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of an abstract requirement.
 */
public interface IAbstractRequirementHandle extends IAuditableHandle {
}
