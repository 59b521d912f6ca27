/*
 * Auditable handle type for SyncRule, also exposed as the public ISyncRuleHandle.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface SyncRuleHandle extends AuditableHandle, ISyncRuleHandle {

}
