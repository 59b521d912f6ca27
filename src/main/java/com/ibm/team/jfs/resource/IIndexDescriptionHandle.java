/*
 * Handle type for index descriptions, adding nothing to ISimpleItemHandle.
 */
package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.ISimpleItemHandle;

public abstract interface IIndexDescriptionHandle extends ISimpleItemHandle {
}
