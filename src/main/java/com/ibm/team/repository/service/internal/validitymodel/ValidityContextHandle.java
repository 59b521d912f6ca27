/*
 * Declares the handle type that refers to a validity context item.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ValidityContextHandle extends SimpleItemHandle, IValidityContextHandle {
}
