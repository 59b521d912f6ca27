package com.ibm.rqm.datapool.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a datapool.
 */
public interface IDatapoolHandle extends IAuditableHandle {
}
