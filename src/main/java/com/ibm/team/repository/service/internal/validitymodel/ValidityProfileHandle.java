/*
 * Declares the handle type that refers to a validity profile.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface ValidityProfileHandle extends AuditableHandle, IValidityProfileHandle {
}
