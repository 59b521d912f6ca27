/*
 * Builds a predicate matching the work items of the criteria that are not the source of any parent
 * link whose source and target both match the criteria, leaving the topmost items. The criteria
 * predicate is built three times, for the work item, the link source and the link target, each
 * appending its own parameters to the shared list.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.linkClosure.query.BaseRelationQueryModel;

public class WorkItemRootParentsPredicateBuilder implements IPredicateBuilder {

	private static final String WI_PARENT_LINK_ID = "com.ibm.team.workitem.linktype.parentworkitem"; //$NON-NLS-1$

	private final WorkItemCriteria fCriteria;
	
	private final WorkItemQueryContext fQueryContext;

	/**
	 * @param criteria
	 * @param queryContext 
	 */
	public WorkItemRootParentsPredicateBuilder(WorkItemCriteria criteria, WorkItemQueryContext queryContext) {
		fCriteria = criteria;
		fQueryContext = queryContext;
	}

	// matches work items of the criteria that have no parent link closure entry where both ends match the criteria
	@Override
	public IPredicate build() throws TeamRepositoryException {
		
		BaseRelationQueryModel.RelationQueryModel closureModel = BaseRelationQueryModel.RelationQueryModel.ROOT;
		
		IPredicate workItemPredicate = workItemPredicate(fQueryContext);
	
		// The string argument is created before its value is added, keeping the argument and
		// parameter order aligned.
		IPredicate closurePredicate = closureModel.name()._eq(fQueryContext.getQuery().newStringArg());		
		fQueryContext.addParameter(WI_PARENT_LINK_ID);
		// Source and target contexts share this context's query and parameter list, so their
		// parameters follow the link type value.
		closurePredicate = closurePredicate._and(workItemPredicate(fQueryContext.newReferenceQueryContext(closureModel.source())));
		closurePredicate = closurePredicate._and(workItemPredicate(fQueryContext.newReferenceQueryContext(closureModel.target())));

		// Correlates the work item's id with the link source id and negates the existence test.
		IPredicate joinPredicate = 
				fQueryContext.getModel()._exists(closureModel, fQueryContext.getModel().itemId(), closureModel.source().itemId(), closurePredicate)._not();
		
		return workItemPredicate._and(joinPredicate);
	}
	
	protected IPredicate workItemPredicate(WorkItemQueryContext queryContext) throws TeamRepositoryException {
		return new WorkItemPredicateBuilder(queryContext).criteria(fCriteria).build();
	}
}
