package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
/**
 * A handle to a change set.
 */
public interface IChangeSetHandle extends IAuditableHandle {
}
