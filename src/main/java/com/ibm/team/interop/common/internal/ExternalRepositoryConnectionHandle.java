/*
 * Handle type for ExternalRepositoryConnection, built on the simple-item handle because the
 * connection is a simple, non-auditable item.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ExternalRepositoryConnectionHandle extends SimpleItemHandle, IExternalRepositoryConnectionHandle {}
