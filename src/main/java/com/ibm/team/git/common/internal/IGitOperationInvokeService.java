package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;

/**
 * Anonymous REST entry points for the Git operation services.
 */
@AllowAnonymousAccess
public interface IGitOperationInvokeService extends IGitOperationRestService {

}
