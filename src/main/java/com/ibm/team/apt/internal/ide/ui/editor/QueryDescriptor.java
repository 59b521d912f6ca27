/*
 * Holds a display label together with a work item query expression. Both are fixed at
 * construction.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.workitem.common.expression.Expression;

public class QueryDescriptor {
	
	private final String fLabel;
	private final Expression fQuery;
	
	public QueryDescriptor(String label, Expression query) {
		fLabel = label;
		fQuery = query;
	}
	
	public String getLabel() {
		return fLabel;
	}
	
	public Expression getQuery() {
		return fQuery;
	}
	
}
