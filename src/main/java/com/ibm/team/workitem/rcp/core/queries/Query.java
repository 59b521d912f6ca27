/*
 * Holds a named work item query: the repository it runs against, its project area and an
 * expression that can be replaced. The deprecated constructors chain down to the four-argument
 * one, which takes the project area from the expression when none is given.
 */
package com.ibm.team.workitem.rcp.core.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;

public class Query {
	
	private final String fName;
	private final ITeamRepository fRepository;
	private final IProjectAreaHandle fProjectArea;
	
	/**
	 * Unlike the other fields this is not final, but setExpression does not recompute the project
	 * area resolved at construction.
	 */
	private Expression fExpression;
	
	@Deprecated
	public Query(ITeamRepository repo, String path, String name, Expression expression) {
		this(repo, name, expression);  // path is unused
	}
	
	@Deprecated
	public Query(ITeamRepository repo, String name, Expression expression) {
		// The cast selects the project-area overload, so the expression supplies the project area.
		this(repo, (IProjectAreaHandle)null, name, expression);
	}
	
	/**
	 * Falls back to the project area of the expression when no project area is given.
	 */
	public Query(ITeamRepository repo, IProjectAreaHandle projectAreaHandle, String name, Expression expression) {
		if (projectAreaHandle == null) {
			projectAreaHandle = QueryUtils.getProjectArea(expression);
		}
		fProjectArea = projectAreaHandle;
		fName = name;
		fRepository = repo;
		fExpression = expression;
	}
	
	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}
	
	public ITeamRepository getTeamRepository() {
		return fRepository;
	}
	
	public Expression getExpression() {
		return fExpression;
	}
	
	public void setExpression(Expression expression) {
		fExpression = expression;
	}
	
	public String getName() {
		return fName;
	}
	
}
