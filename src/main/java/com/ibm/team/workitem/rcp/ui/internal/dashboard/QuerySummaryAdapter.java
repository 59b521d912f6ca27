/*
 * Wraps an IQuerySummary so that count, label and values come from the wrapped summary, while
 * adaptation builds a Query from the stored expression and project area, with the label as the
 * query name.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.rcp.core.queries.Query;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

public class QuerySummaryAdapter implements IQuerySummary, IAdaptable {

	private final IQuerySummary fDelegate;
	private final Expression fExpression;
	private final IProjectAreaHandle fProjectArea;
	
	public QuerySummaryAdapter(IQuerySummary delegate, Expression expression, IProjectAreaHandle projectArea) {
		this.fDelegate= delegate;
		this.fExpression= expression;
		this.fProjectArea= projectArea;
	}

	public int getCount() {
		return this.fDelegate.getCount();
	}

	public String getLabel() {
		return this.fDelegate.getLabel();
	}

	public Collection<Object> getValues() {
		return this.fDelegate.getValues();
	}
	
	public Object getAdapter(Class adapter) {
		if(Query.class.isAssignableFrom(adapter)) {
			// The repository is the project area handle's origin, cast to ITeamRepository; each
			// call builds a new Query.
			return new Query((ITeamRepository) fProjectArea.getOrigin(), fProjectArea, getLabel(), fExpression);
		}
		else if(IProjectAreaHandle.class.isAssignableFrom(adapter)) {
			return fProjectArea;
		}
		// Any other adapter type yields null.
		return null;
	}
}
