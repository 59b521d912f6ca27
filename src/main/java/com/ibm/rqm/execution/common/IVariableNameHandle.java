package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a variable name.
 */
public interface IVariableNameHandle extends IItemHandle {
}
