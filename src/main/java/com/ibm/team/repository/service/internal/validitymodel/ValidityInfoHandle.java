/*
 * Declares the handle type that refers to a validity info record.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface ValidityInfoHandle extends AuditableHandle, IValidityInfoHandle {
}
