/*
 * Holds the state shared while one work item query is assembled: the query model, the item query,
 * an ordered list of parameter values and the server context. Predicate builders create an
 * argument on the query and add its value here, so the order of addParameter calls must match the
 * order in which arguments are created.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

import java.util.ArrayList;
import java.util.List;

public class WorkItemQueryContext {

	private final BaseWorkItemQueryModel.WorkItemQueryModel fModel;
	
	private final IItemQuery fQuery;
	
	private final List<Object> fParameters;
	
	private final WorkItemServerContext fWorkItemServerContext;
	
	/**
	 * Default for the in-predicate limit; this class only stores it and exposes it through its
	 * getter and setter.
	 */
	private int fInPredicteLimit = 1000;
	
	/**
	 * @param model
	 * @param qpContext
	 */
	public WorkItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel model, IQPContext qpContext) {
		// Each public construction starts a fresh query on the model, an empty parameter list and
		// its own server context.
		this(model, IItemQuery.FACTORY.newInstance(model), new ArrayList<Object>(), new WorkItemServerContext(qpContext));
	}
	
	/**
	 * @param model
	 * @param query
	 * @param parameters
	 * @param workItemServerContext
	 */
	private WorkItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel model, IItemQuery query, List<Object> parameters, WorkItemServerContext workItemServerContext) {
		fModel = model;
		fQuery = query;
		fParameters = parameters;
		fWorkItemServerContext = workItemServerContext;
	}

	public BaseWorkItemQueryModel.WorkItemQueryModel getModel() {
		return fModel;
	}

	public IItemQuery getQuery() {
		return fQuery;
	}

	/**
	 * @return the fWorkItemServerContext
	 */
	public WorkItemServerContext getWorkItemServerContext() {
		return fWorkItemServerContext;
	}
	
	public void addParameter(Object parameter) {
		fParameters.add(parameter);
	}
	
	public Object[] getParameters() {
		// Returns a copy in insertion order, so later addParameter calls do not change an array
		// already handed out.
		return fParameters.toArray(new Object[fParameters.size()]);
	}
	
	public WorkItemQueryContext newReferenceQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel referenceModel) {
		// Only the model changes: the query, parameter list and server context are shared, so
		// parameters added through the reference context land in this context's list.
		return new WorkItemQueryContext(referenceModel, fQuery, fParameters, fWorkItemServerContext);
	}

	/**
	 * @return the fInPredicteLimit
	 */
	public int getInPredicateLimit() {
		return fInPredicteLimit;
	}

	/**
	 * @param inPredicateLimit the fInPredicteLimit to set
	 */
	public void setInPredicateLimit(int inPredicateLimit) {
		fInPredicteLimit = inPredicateLimit;
	}
}
