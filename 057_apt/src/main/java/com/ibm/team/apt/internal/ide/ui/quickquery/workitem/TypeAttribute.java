/*
 * Supplies the "type" keyword, with proposals taken from the work item types of the context's
 * project area. Each proposal uses a type's display name as keyword along with its icon, and a
 * chosen name is turned into an equality test on the type property using that type's identifier.
 * The types are fetched afresh in both methods, since nothing here caches them.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.apt.internal.ide.ui.quickquery.SimpleQuickQueryParameter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The work item type quick query attribute.
 */
public class TypeAttribute extends AbstractQuickQueryAttribute {

	/**
	 * Initialize the attribute.
	 * 
	 * @param context the context of the query assistant.
	 */
	public TypeAttribute(IQuickQueryContext context) {
		super("type", Messages.TypeAttribute_DESCRIPTION, context);
	}

	/**
	 * Ignores importantOnly and operator; one proposal is produced per work item type, in the
	 * order the client returns them.
	 */
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IWorkItemType> workItemTypes= getWorkItemTypes(monitor);
		
		List<IQuickQueryParameter> result= new ArrayList<IQuickQueryParameter>(workItemTypes.size());
		for (IWorkItemType workItemType : workItemTypes) {
			String label= workItemType.getDisplayName();
			String description= NLS.bind(Messages.TypeAttribute_DESCRIPTION_PROPOSAL, new Object[] {label});
			// The display name is both the keyword shown and the text that buildExpression later
			// compares against.
			result.add(new SimpleQuickQueryParameter(label, description, WorkItemUI.getImageDescriptor(workItemType.getIconURL())));
		}
		
		return result;
	}

	/**
	 * Maps a display name back to a type identifier, because the expression compares identifiers,
	 * not names.
	 */
	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.TypeAttribute_MONITOR_BUILD_EXPRESSION, 2);
		try {
			IQueryableAttribute priorityAttribute= findWorkItemQueryableAttribute(IWorkItem.TYPE_PROPERTY, new SubProgressMonitor(monitor, 1));
			// This call receives the outer monitor itself rather than a sub-monitor.
			List<IWorkItemType> workItemTypes= getWorkItemTypes(monitor);
			for (IWorkItemType workItemType : workItemTypes) {
				// The comparison is exact and case-sensitive, unlike the state attribute; a null
				// parameter never matches, and if two types share a display name the first one
				// listed wins.
				if (workItemType.getDisplayName().equals(parameter)) {
					return new AttributeExpression(priorityAttribute, AttributeOperation.EQUALS, workItemType.getIdentifier());
				}
			}
			return null; // no match found
		} finally {
			monitor.done();
		}
	}

	/*
	 * Retrieve the work item types.
	 */
	private List<IWorkItemType> getWorkItemTypes(IProgressMonitor monitor) throws TeamRepositoryException {
		// Lookup available work item types
		IWorkItemClient workItemClient= getWorkItemClient();
		// The project area comes from the context given at construction, so proposals reflect only
		// that area's types.
		List<IWorkItemType> workItemTypes= workItemClient.findWorkItemTypes(getContext().getProjectArea(), monitor);
		return workItemTypes;
	}

}
