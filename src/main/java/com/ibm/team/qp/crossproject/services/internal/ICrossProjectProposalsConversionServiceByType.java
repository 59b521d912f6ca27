/*
 * Type-specific form of the proposals conversion, parameterised by the Java type of the values and
 * extending the attribute type service contract.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;
import java.util.Map;

/**
 * @param <V> The method parameter Java data type (Java Boolean/Item/Category/...)
 */
public interface ICrossProjectProposalsConversionServiceByType<V> extends IAttributeTypeService {

	/**
	 * Same nesting as the untyped conversion, but value lists are typed as V, so an implementation
	 * handles values of its own type.
	 */
	List<IProposal> convertValuesToProposals(Map<IProjectAreaHandle, Map<IQueryableAttribute, List<V>>> values, ISessionContext context) throws TeamRepositoryException;

}
