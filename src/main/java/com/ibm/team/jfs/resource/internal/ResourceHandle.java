/*
 * Combines AuditableHandle and the public IResourceHandle into one handle type, adding no members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface ResourceHandle extends AuditableHandle, IResourceHandle {
}
