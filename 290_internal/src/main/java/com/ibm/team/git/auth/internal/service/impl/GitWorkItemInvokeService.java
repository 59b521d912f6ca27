/*
 * Maps only the AssociateWorkItem path, ignoring case, to the work item link REST service for
 * forwarding; every other path yields null.
 */
package com.ibm.team.git.auth.internal.service.impl;

import com.ibm.team.git.common.internal.IGitWorkItemInvokeService;

public class GitWorkItemInvokeService extends AbstractGitInvokeService implements
        IGitWorkItemInvokeService {

    @Override
    String getServiceURL(String uri) {
        if( ServiceConstants.METHOD_ASSOCIATE_WI.equalsIgnoreCase(uri) )
            return ServiceConstants.SERVICE_GITWILINK_ASSOCIATEWI;
        return null;
    }

}
