/*
 * Supplies the localized exception messages used by the cluster-node redirect logic it inherits,
 * looking up server message keys and filling in placeholders with NLS.bind.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.lang.reflect.Method;

public class BaseServiceRedirectToClusterNode extends AbstractRedirectToAnotherClusterNode {

	public BaseServiceRedirectToClusterNode(ITeamServiceContext teamServiceContext, Method methodReflectionObj) {
		super(teamServiceContext, methodReflectionObj);
	}

    public String getHostUnknownExceptionMsg() {
		return Messages.getServerString("DiagnosticRestService.NoActiveNodeId"); //$NON-NLS-1$
	}

	/**
	 * The node id fills the message's placeholder.
	 */
	public String getNoIpForOtherNodeExceptionMsg(String nodeId) {
		return NLS.bind(Messages.getServerString("DiagnosticRestService.UnknownClusterNode"), nodeId); //$NON-NLS-1$
	}

	/**
	 * The method argument is inserted into the proxying message.
	 */
	public String getProxyingNotAllowedExceptionMsg(String method) {
		return NLS.bind(Messages.getServerString("DiagnosticRestService.ProxyingNotAllowedException"), method); //$NON-NLS-1$
	}

	public String getServiceNotAvailableExceptionMsg(String serviceURL) {
		// Binds the requested node id, inherited from the superclass, and the service URL into the
		// message, then passes the result to getServerString.
		return Messages.getServerString(NLS.bind(Messages.getServerString("DiagnosticRestService.ServiceNotAvailableException"), getRequestedNodeId(), serviceURL)); //$NON-NLS-1$
	}

}
