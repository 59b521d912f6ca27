/*
 * Internal handle joining SimpleItemHandle with the public index description handle; no members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IIndexDescriptionHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface IndexDescriptionHandle extends SimpleItemHandle, IIndexDescriptionHandle {
}
