package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a saved query for SCM items.
 */
public interface IQueryItemHandle extends IAuditableHandle {
}
