/*
 * Describes one keyword a quick query can filter on: its description and icon, a Mode of And or
 * Or, the operators it accepts, the parameter values it proposes for an operator, and how an
 * operator plus parameter becomes an Expression.
 */
package com.ibm.team.apt.ide.ui.quickquery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

public interface IQuickQueryAttribute {
	
	enum Mode {
		And,
		Or,
	}
	
	String getKeyword();

	String getDescription();

	ImageDescriptor getIcon();

	Mode getAttributeCombination();

	Collection<QuickQueryOperator> getSupportedOperations();

	Collection<IQuickQueryParameter> getParameterProposals(boolean normalizeCase, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException;

	Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException;

}
