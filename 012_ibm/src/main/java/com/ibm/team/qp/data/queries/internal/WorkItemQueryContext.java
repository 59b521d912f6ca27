/*
 * Holds what several query-building steps share: a work item query model, the item query built
 * from it, a growing list of bound parameters, and a server context. newReferenceQueryContext
 * passes the same query, parameter list and server context to a context with a different model.
 * Parameters added through any of these contexts therefore collect in one list, in call order.
 * getParameters returns that list as an array.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;

import java.util.ArrayList;
import java.util.List;

public class WorkItemQueryContext {
    
    private final WorkItemQueryModel fModel;
    private final IItemQuery fQuery;
    private final List<Object> fParameters;
    private final WorkItemServerContext fWorkItemServerContext;
    /**
     * Defaults to 1000. A context made by newReferenceQueryContext starts again at this default
     * and does not take a value set earlier through setInPredicateLimit.
     */
    private int fInPredicteLimit=1000;
    
    public WorkItemQueryContext(WorkItemQueryModel model, IServiceProvider serviceProvider) {
        // The public path always builds a fresh query from the model, an empty parameter list and
        // a new server context; only the private constructor lets these be shared.
        this(model, IItemQuery.FACTORY.newInstance(model), new ArrayList<Object>(), new WorkItemServerContext(serviceProvider));
    }

    private WorkItemQueryContext(WorkItemQueryModel model, IItemQuery query, List<Object> parameters,
            WorkItemServerContext workItemServerContext) {
        fModel = model;
        fQuery = query;
        fParameters = parameters;
        fWorkItemServerContext = workItemServerContext;
    }

    public WorkItemQueryModel getModel() {
        return fModel;
    }

    public IItemQuery getQuery() {
        return fQuery;
    }

    public WorkItemServerContext getWorkItemServerContext() {
        return fWorkItemServerContext;
    }

    public void addParameter(Object parameter) {
        fParameters.add(parameter);
    }
    
    public Object[] getParameters() {
        // Returns a new array, so later addParameter calls do not change an array already handed
        // out.
        return fParameters.toArray(new Object[fParameters.size()]);
    }

    public WorkItemQueryContext newReferenceQueryContext(WorkItemQueryModel referenceModel) {
        // The shared list is the same object, not a copy, so a parameter added through the new
        // context also shows up in this context's getParameters.
        return new WorkItemQueryContext(referenceModel, fQuery, fParameters, fWorkItemServerContext);
    }

    public int getInPredicateLimit() {
        return fInPredicteLimit;
    }

    public void setInPredicateLimit(int inPredicateLimit) {
        fInPredicteLimit = inPredicateLimit;
    }
    
}
