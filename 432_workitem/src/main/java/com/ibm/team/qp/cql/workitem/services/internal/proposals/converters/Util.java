/*
 * Copies resolved display labels onto proposals, pairing each proposal with the value at the same
 * position in the values list.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.internal.values.IValuesResolver;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

class Util {

	static public <T> void setProposalsText(List<IProposal> proposals, List<T> values, String attributeId, IProjectAreaHandle projectArea, IValuesResolver<T> valuesResolver, ISessionContext context) throws TeamRepositoryException {
		List<String> valueLabels = valuesResolver.resolveValuesToLabels(attributeId, values, projectArea, context);
		// The i-th label goes to the i-th proposal, so the label list must be at least as long as
		// the proposal list and each proposal must be a Proposal, or the loop throws.
		for (int i=0; i < proposals.size(); i++) {
			Proposal proposal = (Proposal)proposals.get(i);
			proposal.setText(valueLabels.get(i));
		}
	}

}
