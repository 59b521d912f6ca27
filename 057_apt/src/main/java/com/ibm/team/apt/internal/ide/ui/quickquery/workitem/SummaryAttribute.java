/*
 * Supplies the "summary" keyword, which offers no value proposals and matches work items whose
 * summary contains the typed text. Any non-empty text is accepted as is.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The summary quick query attribute.
 */
public class SummaryAttribute extends AbstractQuickQueryAttribute {
	
	/**
	 * Initialize the summary quick query attribute.
	 * 
	 * @param context the context of the query assistant.
	 */
	public SummaryAttribute(IQuickQueryContext context) {
		super("summary", Messages.SummaryAttribute_DESCRIPTION, context);
	}

	/**
	 * Declares And as this attribute's combination mode.
	 */
	public Mode getAttributeCombination() {
		return IQuickQueryAttribute.Mode.And;
	}
	
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		return Collections.emptySet(); // No parameter proposals, just show the attribute
	}

	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		// Two units are declared but only one is handed to the sub-monitor; the finally block
		// calls done even on the early null return or when the lookup throws.
		monitor.beginTask(Messages.SummaryAttribute_MONITOR_BUILD_EXPRESSION, 2);
		try {
			// A null or empty parameter yields no expression and skips the attribute lookup.
			if (parameter == null || parameter.length() == 0) {
				return null;
			}
			IQueryableAttribute summaryAttribute= findWorkItemQueryableAttribute(IWorkItem.SUMMARY_PROPERTY, new SubProgressMonitor(monitor, 1));
			// The raw parameter becomes the operand of a CONTAINS test, so typing "crash" asks for
			// summaries containing "crash".
			return new AttributeExpression(summaryAttribute, AttributeOperation.CONTAINS, parameter);
		} finally {
			monitor.done();
		}
	}

}
