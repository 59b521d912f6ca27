/*
 * Replaces each proposal's text with the label resolved for the value at the same index, calling
 * the resolver once for the whole list.
 */
package com.ibm.team.qp.cql.workitem.internal.utils;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public class ProposalConverterUtil {

    public static <T> void setProposalsText(List<IProposal> proposals, List<T> values, String attributeId, IProjectAreaHandle projectArea, IValuesResolver<T> valuesResolver,
            ISessionContext sessionContext) throws TeamRepositoryException {
        List<String> labels = valuesResolver.resolveValuesToLabels(attributeId, values, projectArea, sessionContext);
        for (int i = 0; i < proposals.size(); i++) {
            // Each entry must be a Proposal and labels must have at least as many entries as
            // proposals, or the cast or get throws.
            Proposal proposal = (Proposal)proposals.get(i);
            proposal.setText(labels.get(i));
        }
    }

}
