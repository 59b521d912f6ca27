/*
 * Package-local subclass of the base redirect that passes the service context and reflected method
 * straight to its superclass and adds no behaviour of its own.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.internal.BaseServiceRedirectToClusterNode;

import java.lang.reflect.Method;

class ServiceRedirectToClusterNode extends BaseServiceRedirectToClusterNode {
    public ServiceRedirectToClusterNode(ITeamServiceContext teamServiceContext, Method method) {
        super(teamServiceContext, method);
    }

}
