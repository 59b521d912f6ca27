/*
 * Rewrites a build engine's external URL in both directions as the engine is fetched or saved,
 * using the mapping service. Both entry points delegate to one helper and pass a flag that picks
 * the direction.
 */
package com.ibm.team.build.internal.service.projectmove;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

public class BuildEngineURLRewriter implements IRepositoryItemURLRewriter<IBuildEngine> {

	@Override
	public void rewriteItemOnFetch(IJPIMappingService mappingService, IBuildEngine itemToFetch)
			throws TeamRepositoryException {
		rewriteLinkURLs(mappingService, itemToFetch, true);
	}

	@Override
	public void rewriteItemOnSave(IJPIMappingService mappingService, IBuildEngine itemToSave)
			throws TeamRepositoryException {
		rewriteLinkURLs(mappingService, itemToSave, false);
	}

	private void rewriteLinkURLs(IJPIMappingService mapping, IBuildEngine engine, boolean isFetch)
			throws TeamRepositoryException {
		String sourceURL = BuildEngineHelper.getExternalURL(engine);
		if (sourceURL != null) {
			// On fetch the stored value is mapped to a URL; on save a URL is mapped back to the
			// stored form.
			String targetURL = isFetch ? mapping.jpiToUrl(sourceURL) : mapping.urlToJpi(sourceURL);
			// The engine is changed only when the mapping returns a non-null value that differs,
			// so an engine whose URL maps to itself is left untouched.
			if (targetURL != null && targetURL.equals(sourceURL) == false) {
				BuildEngineHelper.setExternalURL(engine, targetURL);
			}
		}
	}
}
