/*
 * Declares the public handle type for auditable validity info items.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IValidityInfoHandle extends IAuditableHandle {
}
