package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a datapool variable.
 */
public interface IDatapoolVariableHandle extends IItemHandle {
}
