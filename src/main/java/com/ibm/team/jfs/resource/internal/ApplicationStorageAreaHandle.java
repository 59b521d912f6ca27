/*
 * Internal storage area handle joining ResourceHandle with the public handle.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;

public abstract interface ApplicationStorageAreaHandle extends ResourceHandle, IApplicationStorageAreaHandle {
}
