/*
 * Serves RPC requests for local project links. Activation starts the local services URL provider
 * registry and deactivation stops it. A query finds the provider for an OSLC domain and copies its
 * link into a transfer object.
 */
package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.calm.foundation.common.internal.ICALMFoundationRPCService;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public class CALMFoundationRPCService extends AbstractService implements ICALMFoundationRPCService {
	@Override
	protected void activate() {
		super.activate();
		// The registry starts after the superclass activation; deactivate stops it before the
		// superclass deactivation, so the two steps run in reverse order.
		LocalServicesURLProviderRegistry.getInstance().getRegistry().start();
	}
	
	@Override
	protected void deactivate() {
		LocalServicesURLProviderRegistry.getInstance().getRegistry().stop();
		super.deactivate();
	}

	/**
	 * Returns null when no provider serves the domain or the provider gives no link. Otherwise it
	 * returns a new transfer object that holds the queried project area plus the link's label and
	 * target services URL.
	 */
	public ILocalProjectLink getLocalProjectLink(IProjectAreaHandle projectArea, String oslcDomain) throws TeamRepositoryException {
		ILocalServicesURLProvider provider = LocalServicesURLProviderRegistry.getLocalServicesURLProvider(oslcDomain);
		if (provider != null) {
			ILocalProjectLink localProjectLink = provider.getLocalProjectLink(projectArea);
			
			if (localProjectLink != null) {
				DTO_LocalProjectLink localProjectLinkDTO = RcpFactory.eINSTANCE.createDTO_LocalProjectLink();
				localProjectLinkDTO.setLocalProjectArea(projectArea);
				localProjectLinkDTO.setLabel(localProjectLink.getLabel());
				localProjectLinkDTO.setTargetServicesUrl(localProjectLink.getTargetServicesUrl());
				
				return localProjectLinkDTO;
			}
		}
		
		return null;
	}
}
