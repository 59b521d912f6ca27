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
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Lists work items owned by any selected contributor whose status matches StatusVariable(4), with
 * the most recently modified first.
 */
public class ShowInProgressWorkAction extends AbstractShowWorkAction {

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
			monitor.beginTask(Messages.ShowInProgressWorkAction_INITIALIZING, 100);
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
		// get the queryable attribute factory
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		// find the queryable attributes for categories (Owner, Work Item Status, Modified)
		IQueryableAttribute ownerAttribute = factory.findAttribute(projectArea, IWorkItem.OWNER_PROPERTY, auditableClient, monitor);
		// All three attribute lookups report to the same monitor, the 30-tick share handed in by
		// initialize.
		IQueryableAttribute statusAttribute = factory.findAttribute(projectArea, IWorkItem.STATE_PROPERTY, auditableClient, monitor);
		IQueryableAttribute modifiedDateAttribute = factory.findAttribute(projectArea, IWorkItem.MODIFIED_PROPERTY, auditableClient, monitor);
		// create a list of expressions
		List<AttributeExpression> ownerConditions = new ArrayList<AttributeExpression>(contributors.size());
		for (IContributorHandle contributor : contributors) { // create an owner expression attributable to each selected contributor
			AttributeExpression ownerCondition = new AttributeExpression(ownerAttribute, AttributeOperation.EQUALS, contributor);
			ownerConditions.add(ownerCondition);
		}
		// create a status expression filtering on work items with an 'In Progress' status
		VariableAttributeExpression statusCondition = new VariableAttributeExpression(statusAttribute, AttributeOperation.EQUALS, new StatusVariable(4));
		Expression ownerCondition;
		// Only exactly one contributor skips the Term. Zero contributors also go to the else
		// branch, which builds a Term with no operands.
		if (ownerConditions.size() == 1) { // use the single owner expression
			ownerCondition = ownerConditions.get(0);
		} else { // use a disjunction (operator 1) of the owner expressions, specifying any option must match
			ownerCondition = new Term(1, ownerConditions.toArray(new Expression[ownerConditions.size()]));
		}
		// create a conjunction (operator 0) of the owner expression(s) AND the status expression
		Term term = new Term(0, new Expression[] { ownerCondition, statusCondition });
		// create an ordering clause: order by the 'Modified' date descending (e.g. most recently modified on top of the result set)
		SortCriteria sortByModifiedDate = new SortCriteria(modifiedDateAttribute, false);
		// return a result columns clause: use the default, AND the filter, AND the ordering
		return new Statement(new SelectClause(), term, new SortCriteria[] { sortByModifiedDate });
	}

	/**
	 * The label text comes from getNameList(monitor), bound into the message pattern.
	 */
	private String createLabel(IAuditableCommon auditableCommon, List<IContributorHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		return NLS.bind(Messages.ShowInProgressWorkAction_PATTERN_IN_PROGRESS_WORK, getNameList(monitor));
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
