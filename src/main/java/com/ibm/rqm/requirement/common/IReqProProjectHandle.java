package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a requirements project that requirements are imported from.
 */
public interface IReqProProjectHandle extends IItemHandle {
}
