/*
 * Handle type for resources, adding nothing to IAuditableHandle.
 */
package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.IAuditableHandle;

public abstract interface IResourceHandle extends IAuditableHandle {
}
