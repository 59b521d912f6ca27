package com.ibm.team.interop.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Handle for use with Repository Connection
 */
public interface IExternalRepositoryConnectionHandle extends ISimpleItemHandle {
}
