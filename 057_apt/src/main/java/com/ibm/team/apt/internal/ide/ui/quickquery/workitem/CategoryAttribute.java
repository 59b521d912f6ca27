/*
 * Provides the "category" attribute for work items in the context's project area. Categories are
 * fetched in the small profile from the work item client, sorted, and identified by their resolved
 * hierarchical names, both for proposals and for matching. For the default and EQ operators,
 * buildExpression turns a name into a single category-equals test. For SUBTREE it ORs such a test
 * for every category whose name begins with the parameter.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.client.util.Categories;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.apt.internal.ide.ui.quickquery.SimpleQuickQueryParameter;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CategoryAttribute extends AbstractQuickQueryAttribute {

	public CategoryAttribute(IQuickQueryContext context) {
		super("category", Messages.CategoryAttribute_DESCRIPTION, context); //$NON-NLS-1$
	}

	/**
	 * Each proposal's keyword is the full hierarchical name, while its description shows only the
	 * category's own name.
	 */
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.CategoryAttribute_MONITOR_RESOLVE_ITEMS, IProgressMonitor.UNKNOWN);

		try {
			List<ICategory> categories = getCategories(monitor);
			List<IQuickQueryParameter> result = new ArrayList<IQuickQueryParameter>(categories.size());
			for (ICategory category : categories) {
				String label = getWorkItemClient().resolveHierarchicalName(category, monitor);
				String description = MessageFormat.format(Messages.CategoryAttribute_DESCRIPTION_PROPOSAL, category.getName()); // parameter (proposal description)
				result.add(new SimpleQuickQueryParameter(label, description));
			}

			return result;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Returns the same hierarchical names as the proposals above, without descriptions.
	 */
	public Collection<String> getParameterProposals(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.CategoryAttribute_MONITOR_RESOLVE_ITEMS, IProgressMonitor.UNKNOWN);

		try {
			List<ICategory> categories = getCategories(monitor);
			List<String> result = new ArrayList<String>(categories.size());
			for (ICategory category : categories) {
				result.add(getWorkItemClient().resolveHierarchicalName(category, monitor));
			}

			return result;
		}
		finally {
			monitor.done();
		}
	}

	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.CategoryAttribute_MONITOR_BUILD_EXPRESSION, 2);
		try {
			// A null, empty or whitespace-only parameter gives null before any server call.
			if (parameter == null || parameter.trim().length() <= 0)
				return null;

			List<ICategory> categories = getCategories(monitor);
			IQueryableAttribute categoryAttribute = findWorkItemQueryableAttribute(IWorkItem.CATEGORY_PROPERTY, new SubProgressMonitor(monitor, 1));

			if (QuickQueryOperator.DEFAULT == operator || QuickQueryOperator.EQ == operator) {
				for (ICategory category : categories) {
					String hierarchicalName = getWorkItemClient().resolveHierarchicalName(category, monitor);
					// The name comparison ignores case, so "ui" selects a category named "UI"; the
					// first match in sorted order wins.
					if (hierarchicalName.equalsIgnoreCase(parameter)) {
						return new AttributeExpression(categoryAttribute, AttributeOperation.EQUALS, category.getItemHandle());
					}
				}
			}
			else if (QuickQueryOperator.SUBTREE == operator) {
				// operator 1 combines the terms with OR
				Term result = new Term(1, null);
				for (ICategory category : categories) {
					String hierarchicalName = getWorkItemClient().resolveHierarchicalName(category, monitor);
					// This prefix test is case-sensitive, unlike the equality test above: "UI"
					// matches "UI" and "UI Tools" but not "ui"; with no match, the empty term is
					// still returned.
					if (hierarchicalName.startsWith(parameter))
						result.add(new AttributeExpression(categoryAttribute, AttributeOperation.EQUALS, category.getItemHandle()));
				}

				return result;
			}

			// Reached for other operators, and for DEFAULT or EQ when no name matched.
			return null;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Sorting fixes the order of the proposals and decides which category is tried first when
	 * matching.
	 */
	private List<ICategory> getCategories(IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			IWorkItemClient workItemClient = getWorkItemClient();
			IProjectAreaHandle projectArea = getContext().getProjectArea();
			List<ICategory> categories = workItemClient.findCategories(projectArea, ICategory.SMALL_PROFILE, new SubProgressMonitor(monitor, 1));
			Categories.sort(categories);
			return categories;
		}
		finally {
			monitor.done();
		}
	}
}
