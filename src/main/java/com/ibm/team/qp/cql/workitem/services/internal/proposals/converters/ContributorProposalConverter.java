/*
 * Turns contributors into proposals in their input order, each carrying the contributor's name as
 * display string, its item UUID under "valueId" and the type "contributor". After the loop,
 * ProposalConverterUtil sets the proposal texts from the contributor values resolver, given a copy
 * of the values in the same order as the proposals, and the list is returned read-only.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ProposalConverterUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IContributorValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.ContributorTypeService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContributorProposalConverter extends ContributorTypeService implements IProposalConverter<IContributor>{

	public List<IProposal> convert(
			String attributeId,
			List<IContributor> values, 
			IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<IProposal> result = new ArrayList<IProposal>();
		
		// There is no sorting or de-duplication here: an empty input gives an empty list and
		// repeated contributors give repeated proposals.
		for (IContributor value : values) {
			Proposal proposal = DtosFactory.eINSTANCE.createProposal();
			proposal.setDisplayString(value.getName());
			proposal.getAdditionalInfo().put("valueId", value.getItemId().getUuidValue());
			proposal.setType("contributor");
			result.add(proposal);
			
		}
		
		ProposalConverterUtil.setProposalsText(result, new ArrayList<IContributor>(values), attributeId, projectArea, (IValuesResolver) getService(IContributorValuesResolver.class), sessionContext);
		
		return Collections.unmodifiableList(result);
	}

}
