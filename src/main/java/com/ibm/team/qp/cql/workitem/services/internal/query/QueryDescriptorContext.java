/*
 * Carries the project area, the two expression services, the session context and the evaluation
 * context that the CQL query builder needs when turning an expression back into query text. Every
 * field is public and final, set once by the constructor, so one instance serves a single
 * conversion and cannot be changed afterwards.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;

public class QueryDescriptorContext {
    
    public final IProjectAreaHandle projectArea;
    
    public final IExpressionService expressionService;
    
    public final IExpressionUtilService expressionUtilService;
    
    public final ISessionContext sessionContext;
    
    public final IEvaluationContext evaluationContext;

    /**
     * Stores each argument exactly as passed, with no null checks, so a null service or context
     * only fails later, when the builder uses it.
     */
    public QueryDescriptorContext(IProjectAreaHandle projectArea, IExpressionService expressionService, IExpressionUtilService expressionUtilService, ISessionContext sessionContext, IEvaluationContext evaluationContext) {

        this.projectArea = projectArea;
        this.expressionService = expressionService;
        this.expressionUtilService = expressionUtilService;
        this.sessionContext = sessionContext;
        this.evaluationContext = evaluationContext;
    }

}
