/*
 * Handle type combining SimpleItemHandle with the public IXMLSchemaHandle; it adds no members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IXMLSchemaHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface XMLSchemaHandle extends SimpleItemHandle, IXMLSchemaHandle {
}
