/*
 * Work-item-typed cross-project service. It decides which attributes it handles by delegating to
 * IWorkItemTypeService. Value lookup is overridden to fetch the value set with a null project
 * area, instead of the first area that the base class uses. The resulting list is shared under
 * every area by groupValues. Proposal conversion uses the work-item-specific converter rather than
 * the one resolved per attribute.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IWorkItemProposalsConverter;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.qp.workitem.services.types.IWorkItemTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;

public class CrossProjectWorkItemService extends AbstractCrossProjectService<IWorkItemHandle> {

	@Override
	public boolean handlesAttributeType(String attributeType) {
		return ((IWorkItemTypeService) getService(IWorkItemTypeService.class)).handlesAttributeType(attributeType);
	}

	@Override
	public boolean handlesAttribute(IQueryableAttribute attr) {
		return ((IWorkItemTypeService) getService(IWorkItemTypeService.class)).handlesAttribute(attr);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<IProjectAreaHandle, Map<IQueryableAttribute, List<IWorkItemHandle>>> getValues(
			Map<IProjectAreaHandle, IQueryableAttribute> projectAreaToAttribute,
			FilterOptions filterOptions, ISessionContext sessionContext) throws TeamRepositoryException {
		
		// Only the first attribute in the map is used to choose the provider and the identifier;
		// an empty map throws NoSuchElementException.
		IQueryableAttribute attribute = projectAreaToAttribute.values().iterator().next();
		IQueryableValueSetProvider<IWorkItemHandle> valueSetProvider = (IQueryableValueSetProvider<IWorkItemHandle>) ((IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class))
				.getServiceFor(attribute, IQueryableValueSetProvider.class, this, sessionContext);
		// Passes null as the project area instead of the first mapped area that the base
		// implementation passes.
		List<IWorkItemHandle> allValues = valueSetProvider.fetchValueSet(attribute.getIdentifier(),filterOptions, null, sessionContext);
		return groupValues(projectAreaToAttribute, allValues);
	}

	
	@Override
	public List<IProposal> convertValuesToProposals(Map<IProjectAreaHandle, Map<IQueryableAttribute, List<IWorkItemHandle>>> projectAreaToValues,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Reads the list filed under the first area's first attribute, which is the same list for
		// every area.
		List<IWorkItemHandle> allValues = projectAreaToValues.values().iterator().next().values().iterator().next();
		return ((IWorkItemProposalsConverter) getService(IWorkItemProposalsConverter.class)).convert(allValues, sessionContext);
	}

}
