package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * The handle of a component.
 */
public interface ComponentHandle extends AuditableHandle, IComponentHandle {
}
