/*
 * Turns contributor handles into query labels built from each contributor's user id. The opposite
 * direction, labels to handles, is not supported and throws UnsupportedOperationException.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.ContributorTypeService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.List;

public class ContributorValuesResolver extends ContributorTypeService<IContributorHandle> implements IContributorValuesResolver {

	public final static ItemProfile<IContributor> RESOLVER_PROFILE = ItemProfile.createProfile(IContributor.ITEM_TYPE, new String[] { IContributor.USERID_PROPERTY });
	
	public List<IContributorHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// Callers must not rely on looking contributors up by label through this resolver.
		throw new UnsupportedOperationException();
	}

	public List<String> resolveValuesToLabels(String attributeId, List<IContributorHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// An empty list is rejected up front, as the IValuesResolver contract requires.
		if (values.isEmpty()) {
			throw new IllegalArgumentException();
		}
		
		List<String> labels = new ArrayList<String>();
		// Uses the default contributor profile rather than RESOLVER_PROFILE. ResolverUtil returns
		// the given objects unchanged when they already match that profile, and fetches them from
		// the server otherwise.
		List<IContributor> resolved = ResolverUtil.resolve(values, ItemProfile.CONTRIBUTOR_DEFAULT, sessionContext);
		for (IContributor contributor: resolved) {
			// Produces one label per resolved contributor, in the order ResolverUtil returns them.
			// The list stays modifiable.
			labels.add(ParserUtil.createProposalText(contributor.getUserId()));
		}
		return labels;
	}

}
