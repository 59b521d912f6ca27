package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a tool adapter.
 */
public interface IToolAdapterHandle extends IItemHandle {
}
