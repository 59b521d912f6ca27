/*
 * Provides the "description" attribute, which matches work items whose description contains the
 * given text. It offers no proposals and reports And as its combination mode.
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

public class DescriptionAttribute extends AbstractQuickQueryAttribute {

	public DescriptionAttribute(IQuickQueryContext context) {
		super("description", Messages.DescriptionAttribute_DESCRIPTION, context); //$NON-NLS-1$
	}

	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		return Collections.EMPTY_SET;
	}

	@Override
	public IQuickQueryAttribute.Mode getAttributeCombination() {
		return IQuickQueryAttribute.Mode.And;
	}

	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		// Two units are declared and one goes to the attribute lookup; the monitor is closed in
		// finally even on the early null return.
		monitor.beginTask(Messages.DescriptionAttribute_MONITOR_BUILD_EXPRESSION, 2);
		try {
			// Only null or empty text is rejected; unlike the category attribute, whitespace-only
			// text still becomes a search.
			if (parameter == null || parameter.length() == 0)
				return null;

			IQueryableAttribute descriptionAttribute = findWorkItemQueryableAttribute(IWorkItem.DESCRIPTION_PROPERTY, new SubProgressMonitor(monitor, 1));
			// The operator is ignored, so every form becomes a CONTAINS test on the description.
			return new AttributeExpression(descriptionAttribute, AttributeOperation.CONTAINS, parameter);
		}
		finally {
			monitor.done();
		}
	}

}
