/*
 * Plan resolver variant that runs inside a server service. It takes services and the authenticated
 * contributor from the given AbstractService. It passes each service it returns through the
 * PerfMeter's intercept. It narrows the work item query predicate from the superclass with a scope
 * predicate built from the restricted scope and the project area.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.tools.scope.impl.ScopePredicateBuilder;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.List;

/**
 * 
 *  {@link AbstractPlanResolveHelper} that additionally restricts the queried
 *  work items to the restricted scope.
 */
public class ScopePlanResolveHelper extends AbstractPlanResolveHelper {

    private final AbstractService fService;
    
    public ScopePlanResolveHelper(AbstractService service,
                                  IIterationPlanRecordHandle iterationPlanRecordHandle,
                                  ProcessItemResolver processItemResolver,
                                  WorkItemResolver workItemResolver,
                                  IPlanningItemStore itemStore,
                                  PerfMeter perfMeter) throws TeamRepositoryException {
        super(iterationPlanRecordHandle, processItemResolver, workItemResolver, itemStore, perfMeter);
        fService = service;
    }

    public <T> T getService(Class<T> serviceClass) {
        // The service is wrapped by the PerfMeter for the requested class, so calls through it can
        // be measured.
        return fPerfMeter.intercept(serviceClass, fService.getService(serviceClass));
    }
    
    public IContributorHandle getAuthenticatedContributor() {
        return fService.getAuthenticatedContributor();
    }

    protected IPredicate createWorkItemIteratorPredicate(boolean alwaysLoadExecutionItems,  BaseWorkItemQueryModel.WorkItemQueryModel model,
            IDataQuery query, List<Object> params) throws TeamRepositoryException {
        
        IPredicate predicate = super.createWorkItemIteratorPredicate(alwaysLoadExecutionItems, model, query, params);
        
        // A fresh builder is made on every call, so the restricted scope is fetched again each
        // time the predicate is built.
        ScopePredicateBuilder builder = new ScopePredicateBuilder(fetchRestrictedScope(), getProjectArea(), getService(IWorkItemServer.class));
        IPredicate scopePredicate = builder.build(); 

        // A null scope predicate means no extra restriction, and the superclass predicate is
        // returned as is, even if it is null.
        if (scopePredicate == null) {
            return predicate;
        } else {
            // When the superclass gave no predicate, the scope predicate stands alone; otherwise
            // the two are ANDed.
            return predicate != null ? predicate._and(scopePredicate) : scopePredicate;
        }
    }

    
}
