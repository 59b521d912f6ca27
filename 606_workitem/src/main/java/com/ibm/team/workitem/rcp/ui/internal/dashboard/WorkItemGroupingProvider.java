/*
 * Base for dashboard grouping providers tied to one work item attribute. The identifier gives the
 * provider id and, through getAttributeIdentifier, the attribute that getAttribute resolves for a
 * project area with the queryable attribute factory for work items. Subclasses supply
 * createCollector, and supportsShowAllGroups defaults to false. sort orders the collected
 * summaries by label with a locale-aware ICU collator.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class WorkItemGroupingProvider implements IGroupingProvider {
		
	/**
	 * Label that subclasses give the group of items whose key is empty.
	 */
	protected static String EMPTY_LABEL= Messages.WorkItemGroupingProvider_NOT_SET_LITERAL;
	/**
	 * Compares by label only, so groups with equal labels tie, and Collections.sort, being stable,
	 * keeps their incoming order.
	 */
	private Comparator<IQuerySummary> fDefaultSummaryComparator= new Comparator<IQuerySummary>()  {

		private Collator collator= Collator.getInstance();

		public int compare(IQuerySummary o1, IQuerySummary o2) {
			return collator.compare(o1.getLabel(), o2.getLabel());
		}
	};
	private final Identifier<IAttribute> fIdentifier;
	private final String fLabel;

	public WorkItemGroupingProvider(String label, Identifier<IAttribute> identifier) {
		fLabel= label;
		fIdentifier= identifier;
	}

	public String getId() {
		return fIdentifier.getStringIdentifier();
	}

	public String getDisplayName() {
		return fLabel;
	}

	public boolean supportsShowAllGroups() {
		return false;
	}

	/**
	 * The attribute id comes from getAttributeIdentifier, so a subclass override changes which
	 * attribute is resolved without touching this method.
	 */
	public IQueryableAttribute getAttribute(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient= (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
		IQueryableAttributeFactory factory= QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		return factory.findAttribute(projectArea, getAttributeIdentifier(), auditableClient, monitor);
	}

	/**
	 * Returns the work item attribute identifier used for querying.
	 * <p>
	 * Subclasses might override this method to query for a different
	 * attribute.
	 * </p>
	 * @return attribute id
	 */
	protected String getAttributeIdentifier() {
		return WorkItemAttributes.getAttributeId(fIdentifier);
	}

	/**
	 * Sorts the list in place. For example, labels Banana and apple come out as apple, Banana,
	 * whereas raw character codes would put Banana first.
	 */
	public void sort(List<IQuerySummary> summaries) {
		Collections.sort(summaries, fDefaultSummaryComparator);
	}
}
