/*
 * Brings the change-set activities under each baseline group node into line with the group's
 * resolve flag. computeItemsAndChildren stores the groups and the query context, and execute then
 * walks the groups in order. A group not to be resolved loses its activities. A group to be
 * resolved gets its change sets from its component context's sync reports or, when it has an
 * ancestor baseline, from comparing two baselines. Each change to a group's activity list is
 * reported to the query context as removal of the old list and addition of the new one.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.BaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.MutateException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class BaselineGroupOperation extends FileSystemOperation {
	/**
	 * Groups to process. computeItemsAndChildren must set this before execute runs, because
	 * execute reads it without a null check.
	 */
	List /*<BaselineGroupNode>*/ elements;
	/**
	 * Receives setRemoved and setAdded notices for each activity list a group drops or takes on.
	 */
	IQueryContext agent;
	public BaselineGroupOperation(DilemmaHandler handler) {
		super(handler);
	}
	
	public void computeItemsAndChildren(List /*<BaselineGroupNode>*/ elements, IQueryContext agent) {
		this.elements = elements;
		this.agent = agent;
	}
	
	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		try {
			// Each group gets four units. Three are for finding its change sets: two baseline
			// connections plus one comparison, or a single worked(3). One is for building
			// activities. Converting before the empty check still lets the finally block close the
			// monitor.
			SubMonitor progress = SubMonitor.convert(monitor, elements.size()*4);
			if (elements.isEmpty()) return;
			for (Iterator /*<BaselineGroupNode>*/ iBaselines = elements.iterator(); iBaselines.hasNext();) {
				BaselineGroupNode group = (BaselineGroupNode)iBaselines.next();
				try {
					// A group switched off is cleared of change sets and activities and marked
					// unresolved, so a later resolve recomputes from scratch. A group that already
					// has no activities is left untouched.
					if (!group.getResolve()) {
						if (!group.activities.isEmpty()) {
							group.setContainedChangeSets(Collections.EMPTY_LIST);
							group.isResolved = false;
							agent.setRemoved(group.activities);
							group.activities = Collections.EMPTY_LIST;
						}
					}
					
					if (group.getResolve()) {
						ComponentSyncContext context = (ComponentSyncContext)group.getActivitySource().getModel();
						IChangeHistorySyncReport incomingHistoryReport = context.root.incomingChangeHistorySyncReport;
						IChangeHistorySyncReport outgoingHistoryReport = context.root.outgoingChangeHistorySyncReport;
						IComponentHandle component = context.getComponent();
						List<IChangeSetHandle> allChangeSets;
						if (group instanceof IIncomingBaselineGroup) {
							allChangeSets = incomingHistoryReport.incomingChangeSets(component);
						} else if (group instanceof IOutgoingBaselineGroup) {
							allChangeSets = outgoingHistoryReport.outgoingChangeSets(component);
						} else {
							throw new IllegalStateException("Unexpected type for " + group);
						}
						List filteredHandles = null;
						// With an ancestor, the repository comparison runs only while the group is
						// unresolved. Its result is cached on the group via
						// setContainedChangeSets, and later passes filter by the cached IDs
						// instead.
						if (group.ancestor != null) {
							if (!group.isResolved()) {
								ITeamRepository repo = group.getRepository();
								IBaselineConnection bc = SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(group.baseline, progress.newChild(1));
								IBaselineConnection ac = SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(group.ancestor, progress.newChild(1));
								IChangeHistorySyncReport report = bc.changeHistory().compareChangeHistories(ac.changeHistory(), progress.newChild(1));
								List<IChangeSetHandle> newHandles = report.outgoingChangeSets();
								group.setContainedChangeSets(newHandles);
								filteredHandles = ComponentBaselineUtil.intersect(newHandles, allChangeSets);
							} else {
								Set<UUID> outgoing = group.getContainedChangeSetIds();
								filteredHandles = allChangeSets.stream().filter(cs -> {
									return outgoing.contains(cs.getItemId());
								}).collect(Collectors.toList());
							}
						} else {
							List changeSetsAfterBasis;
							if (group instanceof IIncomingBaselineGroup) {
								changeSetsAfterBasis = incomingHistoryReport.incomingChangeSetsAfterBasis(component);
							} else if (group instanceof IOutgoingBaselineGroup) {
								changeSetsAfterBasis = outgoingHistoryReport.outgoingChangeSetsAfterBasis(component);
							} else {
								throw new IllegalStateException("Unexpected type for " + group);
							}
							// Without an ancestor, the group keeps what ComponentBaselineUtil.diff
							// leaves of the component's change sets once the change sets after the
							// basis are taken out.
							filteredHandles = ComponentBaselineUtil.diff(allChangeSets, changeSetsAfterBasis);
							progress.worked(3);
						}
						
						List newActivities = ComponentBaselineUtil.createBaselineActivities(filteredHandles, group, progress.newChild(1));
						// Merges into a copy, so group.activities still refers to the previous
						// list when that list is reported to setRemoved.
						List oldActivities = new ArrayList(group.activities);
						ComponentBaselineUtil.updateActivities(oldActivities, newActivities);
						agent.setRemoved(group.activities);
						group.activities = oldActivities;
						agent.setAdded(group.activities);
						group.children[0] = oldActivities;
						group.isResolved = true;
					} else {
						progress.worked(3);
					}
				} catch (TeamRepositoryException e) {
					// A repository failure ends the loop; later groups are not processed.
					throw new MutateException(group.getModelMutator(), e);
				}
			}
			
		} finally {
			monitor.done();
		}
	}
	
}
