/*
 * Handle interface extending AuditableHandle, declaring no members.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface ReadAccessAuditableStructHandle extends AuditableHandle {
}
