package com.ibm.team.repository.internal.tests.refpatterns;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * Handle for the {@link RefItem} interface.
 */
public interface RefItemHandle extends AuditableHandle {
}
