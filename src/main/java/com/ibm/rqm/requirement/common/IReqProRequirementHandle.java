package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a requirement imported from a requirements project.
 */
public interface IReqProRequirementHandle extends IItemHandle {
}
