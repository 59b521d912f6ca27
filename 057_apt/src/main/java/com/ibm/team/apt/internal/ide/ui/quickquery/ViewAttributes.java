/*
 * Provides the "view" attribute with two fixed parameters, unread and modified, which filter on
 * plan item state rather than on work item fields. Each parameter maps to one PlanExpression that
 * tests a plan item flag.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.PlanExpression;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public class ViewAttributes extends AbstractQuickQueryAttribute {

	private static final String PARAMETER_UNREAD = "unread"; //$NON-NLS-1$
	private static final String PARAMETER_MODIFIED = "modified"; //$NON-NLS-1$
	
	/**
	 * Built once and shared by all instances; wrapped as unmodifiable so that callers cannot
	 * change the proposal list.
	 */
	private static final Collection<IQuickQueryParameter> PARAMETERS = Collections.unmodifiableCollection(Arrays.asList(
					new IQuickQueryParameter[] { new SimpleQuickQueryParameter(PARAMETER_UNREAD, Messages.ViewAttributes_DESCRIPTION_PROPOSAL_UNREAD),
												new SimpleQuickQueryParameter(PARAMETER_MODIFIED,  Messages.ViewAttributes_DESCRIPTION_PROPOSAL_MODIFIED) }));
	
	public ViewAttributes() {
		// No context is passed because neither the proposals nor the expressions need the plan or
		// the project area.
		super("view", Messages.ViewAttributes_DESCRIPTION, null); //$NON-NLS-1$
	}

	/**
	 * Reports And as the mode for combining several view terms.
	 */
	@Override
	public IQuickQueryAttribute.Mode getAttributeCombination() {
		return IQuickQueryAttribute.Mode.And;
	}

	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		return PARAMETERS;
	}

	/**
	 * Parameter matching is exact and case-sensitive, and the operator is ignored; any other word
	 * yields null.
	 */
	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// "unread" means the MARKED_READ flag is false, and "modified" means the DIRTY flag is
			// true.
			if (PARAMETER_UNREAD.equals(parameter))
				return new PlanExpression(PlanItem.MARKED_READ, AttributeOperation.EQUALS, Boolean.FALSE);

			if (PARAMETER_MODIFIED.equals(parameter))
				return new PlanExpression(PlanItem.DIRTY, AttributeOperation.EQUALS, Boolean.TRUE);

			return null;
		}
		finally {
			// Closes the monitor on each return path.
			monitor.done();
		}
	}
}
