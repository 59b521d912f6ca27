/*
 * Per-attribute-type contract for building cross-project expressions and CQL. Through
 * IAttributeTypeService, implementations also report which attribute types they handle.
 * AbstractCrossProjectService implements both methods. Its expression method resolves from the
 * first map entry alone. Its CQL method resolves the attribute anew for each project area and
 * returns the distinct strings in order.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ICrossProjectExpressionServiceByType extends IAttributeTypeService {
	
	/**
	 * Redirect method for {@link IExpressionService#createAttributeExpression(IQueryableAttribute, AttributeOperation, List, IProjectAreaHandle, ISessionContext)}
	 */
	public Expression createAttributeExpression(Map<IProjectAreaHandle, IQueryableAttribute> attributes, AttributeOperation operation,
			List<String> value, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException;

	/**
	 * Creates the CQL queries for the given attribute expression, one per given project area.
	 */
	Collection<String> getCqlQueries(AttributeExpression attrExpression,
			List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException;
}
