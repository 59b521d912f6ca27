package com.ibm.team.interop.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * Handle for use with SyncRule
 */
public interface ISyncRuleHandle extends IAuditableHandle {
}
