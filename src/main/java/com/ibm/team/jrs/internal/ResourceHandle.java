package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * Handle for a resource stored in the resource tree.
 * 
 * @generate
 */
public interface ResourceHandle extends AuditableHandle, IResourceHandle {
}
