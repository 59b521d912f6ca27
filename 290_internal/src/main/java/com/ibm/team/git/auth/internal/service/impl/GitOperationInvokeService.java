/*
 * Maps the ValidatePush and ValidateAccess paths, ignoring case, to the repository's Git operation
 * REST services for the base class to forward. Any other path yields null.
 */
package com.ibm.team.git.auth.internal.service.impl;

import com.ibm.team.git.common.internal.IGitOperationInvokeService;

public class GitOperationInvokeService extends AbstractGitInvokeService implements
        IGitOperationInvokeService {

    @Override
    String getServiceURL(String uri) {
        if( ServiceConstants.METHOD_VALIDATE_PUSH.equalsIgnoreCase(uri) )
            return ServiceConstants.SERVICE_GITOPERATION_VALIDATEPUSH;
        else if( ServiceConstants.METHOD_VALIDATE_ACCESS.equalsIgnoreCase(uri) )
            return ServiceConstants.SERVICE_GITOPERATION_VALIDATE_ACCESS;
        return null;
    }

}
