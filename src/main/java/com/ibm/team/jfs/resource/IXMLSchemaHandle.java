/*
 * Handle type for XML schema entries, adding nothing to ISimpleItemHandle.
 */
package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.ISimpleItemHandle;

public abstract interface IXMLSchemaHandle extends ISimpleItemHandle {
}
