package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to an access group.
 */
public interface IAccessGroupHandle extends IAuditableHandle {
}
