/*
 * Turns work item types into query proposals ordered by display name. convert sorts a copy of the
 * values and builds one proposal per type through a LabelProviderProposalConverter, which wraps
 * the label provider that the server label provider service returns for the attribute, project
 * area and session. Each proposal is tagged with the type's identifier under "valueId" and with
 * the type "type". Its text is then set by passing the identifiers, in the same sorted order, to
 * ProposalConverterUtil along with the work item type values resolver.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ProposalConverterUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IWorkItemTypeValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkItemTypeProposalsConverter extends WorkItemTypeTypeService implements
		IProposalConverter<IWorkItemType> {

	@Override
	public List<IProposal> convert(String attributeId, List<IWorkItemType> values, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		List<IProposal> result = new ArrayList<IProposal>();
		// The proposals and the identifier list for the text step are both built from this one
		// sorted list, so the identifiers follow the order of the proposals.
		List<IWorkItemType> sortedWorkItemTypes = sortValues(values);
		IServerLabelProvider labelProvider = (getService(IServerLabelProviderService.class)).getLabelProvider(
				attributeId, projectArea, sessionContext);
		LabelProviderProposalConverter labelProviderProposalConverter = new LabelProviderProposalConverter(
				labelProvider);
		for (IWorkItemType value : sortedWorkItemTypes) {
			Proposal proposal = labelProviderProposalConverter.createProposal(value);
			proposal.getAdditionalInfo().put("valueId", value.getIdentifier());
			proposal.setType("type");
			result.add(proposal);
		}
		// Runs only after every proposal has been added to result.
		setProposalsText(attributeId, result, sortedWorkItemTypes, projectArea, sessionContext);
		// Callers get a read-only view, so they cannot add or remove proposals.
		return Collections.unmodifiableList(result);
	}

	private List<IWorkItemType> sortValues(List<IWorkItemType> values) {
		// Sorting a copy leaves the caller's list in its original order; an empty input gives an
		// empty list and no proposals.
		List<IWorkItemType> sortedWorkItemTypes = new ArrayList<IWorkItemType>(values);
		Collections.sort(sortedWorkItemTypes, new Comparator<IWorkItemType>() {
			@Override
			public int compare(IWorkItemType o1, IWorkItemType o2) {
				// String.compareTo is case-sensitive, so "Task" sorts before "bug" because
				// upper-case letters come first.
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}
		});
		return sortedWorkItemTypes;
	}

	private void setProposalsText(String attributeId, List<IProposal> result, List<IWorkItemType> sorted,
			IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// Instead of re-implementing setProposalsText() method for IWorkItemType valued list, just convert them to a
		// list of strings and call the convenient method in ProposalConverterUtil
		List<String> workItemTypeIds = new ArrayList<String>();
		for (IWorkItemType workItemType : sorted) {
			workItemTypeIds.add(workItemType.getIdentifier());
		}
		ProposalConverterUtil.setProposalsText(result, workItemTypeIds, attributeId, projectArea,
				(IValuesResolver) getService(IWorkItemTypeValuesResolver.class), sessionContext);
	}
}
