package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an abstract requirement.
 */
public interface IAbstractRequirementHandle extends IItemHandle {
}
