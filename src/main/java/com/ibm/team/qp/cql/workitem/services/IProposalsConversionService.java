/*
 * Turns attribute values, or a list of queryable attributes, into proposals for a project area and
 * session. ProposalsService looks this service up and passes it into both the general and the
 * quick-create proposal contexts.
 */
package com.ibm.team.qp.cql.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

public interface IProposalsConversionService {

    String KEY_VALUE_ID = "valueId";

    /**
     * Values arrive as plain Objects, untyped, while the attribute tells which kind they belong
     * to.
     */
    List<IProposal> convertValuesToProposals(IQueryableAttribute attribute, List<Object> values, IProjectAreaHandle projectAreaHandle, ISessionContext sessionContext)
            throws TeamRepositoryException;

    List<IProposal> convertAttributesToProposals(List<IQueryableAttribute> attributes,
                                                 IProjectAreaHandle projectAreaHandle, ISessionContext sessionContext)
            throws TeamRepositoryException;
}
