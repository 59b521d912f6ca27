/*
 * Handle type for XMLTextSchema on SimpleItemHandle, adding no members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface XMLTextSchemaHandle extends SimpleItemHandle {
}
