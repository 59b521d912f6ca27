/*
 * Supplies the "tag" keyword, which offers no value proposals and builds a CONTAINS test on the
 * work item tags property using the typed text.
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
 * Note the keyword is the singular "tag".
 */
public class TagsAttribute extends AbstractQuickQueryAttribute {

	public TagsAttribute(IQuickQueryContext context) {
		super("tag", Messages.TagsAttribute_DESCRIPTION, context);
	}
	
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		return Collections.emptySet(); // no parameter proposals, just show attribute
	}

	/**
	 * Declares And as this attribute's combination mode.
	 */
	public Mode getAttributeCombination() {
		return IQuickQueryAttribute.Mode.And;
	}
	
	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		// The finally block calls done whether the lookup succeeds or throws.
		monitor.beginTask(Messages.TagsAttribute_MONITOR_BUILD_EXPRESSION, 2);
		try {
			// Unlike the summary attribute, there is no check for a null or empty parameter; the
			// expression is built for whatever text was passed.
			IQueryableAttribute tagsAttribute= findWorkItemQueryableAttribute(IWorkItem.TAGS_PROPERTY, new SubProgressMonitor(monitor, 1));
			return new AttributeExpression(tagsAttribute, AttributeOperation.CONTAINS, parameter);
		} finally {
			monitor.done();
		}
	}

}
