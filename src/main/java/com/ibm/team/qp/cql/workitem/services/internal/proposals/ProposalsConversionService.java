/*
 * Turns attribute values, or attributes themselves, into proposals. For values, it asks the
 * attribute type service provider for the IProposalConverter registered for the attribute and
 * delegates to it with the attribute's identifier, so ordering and content come from that
 * converter. For attributes, it builds one proposal each from the display name, the label from
 * IResolverService and the identifier, then sorts them and returns an unmodifiable list.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.IProposalsConversionService;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProposalsConversionService extends AbstractService implements IProposalsConversionService {

	@SuppressWarnings("unchecked")
	public List<IProposal> convertValuesToProposals(
			IQueryableAttribute attribute,
			List<Object> values, 
			IProjectAreaHandle projectArea, 
			ISessionContext sessionContext)
			throws TeamRepositoryException {
		
		IProposalConverter<Object> proposalConverter = (IProposalConverter<Object>) ((IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class)).getServiceFor(attribute, IProposalConverter.class, this, sessionContext);
		
		// An attribute with no registered converter yields an empty, immutable list rather than an
		// error.
		if (proposalConverter != null) {
			return proposalConverter.convert(attribute.getIdentifier(), values, projectArea, sessionContext);
		}
		return Collections.emptyList();
	}

	@Override
	public List<IProposal> convertAttributesToProposals(
			List<IQueryableAttribute> attributes, 
			IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		IResolverService resolverService = getService(IResolverService.class);
		
		List<IProposal> proposals = new ArrayList<IProposal>();
		for (IQueryableAttribute attribute : attributes) {
			Proposal proposal = DtosFactory.eINSTANCE.createProposal();
			proposal.setDisplayString(attribute.getDisplayName());
			proposal.setText(resolverService.resolveLabelForAttribute(attribute, projectArea, sessionContext));
			proposal.getAdditionalInfo().put("valueId", attribute.getIdentifier());
			proposals.add(proposal);
		}
		
		// Orders by display string and, when display strings are equal, by text, so attributes
		// sharing a display name are ordered by their resolved labels.
		Collections.sort(proposals, new Comparator<IProposal>() {

			public int compare(IProposal arg0, IProposal arg1) {
				int result = arg0.getDisplayString().compareTo(arg1.getDisplayString());
				if (result == 0) {
					return arg0.getText().compareTo(arg1.getText());
					}
				
				return result;
			}
			
		});
		
		return Collections.unmodifiableList(proposals);
	}

}
