/*
 * Handles any free word in a quick query and turns it into a text search over work items in the
 * context's project area. The word is matched as a substring of the summary and of the
 * description. A word made only of digits is also matched against the work item ID. All tests are
 * ORed together, so a hit on any one of them is enough.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryWordConsumer;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class DefaultWordConsumer implements IQuickQueryWordConsumer {
	private static final Pattern fWorkItemIdPattern = Pattern.compile("\\d+");  //$NON-NLS-1$

	public boolean isWordHandled(IQuickQueryContext context, String word) throws TeamRepositoryException {
		// Claims every word, so any text can be turned into a search.
		return true;
	}

	public Collection<String> getWordProposals(IQuickQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		// Offers no proposals, since any text is accepted.
		return Collections.EMPTY_SET;
	}

	public Expression buildExpression(IQuickQueryContext context, String word, IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectAreaHandle projectArea = context.getProjectArea();
		IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(projectArea);
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);

		// Each attribute is looked up for the context's project area through that area's auditable
		// client.
		IQueryableAttribute summaryAttribute = factory.findAttribute(projectArea, IWorkItem.SUMMARY_PROPERTY, auditableClient, new SubProgressMonitor(monitor, 1));
		IQueryableAttribute descriptionAttribute = factory.findAttribute(projectArea, IWorkItem.DESCRIPTION_PROPERTY, auditableClient, new SubProgressMonitor(monitor, 1));

		List<Expression> expressions = new ArrayList<Expression>();
		expressions.add(new AttributeExpression(summaryAttribute, AttributeOperation.CONTAINS, word));
		expressions.add(new AttributeExpression(descriptionAttribute, AttributeOperation.CONTAINS, word));

		// For a digits-only word such as "42", an ID = 42 test is added beside the text tests. A
		// digit run too large for an int, such as "99999999999", makes parseInt throw; the ID test
		// is then left out while the text tests remain.
		if (fWorkItemIdPattern.matcher(word).matches()) {
			try {

				IQueryableAttribute idAttribute = factory.findAttribute(projectArea, IWorkItem.ID_PROPERTY, auditableClient, new SubProgressMonitor(monitor, 1));
				expressions.add(new AttributeExpression(idAttribute , AttributeOperation.EQUALS, Integer.valueOf(Integer.parseInt(word))));
			}
			catch (NumberFormatException e) {
				// ignore
			}
		}

		// operator 1 combines the terms with OR
		return new Term(1, expressions.toArray(new Expression[expressions.size()]));
	}
}
