/*
 * Labels contributor items. Each call fetches the complete contributor for the handle through the
 * repository item service. It then gives the contributor's name, formatted with an archived
 * pattern when the contributor is archived, and an icon URL from the foundation common bundle that
 * differs for archived and active contributors.
 */
package com.ibm.team.foundation.service.internal;

import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URL;

public class ContributorServerLabelProvider extends AbstractServerLabelProvider {

	public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {

		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// The element must be an IContributorHandle; anything else fails the cast with
		// ClassCastException.
		IContributor contributor = (IContributor)repositoryItemService.fetchItem((IContributorHandle)element, IRepositoryItemService.COMPLETE);

		// Every text hint takes the default branch, so the context does not change the result.
		switch (context.getTextHint()) {
			default:
				if (contributor.isArchived()) {
					return NLS.bind(Messages.getClientString("ContributorServerLabelProvider.PATTERN_ARCHIVED"), contributor.getName()); //$NON-NLS-1$
				} else {
					return contributor.getName();
				}
		}
	}

	public URL getImageUrl(Object element) throws TeamRepositoryException {

		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor)repositoryItemService.fetchItem((IContributorHandle)element, IRepositoryItemService.COMPLETE);

		if (contributor.isArchived()) {
			// getBundleResourceUrl builds an image service URL under the request's repository URL
			// for this bundle and path.
			return getBundleResourceUrl("com.ibm.team.foundation.common", "icons/obj16/user_archived_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return getBundleResourceUrl("com.ibm.team.foundation.common", "icons/obj16/user.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
