package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a process item: an item of the process model.
 */
public interface IProcessItemHandle extends IAuditableHandle {
}
