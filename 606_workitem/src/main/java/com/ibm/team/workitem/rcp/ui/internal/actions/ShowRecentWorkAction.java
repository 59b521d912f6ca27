package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.RelativeDateVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Lists work items resolved by any selected contributor with a resolution date of at least ten
 * days back, newest resolution first.
 */
public class ShowRecentWorkAction extends AbstractShowWorkAction {

	private String fLabel;

	private Expression fExpression;

	private IProjectAreaHandle fProjectAreaHandle;

	protected void initialize(IProgressMonitor monitor) throws TeamRepositoryException {
		// get the selected people
		List<IContributorHandle> contributors = getSelectedContributors();
		// get the auditable client
		IAuditableClient auditableClient = getAuditableClient();
		// The sub-monitor ticks add up to the task total: 10 + 30 + 60 = 100.
		try {
			monitor.beginTask(Messages.ShowRecentWorkAction_INITIALIZING, 100);
			// get the default project area
			fProjectAreaHandle = getDefaultProjectArea(auditableClient, new SubProgressMonitor(monitor, 10));
			// create the query expression
			fExpression = createExpression(auditableClient, fProjectAreaHandle, contributors, new SubProgressMonitor(monitor, 30));
			// create the query label
			fLabel = createLabel(auditableClient, contributors, new SubProgressMonitor(monitor, 60));
		} finally {
			// Runs in finally so the monitor is closed even when a lookup throws
			// TeamRepositoryException.
			monitor.done();
		}
	}

	/**
	 * The resolved attributes depend on the given project area, so call this only after the
	 * project area is known.
	 */
	private Expression createExpression(IAuditableClient auditableClient, IProjectAreaHandle projectArea, List<IContributorHandle> contributors, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		// find the queryable attributes for categories (Resolver, Resolution Date)
		IQueryableAttribute resolverAttribute = factory.findAttribute(projectArea, IWorkItem.RESOLVER_PROPERTY, auditableClient, monitor);
		// Both attribute lookups report to the same monitor, the 30-tick share handed in by
		// initialize.
		IQueryableAttribute resolutionDateAttribute = factory.findAttribute(projectArea, IWorkItem.RESOLUTION_DATE_PROPERTY, auditableClient, monitor);
		// create expressions for resolvers and resolution date
		List<AttributeExpression> resolverConditions = new ArrayList<AttributeExpression>(contributors.size());
		for (IContributorHandle contributor : contributors) { // create a resolver expression attributable to each selected contributor
			AttributeExpression resolverCondition = new AttributeExpression(resolverAttribute, AttributeOperation.EQUALS, contributor);
			resolverConditions.add(resolverCondition);
		}
		// create a resolution date filter expression using the relative date -10d to indicate the current date less 10 calendar days
		VariableAttributeExpression resolutionDateCondition = new VariableAttributeExpression(resolutionDateAttribute, AttributeOperation.GREATER_OR_EQUALS, new RelativeDateVariable("-10d")); //$NON-NLS-1$
		Expression resolverCondition;
		// Only exactly one contributor skips the Term. Zero contributors also go to the else
		// branch, which builds a Term with no operands.
		if (resolverConditions.size() == 1) { // use the single resolver expression
			resolverCondition = resolverConditions.get(0);
		} else { // use a disjunction (operator 1) of the resolver expressions, specifying any option must match
			resolverCondition = new Term(1, resolverConditions.toArray(new Expression[resolverConditions.size()]));
		}
		// create a conjunction (operator 0) of the resolverCondition AND the resolution date condition
		Term term = new Term(0, new Expression[] { resolverCondition, resolutionDateCondition });
		// create an ordering clause: order by the resolution date descending (e.g. most recently resolved on top of the result set)
		SortCriteria sortByResolutionDate = new SortCriteria(resolutionDateAttribute, false);
		// return a result columns clause: use the default, AND the filter, AND the ordering
		return new Statement(new SelectClause(), term, new SortCriteria[] { sortByResolutionDate });
	}

	/**
	 * The label text comes from getNameList(monitor), bound into the message pattern.
	 */
	private String createLabel(IAuditableCommon auditableCommon, List<IContributorHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		return NLS.bind(Messages.ShowRecentWorkAction_PATTERN_RECENT_WORK, getNameList(monitor)); 
	}

	/**
	 * Returns null until initialize has run, because the field has no other assignment.
	 */
	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	/**
	 * Returns null until initialize has run.
	 */
	protected Expression getExpression() {
		return fExpression;
	}

	/**
	 * Returns null until initialize has run.
	 */
	protected String getLabel() {
		return fLabel;
	}
}
