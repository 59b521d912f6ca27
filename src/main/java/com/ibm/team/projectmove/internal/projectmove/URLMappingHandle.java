/*
 * Lightweight reference type for a URL mapping item, joining SimpleItemHandle with the public
 * IURLMappingHandle view.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IURLMappingHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface URLMappingHandle extends SimpleItemHandle, IURLMappingHandle {
}
