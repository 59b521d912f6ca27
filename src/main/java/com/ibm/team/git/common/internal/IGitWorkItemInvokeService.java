package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;

/**
 * Anonymous REST entry points for the work item link services.
 */
@AllowAnonymousAccess
public interface IGitWorkItemInvokeService extends IGitWorkItemLinkRestService {

}
