/*
 * Declares no members of its own; it joins the Auditable item model with its EmptyAuditableHandle
 * type.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.common.model.Auditable;

public interface EmptyAuditable extends Auditable, EmptyAuditableHandle {
}
