/*
 * Declares the public handle type for validity context items.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IValidityContextHandle extends ISimpleItemHandle {
}
