/*
 * Contributor-typed cross-project service. It decides which attributes it handles by delegating to
 * IContributorTypeService. It overrides value lookup so that contributors are fetched once through
 * IContributorValueSetProvider and the same list is then shared under every project area.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IContributorValueSetProvider;
import com.ibm.team.qp.workitem.services.types.IContributorTypeService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;
import java.util.Map;

public class CrossProjectContributorService extends AbstractCrossProjectService<IContributor> {

	@Override
	public boolean handlesAttributeType(String attributeType) {
		return ((IContributorTypeService) getService(IContributorTypeService.class)).handlesAttributeType(attributeType);
	}

	@Override
	public boolean handlesAttribute(IQueryableAttribute attr) {
		return ((IContributorTypeService) getService(IContributorTypeService.class)).handlesAttribute(attr);
	}

	@Override
	public Map<IProjectAreaHandle, Map<IQueryableAttribute, List<IContributor>>> getValues(
			Map<IProjectAreaHandle, IQueryableAttribute> projectAreaToAttribute,
			FilterOptions filterOptions, ISessionContext sessionContext) throws TeamRepositoryException {
		
		// The fetch uses only the filter options and the session; the project-area map is used
		// only for grouping, so no attribute or area narrows the result.
		List<IContributor> allValues = ((IContributorValueSetProvider) getService(IContributorValueSetProvider.class)).fetchContributors(filterOptions, sessionContext);
		return groupValues(projectAreaToAttribute, allValues);
	}

	
	
}
