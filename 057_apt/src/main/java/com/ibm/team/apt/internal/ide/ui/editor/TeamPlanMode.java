/*
 * Describes a plan mode identified by MODE_ID that groups items by team sequence, offers a fixed
 * set of outline filters and builds sidebar queries for an iteration plan. Each descriptor is
 * created once per instance, and the getters return new arrays over those same objects, so the
 * default and displayed filters are subsets of getAllFilters. getSidebarQuery maps each query kind
 * to a QueryHelper expression and a label ending with the plan name.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.ICorePlanItemFilter;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.EmptyGroupsFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.EstimatedFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.GroupByTeamSequenceDescription;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NoProblemFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotChangedFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotCurrentWork;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotDueTodayFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.OutlineFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.ResolvedFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.util.QueryHelper;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import org.eclipse.core.runtime.IProgressMonitor;

@Deprecated
public class TeamPlanMode extends PlanModeDescription {

	public static final String MODE_ID= "com.ibm.team.apt.ide.planmode.TeamMode"; //$NON-NLS-1$
	
	/**
	 * Held as instance fields so every getter below hands out the same descriptor objects rather
	 * than new ones per call.
	 */
	private final OutlineFilterDescriptor FILTER_RESOLVED= new ResolvedFilterDescriptor();
	private final OutlineFilterDescriptor FILTER_ESTIMATED= new EstimatedFilterDescriptor();
	private final OutlineFilterDescriptor FILTER_NOT_TODAY= new NotDueTodayFilterDescriptor();
	private final OutlineFilterDescriptor FILTER_NOT_CURRENT_WORK= new NotCurrentWork();
	private final OutlineFilterDescriptor FILTER_EMPTY_GROUPS= new EmptyGroupsFilter();
	private final OutlineFilterDescriptor FILTER_NO_PROBLEMS= new NoProblemFilter();
	private final OutlineFilterDescriptor FILTER_NOT_CHANGED= new NotChangedFilter();

	private final GroupByDescription GROUPMODE_TIME= new GroupByTeamSequenceDescription();		

	@Override
	public String getId() {
		return MODE_ID;
	}
	
	@Override
	public OutlineFilterDescriptor[] getAllFilters() {
		// A new array is built on each call; the filter order here is the order callers receive.
		return new OutlineFilterDescriptor[] {
				FILTER_RESOLVED, 
				FILTER_ESTIMATED, 
				FILTER_NOT_CURRENT_WORK, 
				FILTER_EMPTY_GROUPS,
				FILTER_NO_PROBLEMS, 
				FILTER_NOT_CHANGED};
	}
	
	@Override
	public OutlineFilterDescriptor[] getDefaultFilters() {
		// The filters active by default: resolved items and empty groups.
		return new OutlineFilterDescriptor[] {
				FILTER_RESOLVED, 
				FILTER_EMPTY_GROUPS};
	}
	
	@Override
	public OutlineFilterDescriptor[] getDisplayedFilters() {
		// The filters shown to the user: resolved items and items that are not current work.
		return new OutlineFilterDescriptor[] {
				FILTER_RESOLVED, 
				FILTER_NOT_CURRENT_WORK};
	}

	@Override
	public GroupByDescription[] getGroupModes() {
		// Team sequence is the only grouping this mode offers, and it is also the default.
		return new GroupByDescription[] { 
				GROUPMODE_TIME
		};
	}
	
	@Override
	public GroupByDescription getDefaultGroupMode() {
		return GROUPMODE_TIME;
	}
	
	@Override
	public ICorePlanItemFilter[] getCoreItemFilters() {
		// This mode applies no core item filters, so callers always get an empty array rather than
		// null.
		return new ICorePlanItemFilter[0];
	}	

	@Override
	public QueryDescriptor getSidebarQuery(SidebarQuery query, IterationPlanData iterationPlanData, IProgressMonitor monitor, Object...parameters) throws TeamRepositoryException {
		String queryLabel= ""; //$NON-NLS-1$
		Expression planExpression= null;

		switch(query) {
		
		case OPEN_ITEMS:
			planExpression= QueryHelper.createOpenWorkItemsQuery(iterationPlanData, monitor);
			queryLabel= Messages.TeamPlanMode_DESCRIPTION_OPEN_ITEMS + iterationPlanData.getName();
			break;

		case CLOSED_ITEMS:
			planExpression= QueryHelper.createClosedWorkItemsQuery(iterationPlanData, monitor);
			queryLabel= Messages.TeamPlanMode_DESCRIPTION_CLOSED_ITEMS + iterationPlanData.getName();
			break;
			
		case BACKLOG:
			planExpression= QueryHelper.createBacklogQuery(iterationPlanData, monitor);
			queryLabel= Messages.TeamPlanMode_DESCRIPTION_BACKLOG + iterationPlanData.getName();
			break;
		
		case UNPLANNED_CLOSED:
			planExpression= QueryHelper.createUnplannedCloseQuery(iterationPlanData, monitor);
			queryLabel= Messages.TeamPlanMode_DESCRIPTION_UNPLANNED_CLOSED + iterationPlanData.getName();
			break;
			
		case INTERVAL:
			// INTERVAL needs exactly one extra argument that is an IIterationHandle; anything else
			// throws IllegalArgumentException before any query is built.
			if (parameters.length == 1 && parameters[0] instanceof IIterationHandle) {
				planExpression= QueryHelper.createAllWorkItemsQuery(iterationPlanData, (IIterationHandle)parameters[0], monitor);
				queryLabel= Messages.TeamPlanMode_DESCRIPTION_ITERATION_QUERY + iterationPlanData.getName();
			} else {
				throw new IllegalArgumentException("SidebarQuery.INTERVAL requires a single IIntervalHandle as an argument"); //$NON-NLS-1$
			}
			break;
		
		}
		
		// planExpression stays null when a query kind has no case above or when the chosen
		// QueryHelper call returns null; either way it is reported as a TeamRepositoryException
		// instead of returning a descriptor without an expression.
		if (planExpression == null) {
			throw new TeamRepositoryException(Messages.TeamPlanMode_QUERY_CREATION_FAILED);
		}	
		return new QueryDescriptor(queryLabel, planExpression);
	}
	
}
