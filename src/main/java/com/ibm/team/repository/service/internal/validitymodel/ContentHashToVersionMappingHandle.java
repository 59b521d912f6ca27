/*
 * Declares the handle type that refers to a content-hash-to-version item.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ContentHashToVersionMappingHandle extends SimpleItemHandle, IContentHashToVersionMappingHandle {
}
