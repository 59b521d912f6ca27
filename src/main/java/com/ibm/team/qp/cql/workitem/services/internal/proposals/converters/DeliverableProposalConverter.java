/*
 * Turns deliverables into proposals sorted by name, with display text and icon taken from a label
 * provider chosen for the attribute, project area and session. Each proposal also gets the
 * deliverable's item UUID under "valueId" and the type "deliverable". The sorted list, not the
 * input, is passed to ProposalConverterUtil, so text resolution sees the values in the proposals'
 * order.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ProposalConverterUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IDeliverableValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.DeliverableTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeliverableProposalConverter extends DeliverableTypeService implements IProposalConverter<IDeliverable> {

	public List<IProposal> convert(
			String attributeId,
			List<IDeliverable> values, 
			IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<IProposal> result = new ArrayList<IProposal>();
		List<IDeliverable> sorted = sortDeliverables(values);
		IServerLabelProvider labelProvider = ((IServerLabelProviderService) getService(IServerLabelProviderService.class)).getLabelProvider(attributeId, projectArea, sessionContext);
		// One label provider wrapper is built per call and reused for every deliverable.
		LabelProviderProposalConverter labelProviderProposalConverter = new LabelProviderProposalConverter(labelProvider);
		
		for (IDeliverable deliverable : sorted) {
			Proposal proposal = labelProviderProposalConverter.createProposal(deliverable);
			proposal.getAdditionalInfo().put("valueId", deliverable.getItemId().getUuidValue());
			proposal.setType("deliverable");
			result.add(proposal);
		}
		
		ProposalConverterUtil.setProposalsText(result, new ArrayList<IDeliverable>(sorted), attributeId, projectArea, (IValuesResolver) getService(IDeliverableValuesResolver.class), sessionContext);

		return Collections.unmodifiableList(result);
	}

	/**
	 * Sorts a copy and leaves the caller's list unchanged; String.compareTo orders names by
	 * character code, so the sort is case-sensitive and "Z" comes before "a".
	 */
	private List<IDeliverable> sortDeliverables(List<IDeliverable> deliverables) {
		List<IDeliverable> sorted = new ArrayList<IDeliverable>(deliverables);
		Collections.sort(sorted, new Comparator<IDeliverable>() {
			public int compare(IDeliverable o1, IDeliverable o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return sorted;
	}
}
