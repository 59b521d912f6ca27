/*
 * Converts in both directions between CQL query text and work item Expression objects, scoped to a
 * project area and session; parseExpression yields the CQL string.
 */
package com.ibm.team.qp.cql.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

public interface IQueryParserService {

	Expression parseCqlQuery(String cqlQuery, IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException;

	String parseExpression(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException;

}
