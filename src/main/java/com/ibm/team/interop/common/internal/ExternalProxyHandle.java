/*
 * Handle type for ExternalProxy, joining the auditable handle contract with the public handle
 * interface.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface ExternalProxyHandle extends AuditableHandle, IExternalProxyHandle {}
