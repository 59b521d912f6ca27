/*
 * Checks a test plan's state-group transition by finding the test suites it contains that are not
 * yet in an accepted state. The suites to check come from the "preCommitTestsuites" save attribute
 * when it is non-null, otherwise from the plan's stored suites. A query keeps unarchived suites in
 * that list whose state falls outside the group's state ids from
 * getStateIdsEqualOrGreaterThanGroup. Their ids, together with the ids added by
 * addNewUncommittedIds, form a QueryResult, and a non-empty result is reported as
 * "AdvisorTestSuiteNotInRequiredStateGroup".
 */
package com.ibm.rqm.planning.service.internal.advisors;

import com.ibm.rqm.common.service.util.QueryDataHelper;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestSuiteQueryModel;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.SaveOperationParameters;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.List;
import java.util.Set;

public class RequireApprovedTestSuitesInTestPlanAdvisor extends AbstractStateGroupTransitionAdvisor<IVersionedTestPlan> 
{
	
	@Override
	public String getConstraintId() {
		return "com.ibm.rqm.planning.testplan.save.advisors.RequireApprovedTestSuitesInTestPlanAdvisor"; //$NON-NLS-1$
	}

	@Override
	protected IWorkflowService.WorkflowType getWorkflowType() {
		return IWorkflowService.WorkflowType.TESTPLAN;
	}

	@Override
	protected IWorkflowService.WorkflowType getWorkflowTypeOfChild() {
		return IWorkflowService.WorkflowType.TESTSUITE;
	}

	@Override
	protected void adviseTransition(final OperationAdvisorContext context, IWorkflowService.StateGroupCategory stateGroup)
			throws TeamRepositoryException {
		
		@SuppressWarnings("unchecked")
		final SaveOperationParameters<IVersionedTestPlan> saveParams = (SaveOperationParameters<IVersionedTestPlan>) context.getOperationData();
				
		// Suites attached to the save parameters override the plan's stored suites, so pending
		// suite changes are the ones checked.
		final List<IVersionedTestSuiteHandle> vTestSuite = getConsideredTestSuitesForAdvisor(saveParams);
		
		final QueryResult queryResult = getTestSuitesNotInStateGroup(context, vTestSuite, stateGroup);
		
		// The problem is raised only when at least one suite is out of the required state group.
		if (queryResult.hasResults()) {
			//report error problem
			reportProblem(context, stateGroup, "AdvisorTestSuiteNotInRequiredStateGroup", queryResult);
		}		
	}

	private List<IVersionedTestSuiteHandle> getConsideredTestSuitesForAdvisor(
			SaveOperationParameters<IVersionedTestPlan> saveParams) {
		@SuppressWarnings("unchecked")
		List<IVersionedTestSuiteHandle> preCommitTestSuites = (List<IVersionedTestSuiteHandle>)saveParams.getAttribute("preCommitTestsuites"); //$NON-NLS-1$
		// Null, not emptiness, triggers the fallback; an empty attribute list means no suites are
		// matched by the query.
		if (preCommitTestSuites != null) {
			return preCommitTestSuites;
		}
		
		return saveParams.getItem().getTestSuites();
	}
	
	private QueryResult getTestSuitesNotInStateGroup(
			final OperationAdvisorContext context,
			final List<IVersionedTestSuiteHandle> vTestSuite,
			final IWorkflowService.StateGroupCategory stateGroup) 
					throws TeamRepositoryException {
		
		final QueryResult queryResult = new QueryResult();
					
		QueryDataHelper<BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel> queryHelper = 
				new QueryDataHelper<BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel>(getService(IQueryService.class), BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT);
		
		// Archived suites are skipped and can never block the plan's transition.
		queryHelper._and(queryHelper.model().archived()._isFalse());
		
		// Binds the considered suite handles as a UUID in-list on itemId.
		queryHelper._and(queryHelper.getBoundInListUUIDPredicate(queryHelper.model().itemId(), vTestSuite));
		
		Set<String> statesInGroup = getStateIdsEqualOrGreaterThanGroup(context, stateGroup);
		
		// The in-list is negated so that only suites whose state is missing from the accepted set
		// remain.
		queryHelper._and( queryHelper.getBoundInListStringPredicate(queryHelper.model().testSuite().state(), statesInGroup )._not());
		
		// Orders by suite id, so resultIds are collected in ascending order.
		queryHelper.query().orderByAsc(queryHelper.model().testSuite().id());
		
		queryHelper.executeDataQuery(queryHelper.model().testSuite().id(), new QueryDataHelper.DataQueryCollector() {
			public void handleRow(IDataRow row) {
				// Reads the suite id from column 0, the single column requested by
				// executeDataQuery.
				queryResult.resultIds.add(row.getInt(0));
			} 
		});
		
		//Process objects that have not yet been committed.
		addNewUncommittedIds(queryResult.newUncommittedIds, queryHelper);		
		
		return queryResult;
	}

}
