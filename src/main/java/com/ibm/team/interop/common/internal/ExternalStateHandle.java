/*
 * Auditable handle type for ExternalState, also exposed through the public IExternalStateHandle.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface ExternalStateHandle extends AuditableHandle, IExternalStateHandle {

}
