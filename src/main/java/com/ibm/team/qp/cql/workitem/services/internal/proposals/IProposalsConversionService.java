/*
 * Declares how attribute values and queryable attributes are turned into completion proposals for
 * a project area within a session. Both conversions can fail with TeamRepositoryException.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

public interface IProposalsConversionService {
	
	public String KEY_VALUE_ID = "valueId"; //$NON-NLS-1$
	
	List<IProposal> convertValuesToProposals(IQueryableAttribute atttributeId, List<Object> values, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException;
	
	List<IProposal> convertAttributesToProposals(List<IQueryableAttribute> atttributes, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException;

}
