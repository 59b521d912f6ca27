/*
 * Groups query counts by work item type, labelling each group with the type's display name looked
 * up through the work item client. In ALL_VALUES mode the first add call, made while the collector
 * holds no summaries yet, first fills in a zero-count summary for every type of the project area.
 * This makes types with no matching items still show as groups, and supportsShowAllGroups returns
 * true to offer that mode. Each later key reuses one of these summaries or creates a new one.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TypeGroupingProvider extends WorkItemGroupingProvider {

	private static class TypeCollector extends AbstractGroupingCollector {

		/**
		 * Mode fixed at creation; only ALL_VALUES triggers the prefill of every type.
		 */
		private final IGroupingCollector.Mode fMode;

		public TypeCollector(IGroupingCollector.Mode mode) {
			this.fMode= mode;
		}

		@Override
		public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor) throws TeamRepositoryException {
			QuerySummary summary= findSummary(projectArea, key, monitor);
			summary.addCount(count);
		}

		private QuerySummary findSummary(IProjectAreaHandle projectArea, String key, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// The isEmpty check limits the type list to one load per collector. If the project
			// area returns no types, the collector stays empty and the lookup repeats on the next
			// add.
			if (IGroupingCollector.Mode.ALL_VALUES == this.fMode && isEmpty()) {
				IWorkItemClient workItemClient= (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
				List<IWorkItemType> types= workItemClient.findWorkItemTypes(projectArea, monitor);
				for (IWorkItemType type : types) {
					QuerySummary summary= new QuerySummary(type.getDisplayName(), 0);
					summary.addValue(type.getIdentifier());
					addSummary(summary);
				}
			}
			QuerySummary summary= findExisting(key);
			if (summary == null) {
				IWorkItemClient workItemClient= (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
				IWorkItemType type= workItemClient.findWorkItemType(projectArea, key, monitor);
				// A key that matches no type still gets a group, labelled with the raw key.
				summary= new QuerySummary(type != null ? type.getDisplayName() : key, 0);
				summary.addValue(key);
				addSummary(summary);
			}
			return summary;
		}
	}

	public TypeGroupingProvider(String label, Identifier<IAttribute> identifier) {
		super(label, identifier);
	}

	@Override
	public boolean supportsShowAllGroups() {
		return true;
	}

	@Override
	public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
		return new TypeCollector(mode);
	}
}
