/*
 * Checks a test case's state-group transition by finding the test scripts it references that are
 * not yet in an accepted state. adviseTransition first picks the scripts to check: the
 * "preCommitTestscripts" save attribute if set, otherwise the item's own script list. It then
 * queries unarchived scripts among them whose state is outside the ids returned by
 * getStateIdsEqualOrGreaterThanGroup. Matching script ids, plus the ids added by
 * addNewUncommittedIds, go into one QueryResult, and a non-empty result is reported under
 * "AdvisorTestScriptNotInRequiredStateGroup".
 */
package com.ibm.rqm.planning.service.internal.advisors;

import com.ibm.rqm.common.service.util.QueryDataHelper;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.SaveOperationParameters;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.List;
import java.util.Set;

public class RequireApprovedTestScriptsInTestCaseAdvisor extends AbstractStateGroupTransitionAdvisor<IVersionedTestCase> 
{
	
	@Override
	public String getConstraintId() {
		return "com.ibm.rqm.planning.testcase.save.advisors.RequireApprovedTestScriptsInTestCaseAdvisor"; //$NON-NLS-1$
	}

	@Override
	protected IWorkflowService.WorkflowType getWorkflowType() {
		return IWorkflowService.WorkflowType.TESTCASE;
	}

	@Override
	protected IWorkflowService.WorkflowType getWorkflowTypeOfChild() {
		return IWorkflowService.WorkflowType.TESTSCRIPT;
	}

	@Override
	protected void adviseTransition(final OperationAdvisorContext context, IWorkflowService.StateGroupCategory stateGroup)
			throws TeamRepositoryException {
		
		@SuppressWarnings("unchecked")
		final SaveOperationParameters<IVersionedTestCase> saveParams = (SaveOperationParameters<IVersionedTestCase>) context.getOperationData();
				
		// A script list attached to the save parameters takes precedence over the scripts already
		// stored on the test case.
		final List<IVersionedExecutionScriptHandle> vTestScript = getConsideredTestScriptsForAdvisor(saveParams);
		
		final QueryResult queryResult = getResultsNotInStateGroup(context, vTestScript, stateGroup);
		
		// A problem is reported only when the query or the uncommitted pass found at least one
		// script.
		if (queryResult.hasResults()) {
			//report error problem
			reportProblem(context, stateGroup, "AdvisorTestScriptNotInRequiredStateGroup", queryResult);
		}		
	}

	private List<IVersionedExecutionScriptHandle> getConsideredTestScriptsForAdvisor(
			SaveOperationParameters<IVersionedTestCase> saveParams) {
		@SuppressWarnings("unchecked")
		List<IVersionedExecutionScriptHandle> preCommitTestScripts = (List<IVersionedExecutionScriptHandle>)saveParams.getAttribute("preCommitTestscripts"); //$NON-NLS-1$
		// Only a null attribute falls back to the item; an empty list is returned unchanged, so
		// the query gets an empty in-list.
		if (preCommitTestScripts != null) {
			return preCommitTestScripts;
		}
		return saveParams.getItem().getVScripts();
	}
	
	private QueryResult getResultsNotInStateGroup(
			final OperationAdvisorContext context,
			final List<IVersionedExecutionScriptHandle> vTestScript,
			final IWorkflowService.StateGroupCategory stateGroup) 
					throws TeamRepositoryException {
		
		final QueryResult queryResult = new QueryResult();
					
		QueryDataHelper<BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel> queryHelper = 
				new QueryDataHelper<BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel>(getService(IQueryService.class), BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT);
		
		// Archived script versions are filtered out, so they are never counted as blocking the
		// transition.
		queryHelper._and(queryHelper.model().archived()._isFalse());
		
		// Limits the rows to the considered scripts, matched by item UUID.
		queryHelper._and(queryHelper.getBoundInListUUIDPredicate(queryHelper.model().itemId(), vTestScript));
		
		Set<String> statesInGroup = getStateIdsEqualOrGreaterThanGroup(context, stateGroup);
		
		// The in-list is negated to keep only failing scripts: if the set holds two accepted
		// states, a script in any third state is returned.
		queryHelper._and( queryHelper.getBoundInListStringPredicate(queryHelper.model().executionScript().state(), statesInGroup )._not());
		
		// Ascending order makes resultIds fill in increasing script id order.
		queryHelper.query().orderByAsc(queryHelper.model().executionScript().id());
		
		queryHelper.executeDataQuery(queryHelper.model().executionScript().id(), new QueryDataHelper.DataQueryCollector() {
			public void handleRow(IDataRow row) {
				// Index 0 is the script id, the only column passed to executeDataQuery.
				queryResult.resultIds.add(row.getInt(0));
			} 
		});
		
		//Process objects that have not yet been committed.
		addNewUncommittedIds(queryResult.newUncommittedIds, queryHelper);		
		
		return queryResult;
	}

}
