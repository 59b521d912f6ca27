/*
 * Bundles what CrossProjectCqlQueryBuilder needs to build CQL: the project areas, the
 * cross-project and utility expression services, the session context and one evaluation context
 * per project area. The fields are final, but the list and map are stored as passed. Any later
 * change the caller makes to them is therefore seen by every builder sharing this object.
 */
package com.ibm.team.qp.crossproject.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionUtilService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;

import java.util.List;
import java.util.Map;

public class QueryDescriptorContext {
	public final List<IProjectAreaHandle> projectAreas;
	public final ICrossProjectExpressionService expressionService;
	public final IExpressionUtilService expressionUtilService;
	public final ISessionContext sessionContext;
	/**
	 * Keyed by project area. The CQL builder iterates this map to resolve one attribute per
	 * project, and its order decides which attribute full-text terms use.
	 */
	public final Map<IProjectAreaHandle, IEvaluationContext> evaluationContexts;

	/**
	 * The parameters put evaluationContexts before sessionContext, unlike the field order, so
	 * callers must match this order.
	 */
	public QueryDescriptorContext(List<IProjectAreaHandle> projectAreas, ICrossProjectExpressionService expressionService, IExpressionUtilService expressionUtilService, Map<IProjectAreaHandle, IEvaluationContext> evaluationContexts, ISessionContext sessionContext) {
		this.projectAreas = projectAreas;
		this.expressionService = expressionService;
		this.expressionUtilService = expressionUtilService;
		this.sessionContext = sessionContext;
		this.evaluationContexts = evaluationContexts;
	}
}
