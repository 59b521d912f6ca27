/*
 * Declares no members; it is a distinct handle type that extends AuditableHandle alone.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface EmptyAuditableHandle extends AuditableHandle {
}
