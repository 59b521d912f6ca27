package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * The handle of a change set.
 */
public interface ChangeSetHandle extends AuditableHandle, IChangeSetHandle {
}
