/*
 * A titled list of proposals; ProposalsService returns a list of these.
 */
package com.ibm.team.qp.cql.workitem.proposals;

import java.util.List;

public interface IProposalGroup {

    String getTitle();

    List<IProposal> getProposals();
}
