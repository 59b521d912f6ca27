/*
 * Static helpers that turn baselines and change sets from a component's incoming or outgoing
 * activity source into tree nodes. They keep node identity and ordering stable across refreshes,
 * and decide whether deliver or accept must carry baselines. createBaselineGroups fetches full
 * baselines and pairs each one with the next as its ancestor. createBaselineActivities builds
 * change set nodes for one group. The update methods reuse old nodes and renumber the id field
 * that compareTo sorts by. FlowInfo groups contexts by source and target workspace and runs a
 * per-pair callback under split progress.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.BaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.IncomingBaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.IncomingChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingBaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ComponentBaselineUtil {
	
	public enum BaselineDirection{
		INCOMING,OUTGOING;
	}

	/**
	 * lastAncestor is appended to the fetch list so one fetch returns both. The code takes the
	 * first baselines.size() fetched items as the baselines and the extra last item as the
	 * ancestor. Example: baselines [A, B, C] with ancestor X give groups (A,B), (B,C), (C,X);
	 * without an ancestor the last group is (C,null). An empty list gives an empty result.
	 */
	public static List createBaselineGroups(List baselines, IActivitySource source, IBaselineHandle lastAncestor, IProgressMonitor monitor) throws TeamRepositoryException {
		List toFetch;
		
		if(lastAncestor != null){
			toFetch = new ArrayList(baselines.size() +1);
			toFetch.addAll(baselines);
			toFetch.add(lastAncestor);
		}else{
			toFetch = baselines;
		}
		
		boolean resolveBaselines = false;
		ITeamRepository repo = null;
		
		IComponentSyncContext syncContext = source.getModel();
		// Incoming sources use the remote incoming repository and the incoming resolve setting;
		// every other source uses the local repository and the outgoing setting.
		if(source instanceof IIncomingActivitySource){
			resolveBaselines = syncContext.getComponentSyncModel().getResolveIncomingBaselines();
			repo = syncContext.getComponentSyncInfo().getRemoteIncoming().getTeamRepository();
		}else{
			resolveBaselines = syncContext.getComponentSyncModel().getResolveOutgoingBaselines();
			repo = syncContext.localTeamRepository();
		}
		
		List fetched = repo.itemManager().fetchCompleteItems(toFetch, 0, monitor);
		
		// rebuild old and ancestor
		baselines = fetched.subList(0,baselines.size());
		
		IBaseline lastBaselineAncestor = null;
		
		if(lastAncestor != null){
			// baselines now refers to the fetched sublist, so its size is the index of the
			// appended ancestor.
			lastBaselineAncestor =  (IBaseline) fetched.get(baselines.size());
		}
		
		List result = new ArrayList();
		if(!baselines.isEmpty()){
			IBaseline ancestor,baseline;
			Iterator iBaselines = baselines.iterator();
			baseline = (IBaseline) iBaselines.next();
	
			while(iBaselines.hasNext()){
				ancestor = (IBaseline)iBaselines.next();
				BaselineGroupNode node = null;
				if(source instanceof IOutgoingActivitySource)
					node = new OutgoingBaselineGroupNode(baseline, ancestor, source,repo);
				else if(source instanceof IIncomingActivitySource)
					node = new IncomingBaselineGroupNode(baseline, ancestor, source,repo);
				else
					throw new IllegalArgumentException();
				
				result.add(node);
				node.setResolve(resolveBaselines);
				// The current ancestor becomes the baseline of the next group.
				baseline = ancestor;
			}
			
			BaselineGroupNode node = null;
			// A source that is neither outgoing nor incoming throws IllegalArgumentException, as
			// in the loop.
			if(source instanceof IOutgoingActivitySource)
				node = new OutgoingBaselineGroupNode(baseline,lastBaselineAncestor, source,repo);
			else if(source instanceof IIncomingActivitySource)
				node = new IncomingBaselineGroupNode(baseline,lastBaselineAncestor, source,repo);
			else
				throw new IllegalArgumentException();
			
			node.setResolve(resolveBaselines);
			result.add(node);
		}
		
		return result;
	}

	/**
	 * In place, each new group that equals an old group with the same baseline item id is swapped
	 * for that old node. Every entry of newBaselines is then numbered 0, 1, 2... in list order for
	 * compareTo. Example: old [B1], new [B1', B2] with B1' equal to B1 give [B1 id 0, B2 id 1].
	 * toMap throws IllegalStateException if two old groups share a baseline item id.
	 */
	public static void updateBaselineGroups(List<BaselineGroupNode> oldBaselines, List<BaselineGroupNode> newBaselines) {
		Map<UUID, BaselineGroupNode> existing = oldBaselines.stream()
				.collect(Collectors.toMap(b -> b.getBaseline().getItemId(), Function.identity()));

		int id = 0;
		ListIterator<BaselineGroupNode> iterator = newBaselines.listIterator();
		while (iterator.hasNext()) {
			BaselineGroupNode newBaseline = iterator.next();
			BaselineGroupNode existingBaseline = existing.get(newBaseline.getBaseline().getItemId());
			if (existingBaseline != null && newBaseline.equals(existingBaseline)) {
				iterator.set(existingBaseline);
				existingBaseline.id = id++;
			} else {
				newBaseline.id = id++;
			}
		}
	}

	/**
	 * Incoming groups use the remote incoming workspace and outgoing groups the outgoing
	 * workspace. Any other group type throws IllegalArgumentException, and a missing workspace
	 * throws IllegalStateException before any node is built.
	 */
	public static List createBaselineActivities(List changeSets, BaselineGroupNode group, IProgressMonitor monitor) throws TeamRepositoryException {
		List<ChangeSetNode> result = new ArrayList<ChangeSetNode>();
		ChangeSetNode node;
		IChangeSetHandle handle;
		
		IComponentSyncContext context = group.getActivitySource().getModel();
		IWorkspaceConnection connection = null;
		
		if(group instanceof IncomingBaselineGroupNode){
		    connection =  context.getRemoteIncomingTeamPlace();
		}else if (group instanceof OutgoingBaselineGroupNode){
			connection = context.getOutgoingTeamPlace();
		}else {
			throw new IllegalArgumentException();
		}
		
		if(connection == null){
			throw new IllegalStateException();
		}
		
		for(Iterator iChangeSets = changeSets.iterator(); iChangeSets.hasNext(); ){
			handle = (IChangeSetHandle) iChangeSets.next();
			node = null;
			if(group instanceof IncomingBaselineGroupNode){
				node = new IncomingChangeSetNode(connection, handle, (IIncomingActivitySource)group.getActivitySource());
			}else if (group instanceof OutgoingBaselineGroupNode){
				node = new OutgoingChangeSetNode(connection, handle,  (IOutgoingActivitySource) group.getActivitySource());
			}else {
				throw new IllegalArgumentException();
			}
			result.add(node);
		}
		
		// Reversed so the last handle comes first; e.g. handles [c1, c2, c3] give nodes for c3,
		// c2, c1.
		Collections.reverse(result);
		return result;
	}
	
	/**
	 * ComponentConflictUtil.update gets both lists keyed by change set item id. Afterwards the
	 * entries of oldActivities, not newActivities, are numbered 0, 1, 2... in order, and each must
	 * be a ChangeSetNode or the cast throws.
	 */
	public static void updateActivities(List<IRemoteActivity> oldActivities, List<IRemoteActivity> newActivities) {
		ComponentConflictUtil.update(oldActivities, newActivities, new ComponentConflictUtil.UpdateItem<IRemoteActivity>() {
			@Override
			public Function<IRemoteActivity, UUID> getKeyMapper() {
				return r -> r.getChangeSetHandle().getItemId();
			}
		});
		int id = 0;
		for (Iterator iActivities = oldActivities.iterator(); iActivities.hasNext();) {
			((ChangeSetNode)iActivities.next()).id = id++;
		}
	}
	
	/**
	 * After marking the group resolved, two updates are queued: one for the group itself and a
	 * full refresh of its context. The casts require the model to be a ComponentSyncContext and
	 * the group to implement IMutate.
	 */
	public static void resolve(IBaselineGroup group){
		group.setResolve(true);
		ComponentSyncContext context = (ComponentSyncContext) group.getActivitySource().getModel();
		IUpdateManager updateManager = context.getComponentSyncModel().getUpdateManager();
		updateManager.requestUpdate((IMutate)group);
		updateManager.requestUpdate(Collections.singleton(context),"CONTEXT_FULL_REFRESH_OPERATION");
	}
	
	/**
	 * Unlike resolve, queues nothing with the update manager; the group is only marked dirty.
	 */
	public static void syncResolve(IBaselineGroup group){
		group.setResolve(true);
		((IMutate)group).markDirty();
	}

	/**
	 * Orders groups by the id set in updateBaselineGroups; both arguments must be
	 * BaselineGroupNode. Example: ids 3 and 5 give -1, equal ids give 0.
	 */
	public static int compareTo(IBaselineGroup group1, IBaselineGroup group2){
		BaselineGroupNode node1 = (BaselineGroupNode) group1;
		BaselineGroupNode node2 = (BaselineGroupNode) group2;
		return node1.id < node2.id? -1 : (node1.id == node2.id)? 0 : 1;
	}
	
	/**
	 * Only contexts whose remote incoming workspace is the same object as incoming (identity, not
	 * equals) are scanned. A group is included once any of its activities has a change set with
	 * the same item id as an accepted one. The breaks stop at the first match. The HashSet drops
	 * order and duplicates.
	 */
	public static Collection getIncomingBaselineGroups(Collection contexts, IWorkspaceConnection incoming, Collection acceptedChangeSets) {
		Set result = new HashSet();

		for (Iterator iContexts = contexts.iterator(); iContexts.hasNext(); ) {
			IComponentSyncContext context = (IComponentSyncContext)iContexts.next();
			if (context.getRemoteIncomingTeamPlace() != incoming) {
				continue;
			}
			for (Iterator iBaselines = context.getIncomingActivitySource().getBaselines().iterator(); iBaselines.hasNext(); ) {
				IBaselineGroup group = (IBaselineGroup) iBaselines.next();
				boolean include = false;
				for (Iterator iActivities = group.getActivities().iterator(); iActivities.hasNext(); ) {
					IRemoteActivity activity = (IRemoteActivity)iActivities.next();
					for (Iterator iAcceptedHandles = acceptedChangeSets.iterator(); iAcceptedHandles.hasNext(); ) {
						if (activity.getChangeSetHandle().sameItemId((IChangeSetHandle)iAcceptedHandles.next())) {
							include = true;
							break;
						}
					}
					if (include) {
						break;
					}
				}
				if (include) {
					result.add(group);
				}
			}
		}
		return result;
	}
	
	/**
	 * Keeps each source item whose item id occurs in other, in source order. Duplicates in source
	 * are kept, and the cost grows as the product of the two sizes. Example: source [a, b, c],
	 * other [c, a] gives [a, c].
	 */
	public static List intersect(List source, List other){
		List result = new ArrayList();
		
		for(Iterator iSource = source.iterator(); iSource.hasNext(); ){
			IItemHandle item = (IItemHandle)iSource.next();
			for( Iterator iOther = other.iterator(); iOther.hasNext();){
				IItemHandle otherItem = (IItemHandle)iOther.next();
				if(item.sameItemId(otherItem)){
					result.add(item);
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Keeps each source item whose item id is absent from other, in source order; e.g. source [a,
	 * b, c], other [c, a] gives [b].
	 */
	public static List diff(List source, List other){
		List result = new ArrayList();
		
		for(Iterator iSource = source.iterator(); iSource.hasNext();){
			IItemHandle item = (IItemHandle)iSource.next();
			boolean found = false;
			for(Iterator iOther = other.iterator(); iOther.hasNext();){
				IItemHandle otherItem = (IItemHandle)iOther.next();
				if(item.sameItemId(otherItem)){
					found = true;
					break;
				}
			}
			if(!found){
				result.add(item);
			}
		}
		
		return result;
	}
	
	/**
	 * deliver needs to deliver baselines if
	 * - the context is of types 2 and 8
	 * AND
	 * - contains outgoing ChangeSets or an outgoing basis baseline
	 * @throws TeamRepositoryException 
	 */
	static boolean needDeliverWithBaselines(IComponentSyncContext context) throws TeamRepositoryException{
		
		if(!(context.isOfType(2) && context.isOfType(8))) {
			return false;
		}
		IWorkspaceConnection wcFrom = context.getOutgoingTeamPlace();
		IComponentHandle component = context.getComponent();
		IChangeHistorySyncReport syncReport = context.getOutgoingChangeHistorySyncReport();
		
		if(syncReport == null){
			return false;
		}
		
		// The outgoing workspace's current basis counts only if the report also lists it among the
		// outgoing baselines. Either that basis or any change set after it makes the result true.
		IBaselineHandle baseline = wcFrom.getComponentInfo(component).basis();
		List baselines = ModelUtil.containsSameItemId(syncReport.outgoingBaselines(component),baseline) ? Collections.singletonList(baseline) : Collections.EMPTY_LIST;
		List outgoingChangeSets = syncReport.outgoingChangeSetsAfterBasis(component);
		if(baselines.isEmpty() && outgoingChangeSets.isEmpty()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * accept needs to accept baselines if
	 * - the context is of types 2 and 4
	 * AND
	 * - contains incoming ChangeSets or an incoming remote basis baseline
	 * @throws TeamRepositoryException 
	 */
	static boolean needAcceptWithBaselines(IComponentSyncContext context) throws TeamRepositoryException{
		
		if(!(context.isOfType(2) && context.isOfType(4))) {
			return false;
		}
		IComponentHandle component = context.getComponent();
		IChangeHistorySyncReport syncReport = context.getIncomingChangeHistorySyncReport();
		
		if(syncReport == null){
			return false;
		}
		
		// The basis here comes from the report's remoteBases map by component rather than from a
		// workspace. It counts only if it is also among the incoming baselines.
		IBaselineHandle baseline = (IBaselineHandle)syncReport.remoteBases().get(component);
		List baselines = ModelUtil.containsSameItemId(syncReport.incomingBaselines(component),baseline) ? Collections.singletonList(baseline) : Collections.EMPTY_LIST;
		List incomingChangeSets = syncReport.incomingChangeSetsAfterBasis(component);
		if(baselines.isEmpty() && incomingChangeSets.isEmpty()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Every context of the shared ComponentSyncModel is visited. Each unresolved group on the
	 * chosen side goes through resolve, so each queues its own update and context refresh. Entries
	 * that are not IBaselineGroup are skipped.
	 */
	public static void expandBaselines(BaselineDirection InorOut){
		for(IComponentSyncContext context : ComponentSyncModel.getInstance().getComponentSyncContexts()){
			IActivitySource source = null;
			// Any direction other than OUTGOING selects the incoming source.
			if(InorOut.equals(BaselineDirection.OUTGOING))
				source = context.getOutgoingActivitySource();
			else
				source = context.getIncomingActivitySource();
			for(Iterator iBaselines = source.getBaselines().iterator(); iBaselines.hasNext(); ){
				Object next = iBaselines.next();
				if(next instanceof IBaselineGroup){
					IBaselineGroup group = (IBaselineGroup) next;
					if(!group.getResolve()){
						resolve(group);
					}
				}
			}
		}
	}
	
	/**
	 * Workspace to Workspace flow structure
	 * flows the outgoing change sets of source WS to target WS
	 * and target incoming and outgoing collaboration connections
	 */
	static class FlowInfo{
		/**
		 * The contexts every query scans; the collection is stored as given.
		 */
		Collection<IComponentSyncContext> contexts;
		
		public FlowInfo(Collection<IComponentSyncContext> contexts){
			this.contexts = contexts;
		}
		
		// get all source ws of outgoing flows
		public Set<IWorkspaceConnection> getSources(){
			// Throws IllegalArgumentException if any context has no outgoing workspace, so start
			// fails before calling iterate at all.
			Set<IWorkspaceConnection> result = new HashSet<IWorkspaceConnection>();
			for(IComponentSyncContext context : contexts){
				if (context.getOutgoingTeamPlace() == null) {
					throw new IllegalArgumentException();
				}
				result.add(context.getOutgoingTeamPlace());
			}
			return result;
		}
		
		// get all target ws of outgoing ws flows of the given source
		public Set<IWorkspaceConnection> getTargets(IWorkspaceConnection source){
			// Contexts are matched by identity with source. Both their remote incoming and remote
			// outgoing workspaces go into one set, so a workspace used in both roles appears once.
			Set<IWorkspaceConnection> result = new HashSet<IWorkspaceConnection>();
			for(IComponentSyncContext context : contexts){
				if (source == context.getOutgoingTeamPlace()) {
					result.add(context.getRemoteIncomingTeamPlace());
					result.add(context.getRemoteOutgoingTeamPlace());
				}
			}
			return result;
		}
		
		/**
		 * Requires the outgoing connection to be source by identity, and target to be described by
		 * both remote connections. The three-argument overload below lets each side have its own
		 * target.
		 */
		public Set<IComponentSyncContext> getContexts(IConnection source, IConnection target){
			Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
			for(IComponentSyncContext context : contexts){
				if (context.getOutgoingConnection() == source
				&& context.getRemoteIncomingConnection().describesConnection(target) 
				&& context.getRemoteOutgoingConnection().describesConnection(target)
				){
					result.add(context);
				}
			}
			return result;
		}
		
		public Set<IComponentSyncContext> getContexts(IConnection source, IConnection targetIncoming, IConnection targetOutgoing){
			Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
			for(IComponentSyncContext context : contexts){
				if (context.getOutgoingConnection() == source
				&& context.getRemoteIncomingConnection().describesConnection(targetIncoming)
				&& context.getRemoteOutgoingConnection().describesConnection(targetOutgoing)
				){
					result.add(context);
				}
			}
			return result;
		}
		
		/**
		 * The body is empty. start calls it once per source and target pair, with that pair's
		 * contexts and a one-unit child monitor.
		 */
		public void iterate(IWorkspaceConnection source, IWorkspaceConnection target, Set<IComponentSyncContext> contexts, IProgressMonitor monitor) throws TeamRepositoryException{
			
		}
		
		/**
		 * Progress gives one unit per source, split again into one per target. Example: two
		 * sources with three targets and one target make each source half the work. Each of the
		 * first source's targets is then a sixth, and the single target of the second source is a
		 * half.
		 */
		public void start(IProgressMonitor monitor,  String taskName) throws  TeamRepositoryException{
			Set<IWorkspaceConnection> sources = getSources();
			SubMonitor sourcesProgress = SubMonitor.convert(monitor, taskName, sources.size());
			for(IWorkspaceConnection source : sources){
				Set<IWorkspaceConnection> targets = getTargets(source);
				SubMonitor targetsProgress = sourcesProgress.newChild(1);
				targetsProgress.setWorkRemaining(targets.size());
				for(IWorkspaceConnection target : targets){
					iterate(source, target, getContexts(source, target), targetsProgress.newChild(1));
				}
			}
		}
	}
}
