package com.ibm.team.qp.cql.workitem.internal.query.builders;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Term;

/**
 * Base for turning work item expressions into CQL text. Subclasses append each fragment through
 * add(), and build() trims the result.
 */
public abstract class WorkItemExpressionCqlQueryBuilder extends CqlQueryBuilder{

	/**
	 * Retrieves the cql query representation of any attribute expression and adds it
	 * to the query
	 * @throws TeamRepositoryException 
	 */
	public abstract void addAttributeExpression(AttributeExpression expression) throws TeamRepositoryException;
	
	/**
	 * Retrieves the cql query representation of a full text expression and adds it
	 * to the query
	 * @throws TeamRepositoryException 
	 */
	public abstract void addFullTextExpression(AttributeExpression expression) throws TeamRepositoryException;
	
	/**
	 * Adds a multi-value term expression to the query, returning whether
	 * the term was handled
	 * @throws TeamRepositoryException 
	 */
	public abstract boolean addTermExpression(Term term) throws TeamRepositoryException;

}
