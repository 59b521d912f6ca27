package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an assembly of requirements imported from a requirements project.
 */
public interface IReqProAssemblyHandle extends IItemHandle {
}
