package com.ibm.team.qp.crossproject.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.List;

/**
 * Converts between CQL text and work item expressions for queries that span several project areas.
 * The two methods convert in opposite directions.
 */
public interface ICrossProjectQueryParserService {
	/**
	 * Parses a CQL query and returns the corresponding cross-project expression.
	 * 
	 * @param query the CQL query to convert to an expression
	 * @param projectAreas the project areas over which the query will be executed
	 * @param sessionContext
	 * @return a cross-project expression for this query
	 * @see #parseExpression(Expression, List, ISessionContext)
	 */
	public Expression parseCqlQuery(String query, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext)
		throws TeamRepositoryException;
	
	/**
	 * Returns a string representing the given expression across the given project areas.
	 * 
	 * @param expression the expression to convert 
	 * @param projectAreas the project areas over which the query will be executed
	 * @param sessionContext
	 * @return a string for this query
	 * @see #parseCqlQuery(String, List, ISessionContext)
	 * @throws TeamRepositoryException
	 */
	public String parseExpression(Expression expression, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext)
		throws TeamRepositoryException;
}
