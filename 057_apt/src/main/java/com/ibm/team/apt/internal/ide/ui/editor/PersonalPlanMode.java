/*
 * Describes a plan mode centred on one user. It offers a single group mode, a set of outline
 * filters, and one core item filter. Its sidebar queries always pair the selected work expression
 * with an owner query for the logged-in contributor. The getters hand out the same filter and
 * group instances held in this mode's fields, wrapped in a new array on each call.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.ICorePlanItemFilter;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.EmptyGroupsFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.EstimatedFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.GroupByPersonalSequenceDescription;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NoProblemFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotChangedFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotCurrentWork;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotDueTodayFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.NotMineFilter;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.OutlineFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.ResolvedFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.util.QueryHelper;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Plan descriptor for the PersonalMode.
 */
@Deprecated
public class PersonalPlanMode extends PlanModeDescription {

	public static final String MODE_ID= "com.ibm.team.apt.ide.planmode.PersonalMode"; //$NON-NLS-1$

	/**
	 * These filter fields are created once per mode object. Every getter returns the same
	 * instances, so the default and displayed arrays hold objects that also appear in
	 * getAllFilters.
	 */
	private final OutlineFilterDescriptor FILTER_RESOLVED= new ResolvedFilterDescriptor();
	private final OutlineFilterDescriptor FILTER_ESTIMATED= new EstimatedFilterDescriptor();
	private final OutlineFilterDescriptor FILTER_NOT_TODAY= new NotDueTodayFilterDescriptor();
	
	/**
	 * Typed as a core item filter rather than an outline filter, this one is exposed only through
	 * getCoreItemFilters.
	 */
	private final ICorePlanItemFilter FILTER_NOT_MINE = new NotMineFilter();
	private final OutlineFilterDescriptor FILTER_NOT_CURRENT_WORK= new NotCurrentWork();
	private final OutlineFilterDescriptor FILTER_EMPTY_GROUPS= new EmptyGroupsFilter();
	private final OutlineFilterDescriptor FILTER_NO_PROBLEMS= new NoProblemFilter();
	private final OutlineFilterDescriptor FILTER_NOT_CHANGED= new NotChangedFilter();
	
	private final GroupByDescription GROUPMODE_TIME= new GroupByPersonalSequenceDescription();
	
	@Override
	public String getId() {
		return MODE_ID;
	}

	/**
	 * There is only one grouping, and it is also the default.
	 */
	@Override
	public GroupByDescription[] getGroupModes() {
		return new GroupByDescription[] { GROUPMODE_TIME };
	}

	@Override
	public GroupByDescription getDefaultGroupMode() {
		return GROUPMODE_TIME;
	}
	
	@Override
	public OutlineFilterDescriptor[] getAllFilters() {
		return new OutlineFilterDescriptor[] { FILTER_RESOLVED, FILTER_ESTIMATED, FILTER_NOT_CURRENT_WORK, FILTER_EMPTY_GROUPS, FILTER_NO_PROBLEMS, FILTER_NOT_CHANGED };
	}
	
	/**
	 * Both default filters are also listed in getAllFilters.
	 */
	@Override
	public OutlineFilterDescriptor[] getDefaultFilters() {
		return new OutlineFilterDescriptor[] { FILTER_RESOLVED, FILTER_EMPTY_GROUPS};
	}
	
	/**
	 * Both displayed filters are also listed in getAllFilters.
	 */
	@Override
	public OutlineFilterDescriptor[] getDisplayedFilters() {
		return new OutlineFilterDescriptor[] { FILTER_RESOLVED, FILTER_NOT_CURRENT_WORK};
	}
	
	@Override
	public ICorePlanItemFilter[] getCoreItemFilters() {
		return new ICorePlanItemFilter[] { FILTER_NOT_MINE };
	}

	/**
	 * Picks a work expression and a localized description from the query kind, using the plan name
	 * as the description argument. It then joins the work expression with an owner query in a
	 * single Term. INTERVAL is the only kind that reads the extra arguments.
	 */
	@Override
	public QueryDescriptor getSidebarQuery(SidebarQuery query, IterationPlanData iterationPlanData, IProgressMonitor monitor, Object... arguments) throws TeamRepositoryException {
		// The switch has no default branch. A query constant that matches no case therefore leaves
		// work null, and the check after the switch turns that into a TeamRepositoryException.
		String description= ""; //$NON-NLS-1$
		Expression work= null;
		
		switch (query) {
		case OPEN_ITEMS:
			work= QueryHelper.createOpenWorkItemsQuery(iterationPlanData, monitor);
			description= NLS.bind(Messages.PersonalPlanMode_DESCRIPTION_OPEN_ITEMS, iterationPlanData.getName());
			break;
		case CLOSED_ITEMS:
			work= QueryHelper.createClosedWorkItemsQuery(iterationPlanData, monitor);
			description= NLS.bind(Messages.PersonalPlanMode_DESCRIPTION_CLOSED_ITEMS, iterationPlanData.getName());
			break;
		case BACKLOG:
			work= QueryHelper.createBacklogQuery(iterationPlanData, monitor);
			description= NLS.bind(Messages.PersonalPlanMode_DESCRIPTION_BACKLOG, iterationPlanData.getName());
			break;
		case UNPLANNED_CLOSED:
			work= QueryHelper.createUnplannedCloseQuery(iterationPlanData, monitor);
			description= NLS.bind(Messages.PersonalPlanMode_DESCRIPTION_UNPLANNED_CLOSED, iterationPlanData.getName());
			break;
		case INTERVAL:
			// Exactly one argument is required, and it must be an IIterationHandle. For example,
			// no arguments, two arguments or a String argument all throw IllegalArgumentException
			// before any query is built.
			if (arguments.length == 1 && arguments[0] instanceof IIterationHandle) {
				work= QueryHelper.createAllWorkItemsQuery(iterationPlanData, (IIterationHandle) arguments[0], monitor);
				description= NLS.bind(Messages.PersonalPlanMode_DESCRIPTION_ITERATION_QUERY, iterationPlanData.getName());
			} else {
				throw new IllegalArgumentException("SidebarQuery.INTERVAL requires a single IIntervalHandle as an argument"); //$NON-NLS-1$
			}
			break;
		}
		
		// This check also catches a QueryHelper call that returned null for a handled case.
		if (work == null) {
			throw new TeamRepositoryException(Messages.PersonalPlanMode_QUERY_CREATION_FAILED);
		}
		
		ITeamRepository repo= iterationPlanData.getTeamRepository();
		// The owner is the contributor logged in to the plan's own repository, scoped to the
		// plan's project area.
		Expression owner= QueryHelper.createOwnerQuery(iterationPlanData.getProjectArea(), repo.loggedInContributor(), monitor);
		
		Term term= new Term(0, new Expression[] { work, owner });
		return new QueryDescriptor(description, term);
	
	}
	
}
