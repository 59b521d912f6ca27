/*
 * Turns a list of work item handles into proposals for a session; unlike the other converters, it
 * takes no project area.
 */
package com.ibm.team.qp.cql.workitem.services;

import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public interface IWorkItemProposalsConverter {

    List<IProposal> convert(List<IWorkItemHandle> workItemHandles, ISessionContext sessionContext)
            throws TeamRepositoryException;
}
