/*
 * Turns enumeration literals into proposals by first mapping each literal to its identifier, then
 * letting a label provider chosen for the attribute, project area and session supply the display
 * text and icon for that identifier. Each proposal stores the identifier's string form under
 * "valueId", and unlike the other converters no type is set. The same identifier list, in input
 * order, goes to ProposalConverterUtil with the enumeration values resolver to fill in the texts,
 * and the result is returned read-only.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ProposalConverterUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IEnumerationValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.EnumerationTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnumerationProposalConverter extends EnumerationTypeService implements IProposalConverter<ILiteral> {

	public List<IProposal> convert(
			String attributeId,
			List<ILiteral> values, 
			IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<IProposal> result = new ArrayList<IProposal>();
		
		IServerLabelProvider labelProvider = ((IServerLabelProviderService) getService(IServerLabelProviderService.class)).getLabelProvider(attributeId, projectArea, sessionContext);
		
		LabelProviderProposalConverter labelProviderProposalConverter = new LabelProviderProposalConverter(labelProvider);
		
		List<Identifier<? extends ILiteral>> indetifiers = getIdentifiers(values);
		
		for (Identifier<? extends ILiteral> value : indetifiers) {
			// The label provider receives the identifier, not the literal itself.
			Proposal proposal = labelProviderProposalConverter.createProposal(value);
			proposal.getAdditionalInfo().put("valueId", value.getStringIdentifier());
			result.add(proposal);
		}
		
		ProposalConverterUtil.setProposalsText(result, indetifiers, attributeId, projectArea, (IValuesResolver<Identifier<? extends ILiteral>>) getService(IEnumerationValuesResolver.class), sessionContext);
		
		return Collections.unmodifiableList(result);
	}

	/**
	 * Keeps the input order and one identifier per literal, so duplicates and an empty list pass
	 * through unchanged.
	 */
	private List<Identifier<? extends ILiteral>> getIdentifiers(
			List<ILiteral> values) {
			List<Identifier<? extends ILiteral>> identifiers = new ArrayList<Identifier<? extends ILiteral>>();
			
			for (ILiteral literal : values) {
				identifiers.add(literal.getIdentifier2());
			}
			return identifiers;
	}

}
