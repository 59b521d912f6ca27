/*
 * Gives linking code a view of one project area. It exposes the area's handle and its project
 * links, loaded lazily through the repository item service. It also returns the local project link
 * found through the provider registered for an OSLC domain.
 */
package com.ibm.team.calm.foundation.server.linking;

import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.calm.foundation.common.linking.IProjectLinkingContext;
import com.ibm.team.calm.foundation.server.internal.ILocalServicesURLProvider;
import com.ibm.team.calm.foundation.server.internal.LocalServicesURLProviderRegistry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectLinkingContext implements IProjectLinkingContext {

	private final IProjectAreaHandle fProjectAreaHandle;
	private final IRepositoryItemService fRepositoryItemService;
	/**
	 * Null until getActiveProjectLinks first runs. After that, the same collection is returned
	 * without further repository calls, so links added later are not seen by this instance.
	 */
	private Collection<IProjectLink> fActiveProjectLinks;

	public ProjectLinkingContext(IProjectAreaHandle projectAreaHandle, IRepositoryItemService repositoryItemService) {
		fProjectAreaHandle = projectAreaHandle;
		fRepositoryItemService = repositoryItemService;
	}

	@Override
	public IProjectAreaHandle getProjectArea() {
		return fProjectAreaHandle;
	}

	@Override
	public Collection<IProjectLink> getActiveProjectLinks() throws TeamRepositoryException {
		if (fActiveProjectLinks == null) {
			// fetch the project area from the repository with only its project links populated
			IProjectArea projectArea = (IProjectArea)fRepositoryItemService.fetchItem(fProjectAreaHandle,
					new String[] {ProcessCommon.getPropertyName(IProjectArea.class, "projectLinks")});
			
			// A second fetch is needed because the first call returned only handles. It loads
			// every link item complete.
			IItem[] links = fRepositoryItemService.fetchItems((IItemHandle[])projectArea.getProjectLinks(),
					IRepositoryItemService.COMPLETE);
			// Sized to the fetched count, and each item is cast to IProjectLink in the order the
			// service returned them.
			List<IProjectLink> activeProjectLinks = new ArrayList<IProjectLink>(links.length);
			for (int i = 0; i < links.length; i++) {
				activeProjectLinks.add((IProjectLink) links[i]);
			}
			fActiveProjectLinks = activeProjectLinks;
		}
		return fActiveProjectLinks;
	}

	@Override
	public ILocalProjectLink getLocalProjectLink(String oslcDomain) throws TeamRepositoryException {
		// A domain with no registered provider yields null rather than an exception, and the
		// project area is then never consulted.
		ILocalServicesURLProvider provider = LocalServicesURLProviderRegistry.getLocalServicesURLProvider(oslcDomain);
		if (provider != null) {
			return provider.getLocalProjectLink(fProjectAreaHandle);
		} else {
			return null;
		}
	}

}
