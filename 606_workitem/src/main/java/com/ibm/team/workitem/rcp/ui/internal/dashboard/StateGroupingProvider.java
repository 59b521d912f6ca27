/*
 * Groups work-item query counts by state. It produces either one summary per workflow state or,
 * when status groups are enabled, four fixed summaries: open, in progress, closed and unknown.
 * Each collector adds counts to the summary found for a state id key. In ALL_VALUES mode, an empty
 * collector is first seeded from the project area's combined workflow infos, so states or groups
 * without matches still appear. With status groups, the inherited sort is skipped, which keeps the
 * fixed group order.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class StateGroupingProvider extends WorkItemGroupingProvider {

    /**
     * Declared as an inner class, not a static one, so it can read the enclosing provider's
     * fUseStatusGroups.
     */
    private class StateCollector extends AbstractGroupingCollector {

        private final IGroupingCollector.Mode fMode;

        // state group id -> summary
        private HashMap<Integer, QuerySummary> fGroupMap;

        public StateCollector(IGroupingCollector.Mode mode) {
            fMode = mode;
            fGroupMap = new HashMap<Integer, QuerySummary>();
            // The group summaries belong to this collector, so each new collector starts every
            // group at a count of zero.
            fGroupMap.put(1, new QuerySummary(Messages.StateGroupingProvider_GROUP_OPEN, 0));
            fGroupMap.put(4, new QuerySummary(Messages.StateGroupingProvider_GROUP_IN_PROGRESS, 0));
            fGroupMap.put(2, new QuerySummary(Messages.StateGroupingProvider_GROUP_CLOSED, 0));
            fGroupMap.put(0, new QuerySummary(Messages.StateGroupingProvider_GROUP_UNKNOWN, 0));
        }

        public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor) throws TeamRepositoryException {
            QuerySummary summary = findSummary(projectArea, key, monitor);
            summary.addCount(count);
        }

        private QuerySummary findSummary(IProjectAreaHandle projectArea, String key, IProgressMonitor monitor) throws TeamRepositoryException {
            if (IGroupingCollector.Mode.ALL_VALUES == fMode && isEmpty()) {
                IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
                ICombinedWorkflowInfos workflowInfos = workItemClient.findCombinedWorkflowInfos(projectArea, monitor);
                if (!fUseStatusGroups) {
                    for (Identifier<IState> stateId : workflowInfos.getAllStateIds()) {
                        QuerySummary summary = new QuerySummary(workflowInfos.getStateName(stateId), 0);
                        summary.addValue(stateId.getStringIdentifier());
                        addSummary(summary);
                    }
                } else {
                    // Every state id is recorded as a value of its group's summary, so one group
                    // summary stands for many state keys.
                    for (Identifier<IState> stateId : workflowInfos.getAllStateIds()) {
                        int group = workflowInfos.getStateGroup(stateId);
                        QuerySummary summary = fGroupMap.get(group);
                        summary.addValue(stateId.getStringIdentifier());
                    }
                    // Groups are added in the order open, in progress, closed, unknown, and sort()
                    // leaves that order as it is when status groups are on.
                    addSummary(fGroupMap.get(1));
                    addSummary(fGroupMap.get(4));
                    addSummary(fGroupMap.get(2));
                    addSummary(fGroupMap.get(0));
                }
            }

            QuerySummary summary = findExisting(key);
            if (null == summary) {
                IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
                ICombinedWorkflowInfos workflowInfos = workItemClient.findCombinedWorkflowInfos(projectArea, monitor);
                Identifier<IState> stateId = Identifier.create(IState.class, key);
                if (!fUseStatusGroups) {
                    String stateName = workflowInfos.getStateName(stateId);
                    // A state with no name in the workflow infos falls back to the raw key as its
                    // label.
                    summary = new QuerySummary(stateName != null ? stateName : key, 0);
                } else {
                    int group = workflowInfos.getStateGroup(stateId);
                    // With status groups, an unseen state joins its group's existing summary
                    // instead of getting a summary of its own.
                    summary = fGroupMap.get(group);
                }
                summary.addValue(key);
                addSummary(summary);
            }
            return summary;
        }
    }

    private boolean fUseStatusGroups;

    private String fIdentifier;

    public StateGroupingProvider(String label, boolean useStatusGroups, String identifier) {
        super(label, WorkItemAttributes.STATE);
        fUseStatusGroups = useStatusGroups;
        fIdentifier = identifier;
    }

    /**
     * Returns the identifier given to the constructor rather than one derived from the attribute,
     * which is STATE for every instance.
     */
    public String getId() {
        return fIdentifier;
    }

    public boolean supportsShowAllGroups() {
        return true;
    }

    public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
        return new StateCollector(mode);
    }

    public void sort(List<IQuerySummary> summaries) {
        // Only per-state summaries are sorted by the superclass.
        if (!fUseStatusGroups)
            super.sort(summaries);
    }
}
