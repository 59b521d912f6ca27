/*
 * Groups work-item query counts by resolution. The provider hands out one collector per grouping
 * mode, and each collector maps a resolution key to a summary that accumulates counts. In
 * ALL_VALUES mode, the first lookup on an empty collector seeds one zero-count summary per
 * resolution from the project area's combined workflow infos, so resolutions with no matches still
 * appear. A key not seen yet gets a new summary named after its resolution, the empty label or the
 * raw key.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;

import org.eclipse.core.runtime.IProgressMonitor;

public class ResolutionGroupingProvider extends WorkItemGroupingProvider {

    private static class ResolutionCollector extends AbstractGroupingCollector {

        private final IGroupingCollector.Mode fMode;

        public ResolutionCollector(IGroupingCollector.Mode mode) {
            fMode = mode;
        }

        /**
         * Counts for the same key accumulate across calls, so adding 3 and then 4 for one key
         * leaves that summary at 7.
         */
        public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor) throws TeamRepositoryException {
            QuerySummary summary = findSummary(projectArea, key, monitor);
            summary.addCount(count);
        }

        private QuerySummary findSummary(IProjectAreaHandle projectArea, String key, IProgressMonitor monitor) throws TeamRepositoryException {
            // Seeding runs only while nothing has been added yet, so it happens at most once per
            // collector. Each seeded summary records its resolution's string identifier as a
            // value.
            if (IGroupingCollector.Mode.ALL_VALUES == fMode && isEmpty()) {
                IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
                ICombinedWorkflowInfos workflowInfos = workItemClient.findCombinedWorkflowInfos(projectArea, monitor);
                for (Identifier<IResolution> resolutionId : workflowInfos.getAllResolutionIds()) {
                    QuerySummary summary = new QuerySummary(workflowInfos.getResolutionName(resolutionId), 0);
                    summary.addValue(resolutionId.getStringIdentifier());
                    addSummary(summary);
                }
            }

            QuerySummary summary = findExisting(key);
            if (null == summary) {
                IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
                ICombinedWorkflowInfos workflowInfos = workItemClient.findCombinedWorkflowInfos(projectArea, monitor);
                String resolutionName = null;
                // An empty key, as judged by isEmptyKey, is labelled EMPTY_LABEL instead of being
                // turned into a resolution identifier.
                if (isEmptyKey(key)) {
                    resolutionName = EMPTY_LABEL;
                } else {
                    Identifier<IResolution> resolutionId = Identifier.create(IResolution.class, key);
                    resolutionName = workflowInfos.getResolutionName(resolutionId);
                }
                // When the workflow infos have no name for the identifier, the raw key itself
                // becomes the label.
                summary = new QuerySummary(resolutionName != null ? resolutionName : key, 0);
                summary.addValue(key);
                addSummary(summary);
            }
            return summary;
        }

    }

    public ResolutionGroupingProvider(String label, Identifier<IAttribute> identifier) {
        super(label, identifier);
    }

    public boolean supportsShowAllGroups() {
        return true;
    }

    /**
     * Each call returns a fresh collector, so counts from one grouping run do not carry into the
     * next.
     */
    public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
        return new ResolutionCollector(mode);
    }

}
