/*
 * Declares computing proposal groups for a query string across several project areas in one
 * session context.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface ICrossProjectProposalsService {

	/**
	 * Results come back grouped rather than as the flat lists of the conversion services.
	 */
	List<IProposalGroup> computeProposals(String query, List<IProjectAreaHandle> projectAreaHandles, ISessionContext context) throws TeamRepositoryException;

}
