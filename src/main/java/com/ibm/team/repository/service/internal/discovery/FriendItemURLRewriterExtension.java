/*
 * Rewrites a friend item's SCR location extension between JPI and URL form: to URL form on fetch,
 * and to JPI form on save. Each direction reads the string extension, converts it through the
 * mapping service, and writes the result back under the same key.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

public class FriendItemURLRewriterExtension implements IRepositoryItemURLRewriter<Friend> {
	
	public void rewriteItemOnFetch(IJPIMappingService mappingService,
			Friend item) throws TeamRepositoryException {
		String jpiScrLocation = ((IExtensibleItem) item).getStringExtension("com.ibm.team.repository.service.internal.discovery.ScrUrl");
		// Items with no SCR location extension are left untouched.
		if (jpiScrLocation != null) {
			String urlScrLocation = mappingService.jpiToUrl(jpiScrLocation);
			((IExtensibleItem) item).setStringExtension("com.ibm.team.repository.service.internal.discovery.ScrUrl", urlScrLocation);
		}
	}

	public void rewriteItemOnSave(IJPIMappingService mappingService, Friend item)
			throws TeamRepositoryException {
		String urlScrLocation = ((IExtensibleItem) item).getStringExtension("com.ibm.team.repository.service.internal.discovery.ScrUrl");
		// The same null guard as on fetch, so the mapping service is only called with a value that
		// is present.
		if (urlScrLocation != null) {
			String jpiScrLocation = mappingService.urlToJpi(urlScrLocation);
			((IExtensibleItem) item).setStringExtension("com.ibm.team.repository.service.internal.discovery.ScrUrl", jpiScrLocation);
		}
	}
}
