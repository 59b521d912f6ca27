/*
 * Builds the sync model's baseline-group and change-set nodes, reconciles them with freshly
 * computed lists, and runs accept operations that bring incoming baselines and change sets into
 * workspaces. Node creation picks the incoming or outgoing node class from the kind of activity
 * source or group; unknown kinds raise IllegalArgumentException. The two accept entry points share
 * one sequence: build an AcceptEvent per context, let the model's accepting listeners veto it
 * through doit, and use FlowInfo to queue one combined accept per source/target workspace pair.
 * They then run the queued operation and always send the accepted event. Group ordering relies on
 * the id field that the update methods renumber.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.BaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.IncomingBaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.IncomingChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingBaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ComponentBaselineUtil {
	
	/**
	 * For sorted baselines [A,B,C] and ancestor X this yields groups (A,B), (B,C), (C,X): each
	 * baseline is paired with the next one in the list, and the last is paired with the fetched
	 * ancestor, or null if none was given. An empty list returns an empty list without checking
	 * the activity source kind.
	 */
	public static List createBaselineGroups(List baselines, IActivitySource activitySource, IBaselineHandle ancestor, IProgressMonitor monitor) throws TeamRepositoryException {
		// Handles are replaced by complete items, because the group nodes are built from full
		// IBaseline objects.
		baselines = activitySource.getModel().teamRepository().itemManager().fetchCompleteItems(baselines, 0, null);
		IBaseline ancestorBaseline = null;
		if (ancestor != null) {
			ancestorBaseline = (IBaseline)activitySource.getModel().teamRepository().itemManager().fetchCompleteItem(ancestor, 0, null);
		}
		
		List result = new ArrayList();
		if (!baselines.isEmpty()) {
			Iterator iBaselines = baselines.iterator();
			IBaseline baseline = (IBaseline)iBaselines.next();
			while (iBaselines.hasNext()) {
				IBaseline ancestorBaseline_ = (IBaseline)iBaselines.next();
				BaselineGroupNode node = null;
				if (activitySource instanceof IOutgoingActivitySource) {
					node = new OutgoingBaselineGroupNode(baseline, ancestorBaseline_, activitySource);
				} else if (activitySource instanceof IIncomingActivitySource) {
					node = new IncomingBaselineGroupNode(baseline, ancestorBaseline_, activitySource);
				} else {
					throw new IllegalArgumentException();
				}
				result.add(node);
				// The current ancestor becomes the head of the next pair, so consecutive groups
				// share a boundary baseline.
				baseline = ancestorBaseline_;
			}
			BaselineGroupNode node = null;
			if (activitySource instanceof IOutgoingActivitySource) {
				node = new OutgoingBaselineGroupNode(baseline, ancestorBaseline, activitySource);
			} else if (activitySource instanceof IIncomingActivitySource) {
				node = new IncomingBaselineGroupNode(baseline, ancestorBaseline, activitySource);
			} else {
				throw new IllegalArgumentException();
			}
			result.add(node);
		}
		return result;
	}

	/**
	 * Matches old and new groups by baseline item id, with nothing to copy for a matched pair.
	 * Afterwards the groups in newBaselines are numbered 0, 1, 2… in list order, which is the
	 * order compareTo reports.
	 */
	public static void updateBaselineGroups(List oldBaselines, List newBaselines) {
		ComponentConflictUtil.updateSorted(oldBaselines, newBaselines, new ComponentConflictUtil.UpdateItem() {
			public boolean sameItem(Object o1, Object o2) {
				return ((BaselineGroupNode)o1).getBaseline().sameItemId(((BaselineGroupNode)o2).getBaseline());
			}

			public void updateSameItem(Object o1, Object o2) {
			}
		});
		int id = 0;
		for (Iterator iGroups = newBaselines.iterator(); iGroups.hasNext();) {
			((BaselineGroupNode)iGroups.next()).id = id ++;
		}
	}

	/**
	 * Every change set gets a node bound to the workspace on the group's side of the sync:
	 * incoming team place for incoming groups, outgoing for outgoing. A missing team place raises
	 * IllegalStateException before any node is built.
	 */
	public static List createBaselineActivities(List changeSets, BaselineGroupNode baselineGroup, IProgressMonitor monitor) throws TeamRepositoryException {
		List result = new ArrayList();
		IComponentSyncContext context = baselineGroup.getActivitySource().getModel();
		IWorkspaceConnection ws = null;
		if (baselineGroup instanceof IncomingBaselineGroupNode) {
			ws = context.getIncomingTeamPlace();
		} else if (baselineGroup instanceof OutgoingBaselineGroupNode) {
			ws = context.getOutgoingTeamPlace();
		} else {
			throw new IllegalArgumentException();
		}
		if (ws == null) {
			throw new IllegalStateException();
		}

		// An empty changeSets list still passes the team place checks and returns an empty list.
		for (Iterator iChangeSets = changeSets.iterator(); iChangeSets.hasNext();) {
			IChangeSetHandle changeSet = (IChangeSetHandle)iChangeSets.next();
			ChangeSetNode node = null;
			if (baselineGroup instanceof IncomingBaselineGroupNode) {
				node = new IncomingChangeSetNode(ws, changeSet, (IIncomingActivitySource)baselineGroup.getActivitySource());
			} else if (baselineGroup instanceof OutgoingBaselineGroupNode) {
				node = new OutgoingChangeSetNode(ws, changeSet, (IOutgoingActivitySource)baselineGroup.getActivitySource());
			} else {
				throw new IllegalArgumentException();
			}
			result.add(node);
		}
		// The result is reversed relative to the input, so [c1,c2,c3] becomes nodes for c3, c2,
		// c1.
		Collections.reverse(result);
		
		return result;
	}
	
	/**
	 * Activities are matched by change set item id. Numbering then runs over oldActivities rather
	 * than newActivities, so every element of that list must be a ChangeSetNode or the cast fails.
	 */
	public static void updateActivities(List oldActivities, List newActivities) {
		ComponentConflictUtil.update(oldActivities, newActivities, new ComponentConflictUtil.UpdateItem() {
			public boolean sameItem(Object o1, Object o2) {
				return ((IRemoteActivity)o1).getChangeSetHandle().sameItemId(((IRemoteActivity)o2).getChangeSetHandle());
			}

			public void updateSameItem(Object o1, Object o2) {
			}
		});
		int id = 0;
		for (Iterator iActivities = oldActivities.iterator(); iActivities.hasNext();) {
			((ChangeSetNode)iActivities.next()).id = id ++;
		}
	}

	/**
	 * Sets the resolve flag, then asks the context's event manager for an update of this group and
	 * for a full context refresh, in that order. The casts require the group to be an IMutate and
	 * its model a ComponentSyncContext.
	 */
	public static void resolve(IBaselineGroup baselineGroup) {
		baselineGroup.setResolve(true);
		ComponentSyncContext context = (ComponentSyncContext)baselineGroup.getActivitySource().getModel();
		EventManager eventManager = context.getEventManager();
		eventManager.requestUpdate(context, (IMutate)baselineGroup);
		eventManager.requestUpdate(context, EventManager.CONTEXT_FULL_REFRESH_OPERATION);
	}
	
	/**
	 * Sets the resolve flag and only marks the group dirty on its context, without requesting the
	 * update or the full refresh that resolve asks for.
	 */
	public static void syncResolve(IBaselineGroup baselineGroup) {
		baselineGroup.setResolve(true);
		ComponentSyncContext context = (ComponentSyncContext)baselineGroup.getActivitySource().getModel();
		context.markDirty((IMutate)baselineGroup);
	}

	/**
	 * Orders groups by the id assigned in updateBaselineGroups. For example, ids 0 and 2 give -1,
	 * and equal ids give 0.
	 */
	public static int compareTo(IBaselineGroup b0, IBaselineGroup b1) {
		BaselineGroupNode group0 = (BaselineGroupNode)b0;
		BaselineGroupNode group1 = (BaselineGroupNode)b1;
		return group0.id < group1.id ? -1 : group0.id == group1.id ? 0 : 1;
	}

	/**
	 * Collects incoming baseline groups that contain at least one of the given change sets,
	 * compared by item id. Only contexts whose incoming team place is the same object as ws are
	 * searched, and the HashSet collapses a group found more than once.
	 */
	public static Collection getIncomingBaselineGroups(Collection contextSet, IWorkspaceConnection ws, Collection changeSets) {
		Set result = new HashSet();
		for (Iterator iContexts = contextSet.iterator(); iContexts.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext)iContexts.next();
			if (context.getIncomingTeamPlace() != ws) {
				continue;
			}

			Collection baselineGroups = context.getIncomingActivitySource().getBaselines();
			for (Iterator iBaselines = baselineGroups.iterator(); iBaselines.hasNext();) {
				IBaselineGroup baselineGroup = (IBaselineGroup)iBaselines.next();
				boolean same = false;
				Collection activities = baselineGroup.getActivities();
				for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
					IRemoteActivity activity = (IRemoteActivity)iActivities.next();
					for (Iterator iChangeSets = changeSets.iterator(); iChangeSets.hasNext();) {
						// The first matching change set ends both inner loops for this group;
						// further matches add nothing.
						if (activity.getChangeSetHandle().sameItemId((IChangeSetHandle)iChangeSets.next())) {
							same = true;
							break;
						}
					}
					if (same) {
						break;
					}
				}
				if (same) {
					result.add(baselineGroup);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps handles from the first list that have a same-id match in the second, in first-list
	 * order. For example, [a,b,c] against [c,a] gives [a,c]. Duplicates in the first list are
	 * kept.
	 */
	public static List intersect(List changeSetHandles, List acceptChangeSets) {
		List result = new ArrayList();
		for (Iterator iChangeSetHandles = changeSetHandles.iterator(); iChangeSetHandles.hasNext();) {
			IItemHandle handle = (IItemHandle)iChangeSetHandles.next();
			for (Iterator iAcceptChangeSets = acceptChangeSets.iterator(); iAcceptChangeSets.hasNext();) {
				IItemHandle handle_ = (IItemHandle)iAcceptChangeSets.next();
				if (handle.sameItemId(handle_)) {
					result.add(handle);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The complement of intersect: [a,b,c] against [c,a] gives [b], again in first-list order.
	 */
	public static List diff(List changeSetHandles, List acceptChangeSets) {
		List result = new ArrayList();
		for (Iterator iChangeSetHandles = changeSetHandles.iterator(); iChangeSetHandles.hasNext();) {
			IItemHandle handle = (IItemHandle)iChangeSetHandles.next();
			boolean same = false;
			for (Iterator iAcceptChangeSets = acceptChangeSets.iterator(); iAcceptChangeSets.hasNext();) {
				IItemHandle handle_ = (IItemHandle)iAcceptChangeSets.next();
				if (handle.sameItemId(handle_)) {
					same = true;
					break;
				}
			}
			if (!same) {
				result.add(handle);
			}
		}
		return result;
	}

	/**
	 * One event is built per group. Only the baseline of each group whose event kept doit true is
	 * accepted, grouped per source/target workspace pair, with no extra change sets. Progress is
	 * split into 10 units for queuing and 90 for running the accept.
	 */
	public static void acceptBaselines(Collection<IIncomingBaselineGroup> baselineGroups, AcceptDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.ComponentBaselineUtil_ProgressMessage, 100);
		List<AcceptEvent> events = new ArrayList();
		// Keyed by context, so a later group from the same context replaces an earlier one here
		// while both events stay in the list.
		HashMap<IComponentSyncContext, IIncomingBaselineGroup> map = new HashMap();
		for (Iterator iterator = baselineGroups.iterator(); iterator.hasNext();) {
			IIncomingBaselineGroup baselineGroup = (IIncomingBaselineGroup)iterator.next();
			IComponentSyncContext context = baselineGroup.getActivitySource().getModel();
			AcceptEvent event = new AcceptEvent();
			event.type = context.getType();
			event.context = context;
			event.combined = true;
			event.activities = null;
			event.baselines = new ArrayList(); // filled later
			event.doit = true;
			events.add(event);
			map.put(context, baselineGroup);
		}
		final ComponentSyncModel model = (ComponentSyncModel)FileSystemResourcesPlugin.getComponentSyncModel();
		// Listeners may clear doit on an event; the next loop drops those contexts so FlowInfo
		// never visits them.
		model.sendAcceptingEvent(events);
		final IAcceptOperation acceptOp = IEclipseFileSystemManager.instance.getAcceptOperation(dilemmaHandler);
		for (AcceptEvent event : events) {
			if (!event.doit) {
				map.remove(event.context);
			}
		}
		new FlowInfo(map.keySet()) {
			public void iterate(IWorkspaceConnection from, IWorkspaceConnection to, Set<IComponentSyncContext> contexts, IProgressMonitor monitor_) throws TeamRepositoryException {
				List<IBaselineHandle> baselines = new ArrayList();
				for (IComponentSyncContext context_ : contexts) {
					baselines.add(map.get(context_).getBaseline());
				}

				int flags = model.getCompareToFlags();
				// Each pair's report comes from SyncCache using the model's compare flags, so the
				// accept sees the same comparison settings as the model.
				IChangeHistorySyncReport report = SyncCache.get().fetch(from, to, flags, monitor_).syncReport;
				acceptOp.acceptCombined(from, report, baselines, Collections.EMPTY_LIST);
				// Each event whose context took part in this pair receives every baseline queued
				// for the pair, not only its own.
				for (AcceptEvent event : events) {
					if (contexts.contains(event.context)) {
						if (event.baselines == null) {
							event.baselines = new ArrayList(baselines.size());
						}						
						event.baselines.addAll(baselines);
					}
				}
			}
		}.start(progress.newChild(10), Messages.ComponentBaselineUtil_ProgressMessageInitialization);
		if (dilemmaHandler instanceof IWarnAcceptUser) {
			IWarnAcceptUser dilemmaHandler_ = (IWarnAcceptUser)dilemmaHandler;
			// A warning-capable handler gets the events before the operation runs, so failures can
			// be linked back to them.
			dilemmaHandler_.setEventsForFailures(events);
		}
		try {
			acceptOp.run(progress.newChild(90));
		} finally {
			// In a finally block, so accepted listeners are notified even when the run throws.
			// Vetoed events are included in the list they receive.
			model.sendAcceptedEvent(events);
		}
	}
	
	/**
	 * Only contexts for which needAcceptWithBaselines is true get an event. For each pair, the
	 * remote basis baseline is accepted together with every incoming change set after the basis.
	 */
	public static void acceptWithBaselines(Collection<IComponentSyncContext> contextSet, AcceptDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.ComponentBaselineUtil_ProgressMessage, 100);
		List<AcceptEvent> events = new ArrayList();
		for (Iterator iterator = contextSet.iterator(); iterator.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext)iterator.next();
			if (!needAcceptWithBaselines(context)) {
				continue;
			}
			AcceptEvent event = new AcceptEvent();
			event.type = context.getType();
			event.context = context;
			event.combined = true;
			event.activities = null;
			event.baselines = new ArrayList(); // filled later
			event.doit = true;
			events.add(event);
		}
		final ComponentSyncModel model = (ComponentSyncModel)FileSystemResourcesPlugin.getComponentSyncModel();
		model.sendAcceptingEvent(events);
		Collection<IComponentSyncContext> contexts = new ArrayList();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			AcceptEvent event = (AcceptEvent)iterator.next();
			if (event.doit) {
				contexts.add(event.context);
			}
		}
		final IAcceptOperation acceptOp = IEclipseFileSystemManager.instance.getAcceptOperation(dilemmaHandler);
		new FlowInfo(contexts) {
			// Two progress units are declared, and one is used by the SyncCache fetch.
			public void iterate(IWorkspaceConnection from, IWorkspaceConnection to, Set<IComponentSyncContext> contexts, IProgressMonitor monitor_) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor_, Messages.ComponentBaselineUtil_ProgressMessage, 2);
				List<IBaselineHandle> baselines = new ArrayList();
				List<IChangeSetHandle> changeSets = new ArrayList();
				for (IComponentSyncContext context_ : contexts) {
					IComponent component = context_.getComponent();
					IChangeHistorySyncReport report = context_.getChangeHistorySyncReport();
					IBaselineHandle remoteBasis = (IBaselineHandle)report.remoteBases().get(component);
					// The remote basis is queued only when the report also lists it as an incoming
					// baseline, matching the test in needAcceptWithBaselines.
					if (ModelUtil.containsSameItemId(report.incomingBaselines(context_.getComponent()), remoteBasis)) {
						baselines.add(remoteBasis);
					}
					changeSets.addAll(report.incomingChangeSetsAfterBasis(component));
				}

				int flags = model.getCompareToFlags();
				IChangeHistorySyncReport report = SyncCache.get().fetch(from, to, flags, progress.newChild(1)).syncReport;
				acceptOp.acceptCombined(from, report, baselines, changeSets);
				for (AcceptEvent event : events) {
					if (contexts.contains(event.context)) {
						if (event.baselines == null) {
							event.baselines = new ArrayList(baselines.size());
						}						
						event.baselines.addAll(baselines);
					}
				}
			}
		}.start(progress.newChild(10), Messages.ComponentBaselineUtil_ProgressMessage);
		if (dilemmaHandler instanceof IWarnAcceptUser) {
			IWarnAcceptUser dilemmaHandler_ = (IWarnAcceptUser)dilemmaHandler;
			dilemmaHandler_.setEventsForFailures(events);
		}
		try {
			acceptOp.run(progress.newChild(90));
		} finally {
			model.sendAcceptedEvent(events);
		}
	}
	
	/**
	 * Returns false unless getType() is 2 and a sync report exists. It returns true when the
	 * workspace's current basis is one of the outgoing baselines or when change sets follow the
	 * basis on the outgoing side.
	 */
	static boolean needDeliverWithBaselines(IComponentSyncContext context) throws TeamRepositoryException {
		if (context.getType() != 2) {
			return false;
		}

		IWorkspaceConnection wc = context.getOutgoingTeamPlace();
		IComponentHandle component = context.getComponent();
		IChangeHistorySyncReport report = context.getChangeHistorySyncReport();
		if (report == null) {
			return false;
		}

		// The local basis comes from the outgoing workspace's component info, not from the report.
		IBaselineHandle localBasis = wc.getComponentInfo(component).basis();
		List baselines;
		if (ModelUtil.containsSameItemId(report.outgoingBaselines(component), localBasis)) {
			baselines = Collections.singletonList(localBasis);
		} else {
			baselines = Collections.EMPTY_LIST;
		}
		List changeSets = report.outgoingChangeSetsAfterBasis(component);

		if (baselines.isEmpty() && changeSets.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Mirror of needDeliverWithBaselines for the incoming side, except that the basis is looked up
	 * in the report's remoteBases map by component. A missing entry is passed as null to
	 * containsSameItemId.
	 */
	static boolean needAcceptWithBaselines(IComponentSyncContext context) throws TeamRepositoryException {
		if (context.getType() != 2) {
			return false;
		}

		IWorkspaceConnection wc = context.getIncomingTeamPlace();
		IComponentHandle component = context.getComponent();
		IChangeHistorySyncReport report = context.getChangeHistorySyncReport();
		if (report == null) {
			return false;
		}

		IBaselineHandle remoteBasis = (IBaselineHandle)report.remoteBases().get(component);
		List baselines;
		if (ModelUtil.containsSameItemId(report.incomingBaselines(component), remoteBasis)) {
			baselines = Collections.singletonList(remoteBasis);
		} else {
			baselines = Collections.EMPTY_LIST;
		}
		List changeSets = report.incomingChangeSetsAfterBasis(component);

		if (baselines.isEmpty() && changeSets.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Splits contexts by source (outgoing team place) and target (incoming team place). For
	 * example, contexts (S→T1), (S→T2) and (S2→T1) lead start to call iterate for (S,T1), (S,T2)
	 * and (S2,T1). Subclasses override iterate to do the per-pair work.
	 */
	static class FlowInfo {
		Collection<IComponentSyncContext> contexts;
		
		public FlowInfo(Collection<IComponentSyncContext> contexts) {
			this.contexts = contexts;
		}

		public Set<IWorkspaceConnection> getSources() {
			Set<IWorkspaceConnection> result = new HashSet();
			for (IComponentSyncContext context : contexts) {
				// Every context must have an outgoing team place; one null makes start throw
				// IllegalArgumentException before any iterate call.
				if (context.getOutgoingTeamPlace() == null) {
					throw new IllegalArgumentException();
				}
				result.add(context.getOutgoingTeamPlace());
			}
			return result;
		}
		
		public Set<IWorkspaceConnection> getTargets(IWorkspaceConnection source) {
			Set<IWorkspaceConnection> result = new HashSet();
			for (IComponentSyncContext context : contexts) {
				IWorkspaceConnection target = context.getIncomingTeamPlace();
				// Uses reference equality, so two different connection objects for the same
				// workspace count as different sources.
				if (source == context.getOutgoingTeamPlace()) {
					result.add(target);
				}
			}
			return result;
		}
		
		public Set<IComponentSyncContext> getContexts(IConnection source, IConnection target) {
			Set<IComponentSyncContext> result = new HashSet();
			for (IComponentSyncContext context : contexts) {
				// Compares the contexts' connections to the workspace connections passed in, again
				// by identity.
				if (context.getOutgoingConnection() == source  && context.getIncomingConnection() == target) {
					result.add(context);
				}
			}
			return result;
		}
		
		/**
		 * Does nothing by default; the accept methods override it.
		 */
		public void iterate(IWorkspaceConnection from, IWorkspaceConnection to, Set<IComponentSyncContext> contexts, IProgressMonitor monitor_) throws TeamRepositoryException {
		}
		
		public void start(IProgressMonitor monitor, String taskName) throws TeamRepositoryException {
			Set<IWorkspaceConnection> sources = getSources();
			// Each source gets one unit of work, which is then split evenly among that source's
			// targets.
			SubMonitor progress_ = SubMonitor.convert(monitor, taskName, sources.size());
			for (IWorkspaceConnection source : sources) {
				Set<IWorkspaceConnection> targets = getTargets(source);
				SubMonitor progress0 = progress_.newChild(1);
				progress0.setWorkRemaining(targets.size());
				for (IWorkspaceConnection target : targets) {
					iterate(source, target, getContexts(source, target), progress0.newChild(1));
				}
			}
		}
	}
}
