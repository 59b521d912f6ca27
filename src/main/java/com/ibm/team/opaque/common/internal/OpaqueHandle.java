/*
 * Handle type that Opaque extends, adding no members to AuditableHandle.
 */
package com.ibm.team.opaque.common.internal;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface OpaqueHandle extends AuditableHandle {
} // OpaqueHandle
