/*
 * Supplies the "devline" quick-query attribute: it proposes the labels of the resolved plan's
 * development lines and turns a chosen label into a query on the work item target attribute.
 * buildExpression finds the line whose label matches the parameter and walks every iteration in
 * that line's hierarchy. It ORs one target-equals test per iteration, so a work item matches when
 * it is planned for any iteration of that line. All plan data is read through getPlanContext,
 * which adapts the query context to a ResolvedPlan and fails if it cannot.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.IterationHierarchy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class PlanAwareDevLineAttribute extends AbstractQuickQueryAttribute {

	public PlanAwareDevLineAttribute(IQuickQueryContext context) {
		super("devline", Messages.PlanAwareDevLineAttribute_DESCRIPTION, context); //$NON-NLS-1$
	}

	/**
	 * Yields one proposal per development line, in the order the plan returns them, with the label
	 * as keyword; importantOnly, operator and monitor are not consulted.
	 */
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IQuickQueryParameter> result = new ArrayList<IQuickQueryParameter>();

		for (IDevelopmentLine devLine : getDevelopmentLines()) {
			result.add(new SimpleQuickQueryParameter(devLine.getLabel(), MessageFormat.format(Messages.PlanAwareDevLineAttribute_DESCRIPTION_PROPOSAL, devLine.getLabel()))); // parameter (proposal description)
		}

		return result;
	}

	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		// Two units of work are declared and one goes to the attribute lookup; the finally block
		// closes the monitor on every exit, including the null return.
		monitor.beginTask(Messages.PlanAwareDevLineAttribute_MONITOR_BUILD_EXPRESSION, 2);
		try {
			IQueryableAttribute targetAttribute = findWorkItemQueryableAttribute(IWorkItem.TARGET_PROPERTY, new SubProgressMonitor(monitor, 1));
			Iterator iterator = getDevelopmentLines().iterator();

			while (iterator.hasNext()) {
				IDevelopmentLine devLine = (IDevelopmentLine) iterator.next();
				// Label matching ignores case, so "Release 1.0" and "release 1.0" select the same
				// line; the first matching line wins and any later line with the same label is not
				// used.
				if (devLine.getLabel().equalsIgnoreCase(parameter)) {
					// If the line has no iterations, this OR term stays empty and is still
					// returned.
					Term orExpression = new Term(Term.Operator.OR);
					for (IIteration iteration : getIterations(devLine)) {
						orExpression.add(new AttributeExpression(targetAttribute, AttributeOperation.EQUALS, iteration));
					}

					return orExpression;
				}
			}

			// No development line label matched the parameter.
			return null;
		}
		finally {
			monitor.done();
		}
	}

	private ItemCollection<IDevelopmentLine> getDevelopmentLines() throws TeamRepositoryException {
		return getPlanContext().getDevelopmentLines();
	}

	private ItemCollection<IIteration> getIterations(IDevelopmentLineHandle devLine) throws TeamRepositoryException {
		IterationHierarchy hierarchy = getPlanContext().getDevelopmentLineIterationHierarchy(devLine);
		return hierarchy.getAllIterations();
	}

	/**
	 * Throws IllegalArgumentException instead of returning null, so the callers above dereference
	 * the plan without checks.
	 */
	private ResolvedPlan getPlanContext() {
		ResolvedPlan result = (ResolvedPlan) getContext().getAdapter(ResolvedPlan.class);
		if (result == null)
			throw new IllegalArgumentException("IQuickQueryContext not compatible with PlanAwareDevLineAttribute"); //$NON-NLS-1$

		return result;
	}
}
