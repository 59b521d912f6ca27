/*
 * A per-attribute-type service, as it extends IAttributeTypeService, that turns values of type V
 * for a labelled attribute into proposals within a project area and session.
 */
package com.ibm.team.qp.cql.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IProposalConverter<V> extends IAttributeTypeService {
    List<IProposal> convert(String attributeLabel, List<V> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;
}
