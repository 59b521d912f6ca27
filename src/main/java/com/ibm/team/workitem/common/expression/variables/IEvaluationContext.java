package com.ibm.team.workitem.common.expression.variables;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * What the variables of a query (the current user, the current iteration ...) are evaluated in:
 * the project area the query runs in, on the client or on the server.
 */
public interface IEvaluationContext {

	/**
	 * @return the project area the query runs in
	 */
	IProjectAreaHandle getProjectArea();
}
