package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an external requirement.
 */
public interface IExternalRequirementHandle extends IItemHandle {
}
