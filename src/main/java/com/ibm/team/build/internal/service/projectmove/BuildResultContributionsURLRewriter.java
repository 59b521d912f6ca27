/*
 * Maps the URLs stored in a build result's contributions through the mapping service. On fetch it
 * turns JPI values into URLs, and on save it turns URLs into JPI values. Both interface methods
 * pass a direction flag to rewriteLinkURLs, which maps each contribution's URL property and, for
 * link-type contributions, the label as well.
 */
package com.ibm.team.build.internal.service.projectmove;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

import java.util.List;

/**
 * URL rewriter for the contributions property of a build result.
 *
 */
public class BuildResultContributionsURLRewriter implements IRepositoryItemURLRewriter<IBuildResultContributions> {

	public void rewriteItemOnFetch(IJPIMappingService mappingService, IBuildResultContributions item) throws TeamRepositoryException {
		rewriteLinkURLs(mappingService, item, true);
	}

	public void rewriteItemOnSave(IJPIMappingService mappingService, IBuildResultContributions item) throws TeamRepositoryException {
		rewriteLinkURLs(mappingService, item, false);
	}

	/**
	 * Edits contributions in place. A value is replaced only when the mapping returns non-null
	 * text that differs from the stored text, so values the service does not map stay as they
	 * were.
	 */
	private void rewriteLinkURLs(IJPIMappingService mappingService, IBuildResultContributions item, boolean onFetch) throws TeamRepositoryException {
		List<IBuildResultContribution> contributions = item.getContributions();
		// Walks indices from size minus one down to zero: a list of three visits 2, 1, 0, and an
		// empty list runs no iterations.
		for (int i = contributions.size(); --i >= 0;) {
			IBuildResultContribution contribution = contributions.get(i);
			String sourceURL = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
			if (sourceURL != null) {
				String targetURL = onFetch ? mappingService.jpiToUrl(sourceURL) : mappingService.urlToJpi(sourceURL);
				if (targetURL != null && !targetURL.equals(sourceURL)) {
					contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, targetURL);
				}
			}
			// Link contributions keep a URL in their label, so the label goes through the same
			// mapping as the URL property.
			if (IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID.equals(contribution.getExtendedContributionTypeId())) {
				sourceURL = contribution.getLabel();
				if (sourceURL != null) {
					String targetURL = onFetch ? mappingService.jpiToUrl(sourceURL) : mappingService.urlToJpi(sourceURL);
					if (targetURL != null && !targetURL.equals(sourceURL)) {
						contribution.setLabel(targetURL);
					}
				}
			}
		}
	}
}
