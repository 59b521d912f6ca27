package com.ibm.team.workitem.service.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;

/**
 * The evaluation context of queries run on the server: the project area, and the server's work
 * item service that the variables are evaluated with.
 */
public class ServerEvaluationContext implements IEvaluationContext {

	private final IProjectAreaHandle fProjectArea;
	private final IWorkItemCommon fWorkItemCommon;

	/**
	 * @param projectArea the project area the query runs in
	 * @param workItemCommon the server's work item service
	 */
	public ServerEvaluationContext(IProjectAreaHandle projectArea, IWorkItemCommon workItemCommon) {
		fProjectArea= projectArea;
		fWorkItemCommon= workItemCommon;
	}
}
