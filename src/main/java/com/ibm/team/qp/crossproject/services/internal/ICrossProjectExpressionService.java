package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;
import java.util.Map;

/**
 * Used by CrossProjectExpressionBuilder and CrossProjectCqlQueryBuilder to turn parsed attributes
 * into expressions and expressions into CQL across several project areas. projectAreaToAttribute
 * holds the attribute as resolved in each area, because one identifier can resolve to a different
 * attribute instance per area.
 */
public interface ICrossProjectExpressionService {
	
	/**
	 * Create an expression based on the given parameters.  The given expression will be valid across all the given project areas.
	 * @param projectAreaToAttribute the attributes to query in each of the given project areas
	 * @param operation the operation to use in the query
	 * @param value the values to use for the value of the query
	 * @param projectAreas the project areas for which to create the query
	 * @param sessionContext
	 * @return the expression to use in a query across the given project areas.
	 * 
	 * @see IExpressionService#createAttributeExpression(IQueryableAttribute, AttributeOperation, List, IProjectAreaHandle, ISessionContext)
	 * @throws TeamRepositoryException 
	 */
	public Expression createAttributeExpression(Map<IProjectAreaHandle, IQueryableAttribute> projectAreaToAttribute, AttributeOperation operation,
			List<String> value, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException;
	
	/**
	 * Create a CQL query for the given expression.  The query will be valid across all the given project areas.
	 * @param expression the expression to render as a CQL statement
	 * @param projectAreas the project areas for which to create the query
	 * @param sessionContext
	 * @return the CQL query to use for the given query construct.
	 * 
	 * @throws TeamRepositoryException 
	 */
	public String createCqlQuery(Expression expression, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext)
			throws TeamRepositoryException;

}
