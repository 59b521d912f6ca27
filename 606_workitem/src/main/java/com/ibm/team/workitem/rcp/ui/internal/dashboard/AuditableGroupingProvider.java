/*
 * Groups work item counts by a referenced repository item, such as a contributor, category or
 * iteration, with one summary per item. A collector turns each UUID key into a handle of the
 * configured item type, resolves the item through the project area's client library, and wraps it
 * in a summary labeled by the attribute's label provider. Null or empty keys get a plain summary
 * with the empty label instead. A repeated key adds its count to the summary already found for it.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class AuditableGroupingProvider extends WorkItemGroupingProvider {

	private class AuditableCollector extends AbstractGroupingCollector {

		public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor)
				throws TeamRepositoryException {
			QuerySummary summary = findSummary(projectArea, key, monitor);
			summary.addCount(count);
		}

		private QuerySummary findSummary(IProjectAreaHandle projectArea, String key, IProgressMonitor monitor)
				throws TeamRepositoryException {
			IAuditableHandle handle = getHandle(key, projectArea.getOrigin());
			QuerySummary summary = findExisting(handle);
			if (summary == null) {
				if (handle != null) {
					IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectArea,
							IAuditableClient.class);
					ItemProfile<IAuditable> profile = AttributeLabelProviderFactory.getItemProfile(handle
							.getItemType());
					// Resolving fetches the item from the repository with the profile for its
					// type, so it may block and can throw TeamRepositoryException; it runs only
					// when no existing summary matched the handle.
					IAuditable auditable = auditableClient.resolveAuditable(handle, profile, monitor);
					IQueryableAttribute attribute = getAttribute(projectArea, monitor);
					summary = new AuditableQuerySummary(attribute, auditable);
				} else {
					summary = new QuerySummary(isEmptyKey(key) ? EMPTY_LABEL : key, 0);
					summary.addValue(key);
				}
				addSummary(summary);
			}
			return summary;
		}
		
		private IAuditableHandle getHandle(String key, Object origin) {
			if (!isEmptyKey(key)) {
				UUID itemId = UUID.valueOf(key);
				// The handle is built with the project area's origin and no state id.
				return (IAuditableHandle) fItemType.createItemHandle(origin, itemId, null);
			}
			return null;
		}
	}

	private static class AuditableQuerySummary extends QuerySummary {

		private IQueryableAttribute fAttribute;

		private IAuditable fAuditable;

		private String fCachedLabel;

		public AuditableQuerySummary(IQueryableAttribute attribute, IAuditable auditable) {
			super(null, 0);
			fAttribute = attribute;
			fAuditable = auditable;
			// Starts as an empty string, so a call made off the UI thread before any UI-thread
			// call returns an empty string, not the empty-group label.
			fCachedLabel = "";
			addValue(auditable);
		}

		public String getLabel() {
			// the label provider can only be used on the UI thread; elsewhere the last label is reused
			if (Display.getCurrent() != null) {
				IAttributeLabelProvider provider = AttributeLabelProviderFactory.createLabelProvider(fAttribute, false);
				fCachedLabel = provider.getText(fAuditable);
				provider.dispose();
			}
			return fCachedLabel != null ? fCachedLabel : EMPTY_LABEL;
		}

	}

	private IItemType fItemType;

	public AuditableGroupingProvider(String displayName, Identifier<IAttribute> attributeIdentifier, IItemType itemType) {
		super(displayName, attributeIdentifier);
		fItemType = itemType;
		// Assert.isLegal throws IllegalArgumentException for item types that are not auditable,
		// which keeps the IAuditableHandle cast in getHandle valid.
		Assert.isLegal(fItemType.isAuditable());
	}

	public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
		// The mode is ignored: summaries exist only for keys that were actually added, so empty
		// groups never show.
		return new AuditableCollector();
	}

}
