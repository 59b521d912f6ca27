/*
 * Builds and refreshes a comparison of one component between two connections, each a workspace or
 * a baseline, as outgoing and incoming change set nodes, baseline groups, conflict reports and the
 * basis baseline of each side. The nested query walks each node and recomputes it only when the
 * model's compare flags or the connections' sync ids have changed. It then fetches the workspace
 * owners, gets change set handles in one of three ways, reconciles them into node lists, fetches
 * the bases and records the new ids and flags. The two workspace nodes receive the lists through
 * their update calls, and children exposes them: slot 0 holds the change set nodes, slot 1 the
 * baseline groups. Each node added, removed or changed is reported to the query context.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncIDWorkspace;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CompareToNode implements IMutate {

	/**
	 * Slot 0 is filled with incoming then outgoing change set nodes; slot 1 with outgoing then
	 * incoming baseline groups, and only when both sides are workspaces. Both stay null until a
	 * refresh or addActivity fills them.
	 */
	List[] children = new List[2];
	/**
	 * Resolved workspace or baseline of each connection; getOwner yields an owner only when it is
	 * an IWorkspace.
	 */
	IContextHandle from;
    IContextHandle to;
    /**
     * Lists of ChangeSetNode; refreshes and addActivity build a new list and assign it rather than
     * editing the current one.
     */
    List incomingFileChangeSets = new ArrayList();
    List outgoingFileChangeSets = new ArrayList();
    /**
     * Baseline groups per side, rebuilt only by the change history query and emptied by the active
     * change sets query.
     */
    List incomingBaselines = new ArrayList();
    List outgoingBaselines = new ArrayList();
    OutgoingWorkspaceNode fromWorkspaceNode;
    IncomingWorkspaceNode toWorkspaceNode;
    /**
     * Holds exactly the two workspace nodes; setRemote swaps out the incoming one so the count
     * stays two.
     */
    List activitySources;
    IComponentSyncContext model;
    IConnection teamPlaceFrom;
    IConnection teamPlaceTo;
    IComponent component;
    /**
     * Sync ids taken at the last full refresh; refreshConnections compares fresh ids against these
     * to decide whether to recompute.
     */
    SyncIDWorkspace vTimeFrom;
    SyncIDWorkspace vTimeTo;
    IFileSystemView fileSystemViewFrom;
    IFileSystemView fileSystemViewTo;
    /**
     * Flags used at the last refresh; a different value from the model forces a recompute even
     * when the sync ids match.
     */
    int compareToFlags;
    /**
     * Set only by the change history query; when null, updateBasis reads the bases from the
     * workspace connections instead.
     */
    IChangeHistorySyncReport changeHistorySyncReport;
    IUpdateReport conflictReport;
	ILogicalConflictReport logicalConflictReport;
    ILogicalConflictReport freeFlightLogicalConflictReport;
    /**
     * Raw handles produced by the selected query; the static update turns them into nodes.
     */
    List outgoingChangeSetHandles;
    List incomingChangeSetHandles;
    /**
     * Owner handles are resolved first, then clean fetches the full items into fromOwner and
     * toOwner.
     */
    IAuditableHandle fromOwnerHandle;
    IAuditableHandle toOwnerHandle;
    IAuditable fromOwner;
    IAuditable toOwner;
    IBaseline fromBasis;
    IBaseline toBasis;
    /**
     * Falls back to 0 when the lookup in the constructor throws; each query recomputes it.
     */
    int componentFlowType;
    boolean customQuery;
    /**
     * One shared query instance; it holds no fields, so all nodes can use it.
     */
    static final IQuery QUERY = new CompareQuery();

    public CompareToNode(IComponentSyncContext model, IConnection teamPlaceFrom, IConnection teamPlaceTo, IComponent component) {
        this.model = model;
        this.teamPlaceFrom = teamPlaceFrom;
        this.teamPlaceTo = teamPlaceTo;
        this.component = component;
        // Each side gets its own file system view from the repository of its connection.
        this.fileSystemViewFrom = FileSystemCore.getFileSystemManager(teamPlaceFrom.teamRepository()).getFileSystemView(teamPlaceFrom);
        this.fileSystemViewTo = FileSystemCore.getFileSystemManager(teamPlaceTo.teamRepository()).getFileSystemView(teamPlaceTo);
        // Only workspace and baseline connections are accepted; any other type throws before any
        // node is built.
        if (teamPlaceFrom instanceof IWorkspaceConnection) {
        	this.from = ((IWorkspaceConnection)teamPlaceFrom).getResolvedWorkspace();
        } else if (teamPlaceFrom instanceof IBaselineConnection) {
        	this.from = ((IBaselineConnection)teamPlaceFrom).getResolvedBaseline();
        } else {
        	throw new IllegalArgumentException("Unsupported type " + teamPlaceFrom);
        }
        if (teamPlaceTo instanceof IWorkspaceConnection) {
        	this.to = ((IWorkspaceConnection)teamPlaceTo).getResolvedWorkspace();
        } else if (teamPlaceTo instanceof IBaselineConnection) {
        	this.to = ((IBaselineConnection)teamPlaceTo).getResolvedBaseline();
        } else {
        	throw new IllegalArgumentException("Unsupported type " + teamPlaceTo);
        }
        // The outgoing node always tracks the from side and the incoming node the to side.
        this.fromWorkspaceNode = new OutgoingWorkspaceNode(model, this.from);
        this.toWorkspaceNode = new IncomingWorkspaceNode(model, this.to);
        this.activitySources = new ArrayList(2);
        this.activitySources.add(this.fromWorkspaceNode);
        this.activitySources.add(this.toWorkspaceNode);
        CompareInput input = null;
        // The custom query is used only when the parent's change input is a CompareInput that asks
        // for it.
        if (model.getParentContext().getChangeInput() instanceof CompareInput) {
        	input = (CompareInput) model.getParentContext().getChangeInput();
        }
        this.customQuery = input != null && input.useCustomQuery();
        ComponentSyncInfo info = model.getComponentSyncInfo();
        try {
			// A failed lookup is not fatal here; the type stays 0 until a query sets it.
			this.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
		} catch (TeamRepositoryException e) {
			this.componentFlowType = 0;
		}
    }
    
	public IQuery getQuery() {
        return QUERY;
    }
	
	/**
	 * Returns null for baselines, which leaves the matching owner unfetched in clean.
	 */
	static IAuditableHandle getOwner(IContextHandle auditable) {
		if (auditable instanceof IWorkspace) {
			return ((IWorkspace)auditable).getOwner();
		}
		return null;
	}

    public List[] getChildren() {
        return children;
    }
    
    /**
     * Has no items of its own; all content comes through children.
     */
    public List getItems() {
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Fetches each owner whose handle is set, then pushes the current lists, target and owner into
     * both workspace nodes. When a handle is null the matching owner field keeps its earlier
     * value.
     */
    public void clean(IItemCache cache, IProgressMonitor monitor) {
    	// Two units, one per possible owner fetch.
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
    	if (this.fromOwnerHandle != null) {
			this.fromOwner = (IAuditable)cache.fetchCurrent(this.fromOwnerHandle, progress.newChild(1));
    	}
    	if (this.toOwnerHandle != null) {
			this.toOwner = (IAuditable)cache.fetchCurrent(this.toOwnerHandle, progress.newChild(1));
    	}
    	
		fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, this.from, this.fromOwner);
		toWorkspaceNode.update(incomingFileChangeSets, incomingBaselines, this.to, this.toOwner);
    }
    
    /**
     * Retargets the incoming side without touching the change set lists; those are reconciled on
     * the next refresh.
     */
    public void setRemote(IConnection remote) {
		this.teamPlaceTo = remote;
		// Clearing the stored id makes the next refreshConnections see a change, because a fresh
		// id never equals null.
		vTimeTo = null;
        this.fileSystemViewTo = FileSystemCore.getFileSystemManager(teamPlaceTo.teamRepository()).getFileSystemView(teamPlaceTo);
        if (teamPlaceTo instanceof IWorkspaceConnection) {
        	this.to = ((IWorkspaceConnection)teamPlaceTo).getResolvedWorkspace();
        } else if (teamPlaceTo instanceof IBaselineConnection) {
        	this.to = ((IBaselineConnection)teamPlaceTo).getResolvedBaseline();
        } else {
        	throw new IllegalArgumentException("Unsupported type " + teamPlaceTo);
        }
        // The old incoming node is removed before the new one is added, so the list keeps one
        // entry per side.
        this.activitySources.remove(this.toWorkspaceNode);
        this.toWorkspaceNode = new IncomingWorkspaceNode(model, to);
        this.activitySources.add(this.toWorkspaceNode);
    }
    
    /**
     * Reconciles the existing nodes with a new handle list by item id: nodes with no matching
     * handle are dropped, handles with no node get a new node, and matched nodes are kept as they
     * are. For example nodes A and B with handles B and C removes A, keeps B and adds a node for
     * C. The list is then sorted and renumbered. Both searches are nested loops, so cost grows
     * with the product of the two sizes.
     */
    static void update(List updateChangeSets, List newChangeSets, IConnection teamPlace, IActivitySource activitySource, IQueryContext context) {
        // Look for ChangeSetNodes to be deleted
        List oldChangeSetsRemoved = new ArrayList();
        IChangeSetHandle[] newChangeSetHandles = (IChangeSetHandle[]) newChangeSets.toArray(new IChangeSetHandle[newChangeSets.size()]);
		Iterator iter = updateChangeSets.iterator();
        while (iter.hasNext()) {
            ChangeSetNode old = (ChangeSetNode) iter.next();
            boolean found = false;
            for (int i=0;i<newChangeSetHandles.length;i++) {
                IChangeSetHandle newChangeSetHandle = newChangeSetHandles[i];
                // Matched by item id, so a handle to the same change set keeps its existing node.
                if (old.handle.sameItemId(newChangeSetHandle)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
            	oldChangeSetsRemoved.add(old);
            }
        }
        
        // Looks for new ChangeSetNodes to be added
		List newChangeSetsCreated = new ArrayList();
        for (int i=0;i<newChangeSetHandles.length;i++) {
            IChangeSetHandle newChangeSetHandle = newChangeSetHandles[i];
            boolean found = false;
			Iterator iter1 = updateChangeSets.iterator();
            while (iter1.hasNext()) {
                ChangeSetNode old = (ChangeSetNode) iter1.next();
                if (newChangeSetHandle.sameItemId(old.handle)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                newChangeSetsCreated.add(newChangeSetHandle);
            }
        }

        // If the same, just continue
        if (newChangeSetsCreated.isEmpty() && oldChangeSetsRemoved.isEmpty()) {
        	// do nothing
        } else {
        	// delete
        	updateChangeSets.removeAll(oldChangeSetsRemoved);
        	// The context learns of all removals in one call, before any additions.
        	context.setRemoved(oldChangeSetsRemoved);
        	
    		// add
    		Iterator iter1 = newChangeSetsCreated.iterator();
            while (iter1.hasNext()) {
            	IChangeSetHandle newChangeSetHandle = (IChangeSetHandle) iter1.next();
            	// The node kind follows the activity source: an outgoing source yields an outgoing
            	// node, and any other source is cast to an incoming source.
            	ChangeSetNode node = activitySource instanceof IOutgoingActivitySource ? 
            			new OutgoingChangeSetNode(teamPlace, newChangeSetHandle, (IOutgoingActivitySource) activitySource) : 
            			new IncomingChangeSetNode(teamPlace, newChangeSetHandle, (IIncomingActivitySource) activitySource);
            	updateChangeSets.add(node);
            	// Each new node is reported on its own as a one-element list.
            	context.setAdded(Collections.singletonList(node));
            }
        }
        
		// sort
		((ComponentSyncContext)activitySource.getModel()).sort(updateChangeSets, newChangeSets);
		
		// Ids are reassigned after the sort on every call, even when nothing was added or removed,
		// so they follow sorted order starting at 0. With three nodes they become 0, 1 and 2.
		int id = 0;
		iter = updateChangeSets.iterator();
		while (iter.hasNext()) {
			ChangeSetNode changeSetNode = (ChangeSetNode) iter.next();
			changeSetNode.id = id++;
		}
    }
    
    /**
     * Adds one outgoing change set node directly, without running a query, and rebuilds children
     * slot 0. The slot 1 baselines and the incoming side are left alone.
     */
    public OutgoingChangeSetNode addActivity(IChangeSetHandle changeSet) {
		// Works on a copy so the current list is replaced only once the node is in place.
		List outgoingFileChangeSets = new ArrayList(this.outgoingFileChangeSets);
		OutgoingChangeSetNode node = new OutgoingChangeSetNode(teamPlaceFrom, changeSet, fromWorkspaceNode);
		// The owner becomes modifiedBy only when it is a contributor.
		IAuditable owner = fromWorkspaceNode.getOwner();
		if (owner instanceof IContributor) {
			node.modifiedBy = (IContributor) owner;
		}
		((ComponentSyncContext)model).mutator.setAdded(Collections.singletonList(node));
		// The id is minus the number of nodes before the add, so with three nodes it is -3 and
		// with none it is 0.
		node.id = -outgoingFileChangeSets.size();
		outgoingFileChangeSets.add(node);
        this.outgoingFileChangeSets = outgoingFileChangeSets;
    	fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, this.from, this.fromOwner);

        List newChangeSets = new ArrayList();
        newChangeSets.addAll(incomingFileChangeSets);
        newChangeSets.addAll(outgoingFileChangeSets);
        
        children[0] = newChangeSets;
        
        return node;
    }
    
    static class CompareQuery implements IQuery {
        public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        	long traceBegin = 0L;
        	if (ModelUtil.TRACE_REFRESH) {
        		traceBegin = ModelUtil.logBegin("CompareToNode.computeItemsAndChildren elements size " + elements.size());
        	}
        	try {
	        	// Each node gets 100 units: 5 for owners, 85 for change sets, 5 for the node
	        	// update and 5 for the basis.
	        	monitor.beginTask(Messages.CompareToNode_4, elements.size() * 100);
	        	Iterator iter = elements.iterator();
	        	while (iter.hasNext()) {
	        		CompareToNode node = (CompareToNode) iter.next();
	        		// Flags wanted by the model now, compared with those used at the last refresh.
	        		int newFlags = ((ComponentSyncModel)node.model.getComponentSyncModel()).getCompareToFlags();
	        		int oldFlags = node.compareToFlags;
	        		
	        		// Null means both sync ids are unchanged and no custom query is in use.
	        		SyncIDWorkspace[] vTimes = refreshConnections(node);
	        		// A node is skipped only when both the flags and the sync ids are unchanged.
	        		if (newFlags != oldFlags || vTimes != null) {
	        			// workspace owners
	        			updateWorkspaceOwners(node, context, new SubProgressMonitor(monitor, 5));

	        			// change sets
	        			if (node.customQuery) {
	        				// A custom query takes precedence; the active change sets route is
	        				// checked only after it.
	        				compareCustomQuery(node, context, new SubProgressMonitor(monitor, 85));
	        			} else if (useActiveChangeSetsQuery(node)) {
		        			activeChangeSetsQuery(node, context, new SubProgressMonitor(monitor, 85));
	        			} else {
	        				compareChangeHistoryQuery(node, context, new SubProgressMonitor(monitor, 85));
	        			}

	        			// change set nodes
	        			update(node, context, new SubProgressMonitor(monitor, 5));

	        			// basis
	        			updateBasis(node, context, new SubProgressMonitor(monitor, 5));

	        			// conflicts
		        		node.fromWorkspaceNode.updateConflictItems();

		        		// Ids and flags are recorded only after every step succeeded; if a step
		        		// throws, the old values stay so the next refresh runs again, and the
		        		// remaining nodes are not processed.
		        		updateVTimes(node, vTimes, newFlags);
	        		}
	        	}
        	} finally {
	        	// Runs even on failure so the monitor is always closed.
	        	monitor.done();
	        	if (ModelUtil.TRACE_REFRESH) {
	        		ModelUtil.logEnd("CompareToNode.computeItemsAndChildren", traceBegin);
	        	}
        	}
        }
    	
    	/**
    	 * When no new ids were computed the stored ones are kept; the flags are always
    	 * overwritten, including the value a change history query stored.
    	 */
    	void updateVTimes(CompareToNode src, SyncIDWorkspace[] vTimes, int flags) {
    		if (vTimes != null) {
    			src.vTimeFrom = vTimes[0];
    			src.vTimeTo = vTimes[1];
    		}
    		src.compareToFlags = flags;
    	}
    	
    	/**
    	 * Resolves the basis baseline of each side, reading from the sync report when there is one
    	 * and from the workspace connections otherwise.
    	 */
    	void updateBasis(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
			// Two units, one per possible baseline fetch.
			SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_6, 2);
			try {
				ComponentSyncInfo info = src.model.getComponentSyncInfo();
				// With no sync info both bases are cleared and nothing is fetched.
				if (info == null) {
					src.fromBasis = null;
					src.toBasis = null;
	    			return;
				}
				
            	IChangeHistorySyncReport report = src.changeHistorySyncReport;
		        IBaselineHandle fromBasis = null;
		        IBaselineHandle toBasis = null;
		        // Without a report, only workspace sides can supply a basis; a baseline side, or a
		        // workspace that lacks the component, leaves it null.
		        if (report == null) {
					if (src.teamPlaceFrom instanceof IWorkspaceConnection) {
						try {
							fromBasis = ((IWorkspaceConnection)src.teamPlaceFrom).getComponentInfo(info.getComponent()).basis();
						} catch (ComponentNotInWorkspaceException e) {
						}
					}
					if (src.teamPlaceTo instanceof IWorkspaceConnection) {
						try {
							toBasis = ((IWorkspaceConnection)src.teamPlaceTo).getComponentInfo(info.getComponent()).basis();
						} catch (ComponentNotInWorkspaceException e) {
						}
					}
		        } else {
		        	// The report's base maps are keyed by component.
		        	fromBasis = (IBaselineHandle) report.localBases().get(info.getComponent());
		        	toBasis = (IBaselineHandle) report.remoteBases().get(info.getComponent());
		        }

		        if (fromBasis != null) {
		        	// The handle is resolved to a full baseline through the query cache.
		        	src.fromBasis = (IBaseline) context.getCache().fetchCurrent(fromBasis, progress.newChild(1));
		        } else {
		        	src.fromBasis = null;
		        }
		        if (toBasis != null) {
		        	src.toBasis = (IBaseline) context.getCache().fetchCurrent(toBasis, progress.newChild(1));
		        } else {
		        	src.toBasis = null;
		        }
			} finally {
				monitor.done();
			}
    	}
    	
    	/**
    	 * Resolves the owner handles from the current targets, lets clean fetch them and update
    	 * both workspace nodes, then reports this node as changed.
    	 */
    	void updateWorkspaceOwners(CompareToNode src, IQueryContext context, IProgressMonitor monitor) {
    		monitor.beginTask(Messages.CompareToNode_7, 100);
    		try {
    			src.fromOwnerHandle = getOwner(src.from);
    			src.toOwnerHandle = getOwner(src.to);
    			// The same monitor is passed on; clean converts it into its own two-unit progress.
    			src.clean(context.getCache(), monitor);
				src.fromWorkspaceNode.update(src.outgoingFileChangeSets, src.outgoingBaselines, src.from, src.fromOwner);
				src.toWorkspaceNode.update(src.incomingFileChangeSets, src.incomingBaselines, src.to, src.toOwner);
    			context.newState(src);
    		} finally {
    			monitor.done();
    		}
    	}
    	
    	/**
    	 * Reconciles both handle lists into node lists, hands them to the workspace nodes and
    	 * rebuilds children slot 0.
    	 */
    	void update(CompareToNode src, IQueryContext context, IProgressMonitor monitor) {
    		monitor.beginTask(Messages.CompareToNode_8, 100);
    		try {
    			// Copies are reconciled so the fields are replaced only after both sides finish.
    			List outgoingFileChangeSets = new ArrayList(src.outgoingFileChangeSets);
    			List incomingFileChangeSets = new ArrayList(src.incomingFileChangeSets);
    			CompareToNode.update(outgoingFileChangeSets, src.outgoingChangeSetHandles, src.teamPlaceFrom, src.fromWorkspaceNode, context);
    			CompareToNode.update(incomingFileChangeSets, src.incomingChangeSetHandles, src.teamPlaceTo, src.toWorkspaceNode, context);
    			src.outgoingFileChangeSets = outgoingFileChangeSets;
    			src.incomingFileChangeSets = incomingFileChangeSets;

    			// init workspace node
    			src.fromWorkspaceNode.update(src.outgoingFileChangeSets, src.outgoingBaselines, src.from, src.fromOwner);
    			src.toWorkspaceNode.update(src.incomingFileChangeSets, src.incomingBaselines, src.to, src.toOwner);

    	        List newChangeSets = new ArrayList();
    	        newChangeSets.addAll(src.incomingFileChangeSets);
    	        newChangeSets.addAll(src.outgoingFileChangeSets);  
    	        // Incoming nodes come first in the slot, then outgoing.
    	        src.children[0] = newChangeSets;
    		} finally {
    			monitor.done();
    		}
    	}
    	
    	/**
    	 * Chooses the active change sets route only for two workspaces that are the same
    	 * connection object, or when the component is missing on either side. With the component
    	 * only in the local workspace, existsRemote is false and the route is taken.
    	 */
    	boolean useActiveChangeSetsQuery(CompareToNode src) throws TeamRepositoryException {
    		if (src.customQuery) {
    			return false;
    		}
    		// Any baseline side rules this route out, since it reads active change sets from
    		// workspaces.
    		if (src.teamPlaceFrom instanceof IBaselineConnection || src.teamPlaceTo instanceof IBaselineConnection) {
    			return false;
    		}
    		if (src.teamPlaceFrom == src.teamPlaceTo) {
    			return true;
    		}
    		
    		ComponentSyncInfo info = src.model.getComponentSyncInfo();
    		IComponentHandle component = info.getComponent();
    		boolean existsLocal = ModelUtil.hasComponent(src.teamPlaceFrom, component);
    		boolean existsRemote = ModelUtil.hasComponent(src.teamPlaceTo, component);
    		return !existsLocal || !existsRemote;
    	}
    	
    	/**
    	 * Builds fresh sync ids for each side that is an IFlowNodeConnection. It returns null only
    	 * when no custom query is in use, both ids exist and both equal the stored ones. If either
    	 * side has no id, the pair is returned, so the node is recomputed on every refresh.
    	 */
    	SyncIDWorkspace[] refreshConnections(CompareToNode src) throws TeamRepositoryException {
        	IFlowNodeConnection from = null;
    		IFlowNodeConnection to = null;
    		if (src.teamPlaceFrom instanceof IFlowNodeConnection) {
    			from = (IFlowNodeConnection) src.teamPlaceFrom;
    		}
    		if (src.teamPlaceTo instanceof IFlowNodeConnection) {
    			to = (IFlowNodeConnection) src.teamPlaceTo;
    		}
    		SyncIDWorkspace vTimeFrom = from != null ? new SyncIDWorkspace(from) : null;
    		SyncIDWorkspace vTimeTo = to != null ? new SyncIDWorkspace(to) : null;
    		if (!src.customQuery && vTimeFrom != null && vTimeFrom.equals(src.vTimeFrom) &&
    			vTimeTo != null && vTimeTo.equals(src.vTimeTo)) {
				// do nothing. vtimes are up-to-date
				return null;
    		}
    		return new SyncIDWorkspace[] { vTimeFrom, vTimeTo };
    	}
    	
    	/**
    	 * Reads active change sets straight from both workspaces and takes the conflict reports
    	 * from the sync cache. No history report is kept, and the baseline groups are emptied.
    	 */
    	void activeChangeSetsQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
			monitor.beginTask(Messages.CompareToNode_9, 100);
			try {
		    	// Both connections must be workspace connections for this route.
		    	IWorkspaceConnection teamPlaceFrom = ComponentSyncContext.checkWorkspaceConnection(src.teamPlaceFrom);
	        	IWorkspaceConnection teamPlaceTo = ComponentSyncContext.checkWorkspaceConnection(src.teamPlaceTo);
	
		    	// The read lock on the from workspace covers the outgoing handles and the conflict
		    	// fetch, and is released in the finally block even when a fetch throws.
		    	FlowNodeLock workspaceReadLock = WorkspaceLockUtil.acquireRead(teamPlaceFrom);
		    	try {
		            ComponentSyncInfo info = src.model.getComponentSyncInfo();
		            src.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
		    		src.outgoingChangeSetHandles = teamPlaceFrom.activeChangeSets(info.getComponent());

		            // this is a local workspace. Get conflicts.
		            SyncCache.SyncDataWorkspace data = SyncCache.get().fetch(teamPlaceFrom, new SubProgressMonitor(monitor, 100));
		            src.conflictReport = data.conflictReport;
		            src.logicalConflictReport = data.logicalConflictReport;

		            // Clearing the report makes updateBasis read the bases from the connections.
		            src.changeHistorySyncReport = null;
		            src.freeFlightLogicalConflictReport = null;
		    	} finally {
		    		WorkspaceLockUtil.release(workspaceReadLock);
		    	}

        	    // Comparing a workspace with itself yields no incoming change sets.
        	    if (teamPlaceTo != teamPlaceFrom) {
	        	    src.incomingChangeSetHandles = teamPlaceTo instanceof IWorkspaceConnection ? teamPlaceTo.activeChangeSets(src.model.getComponent()) : Collections.EMPTY_LIST;
	            } else {
	            	src.incomingChangeSetHandles = Collections.EMPTY_LIST;
	            }
        	    
        	    // baselines
        	    context.setRemoved(src.incomingBaselines); // clean workspace
        	    context.setRemoved(src.outgoingBaselines); // clean workspace
        	    src.incomingBaselines = Collections.EMPTY_LIST; // clean workspace
        	    src.outgoingBaselines = Collections.EMPTY_LIST; // clean workspace
			} finally {
				monitor.done();
			}
    	}

    	/**
    	 * True only when sync info exists and the flow type is 3 or 5.
    	 */
    	boolean useNewComponentQuery(CompareToNode src) throws TeamRepositoryException {
    		ComponentSyncInfo info = src.model.getComponentSyncInfo();
    		if (info == null) {
    			return false;
    		}
    		int type = ComponentFlowUtil.getComponentFlowType(info);
			if (type != 3 && type != 5) {
    			return false;
    		}
    		return true;
    	}
    	
    	/**
    	 * Collects the change sets of the chosen side's recent history for the component. All of
    	 * them become outgoing when that side is the from connection, and incoming otherwise.
    	 * Missing sync info or any other flow type throws IllegalArgumentException.
    	 */
    	void newComponentQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
    		monitor.beginTask(Messages.CompareToNode_10, 100);
    		try {
				ComponentSyncInfo info = src.model.getComponentSyncInfo();
	    		if (info == null) {
	    			throw new IllegalArgumentException();
	    		}
	            src.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);

	            // flow type 3 reads from the local side, 5 from the remote side
	            IConnection connection = null;
	    		switch (src.componentFlowType) {
		    		case 3:
		    			connection = src.teamPlaceFrom;
			    		break;
		    		case 5:
		    			connection = src.teamPlaceTo;
			    		break;
		    		default:
		    			throw new IllegalArgumentException();
	    		}
	
	    		List changeSets = new ArrayList();
	    		// Recent entries are mapped to their change set handles in the order returned.
	    		IChangeHistory changeHistory = ModelUtil.changeHistory(connection, info.getComponent());
	    		List recent = changeHistory.recent(new SubProgressMonitor(monitor, 100));
	    		Iterator iRecent = recent.iterator();
	    		while (iRecent.hasNext()) {
	    			IChangeHistoryEntryChange entry = (IChangeHistoryEntryChange) iRecent.next();
	    			changeSets.add(entry.changeSet());
	    		}
	    		
		        List outgoing;
		        List incoming;
		        if (connection == src.teamPlaceFrom) {
			        outgoing = changeSets;
			        incoming = Collections.EMPTY_LIST;
		        } else {
		        	outgoing = Collections.EMPTY_LIST;
			        incoming = changeSets;
		        }

		        src.outgoingChangeSetHandles = outgoing;
		        src.incomingChangeSetHandles = incoming;
    		} finally {
    			monitor.done();
    		}
    	}
    	
    	/**
    	 * Takes both handle lists from the parent context's custom changes for this component:
    	 * true selects outgoing and false incoming. The parent context must be a
    	 * MultiComponentSyncContext. A change input that is not a CompareInput leaves the handles
    	 * as they were; one that is but does not ask for a custom query throws.
    	 */
    	void compareCustomQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
    		long traceBegin = 0L;
        	if (ModelUtil.TRACE_REFRESH) {
        		traceBegin = ModelUtil.logBegin(Messages.CompareToNode_11);
        	}

        	monitor.beginTask(Messages.CompareToNode_12, 100);
			try {
	        	MultiComponentSyncContext mcsc = (MultiComponentSyncContext) src.model.getParentContext();
	    		ChangeInput changeInput = mcsc.getChangeInput();
	    		if (changeInput instanceof CompareInput) {
		        	CompareInput input = (CompareInput) changeInput;
		        	if (!input.useCustomQuery()) {
		        		throw new IllegalArgumentException("Must be a custom query");
		        	}
		        	
		            // Clearing the reports makes updateBasis fall back to the connections.
		            src.changeHistorySyncReport = null;
		            src.freeFlightLogicalConflictReport = null;
		        	src.outgoingChangeSetHandles = mcsc.getCustomChanges(src.component, true);
		        	src.incomingChangeSetHandles = mcsc.getCustomChanges(src.component, false);
	    		}
			} finally {
				monitor.done();
				if (ModelUtil.TRACE_REFRESH) {
	        		ModelUtil.logEnd("CompareToNode.compareCustomQuery", traceBegin);
	        	}
			}
    	}
    	
    	/**
    	 * Compares the two sides' change histories. When both are workspaces, it uses the cached
    	 * flow data with the model's flags, keeps only change sets after the basis, rebuilds both
    	 * sides' baseline groups and takes the conflict reports. Otherwise it runs a
    	 * change-set-only compare for this component and leaves baselines and conflict reports as
    	 * they were.
    	 */
    	void compareChangeHistoryQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
    		long traceBegin = 0L;
        	if (ModelUtil.TRACE_REFRESH) {
        		traceBegin = ModelUtil.logBegin("CompareToNode.compareChangeHistoryQuery"); //$NON-NLS-1$
        	}

        	monitor.beginTask(Messages.CompareToNode_16, 100);
			try {
	    		boolean allWorkspaces = src.teamPlaceFrom instanceof IWorkspaceConnection && src.teamPlaceTo instanceof IWorkspaceConnection;
	    		FlowNodeLock workspaceLock = null;
	    		if (src.teamPlaceFrom instanceof IWorkspaceConnection) {
	    			// The lock is taken only for a workspace source, and the release below checks
	    			// the same condition.
	    			workspaceLock = WorkspaceLockUtil.acquireRead(src.teamPlaceFrom);
	    		}
	    		try {
		            ComponentSyncInfo info = src.model.getComponentSyncInfo();
		            src.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
		            IComponent component = src.component;
		            IChangeHistorySyncReport report;
		            SyncCache.SyncDataFlow dataFlow = null;
		            int flags = 0;
			        if (allWorkspaces) {
			        	flags = ((ComponentSyncModel)src.model.getComponentSyncModel()).getCompareToFlags();
			        	dataFlow = SyncCache.get().fetch((IWorkspaceConnection)src.teamPlaceFrom, (IWorkspaceConnection)src.teamPlaceTo, flags, new SubProgressMonitor(monitor, 30));
			            report = dataFlow.syncReport;
			        } else {
			        	// Non-workspace comparisons ask for change sets only, so no baseline data
			        	// is read from this report.
			        	flags = WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY;
			        	report = ModelUtil.compareTo(src.teamPlaceFrom, src.teamPlaceTo, flags, component, new SubProgressMonitor(monitor, 50));
			        }
		            
		            src.compareToFlags = flags;
		            src.changeHistorySyncReport = report;
			        src.incomingChangeSetHandles = new ArrayList();
			        src.outgoingChangeSetHandles = new ArrayList();
			        if (allWorkspaces) {
			        	// Both sides being workspaces limits the lists to change sets after the
			        	// basis.
			        	src.outgoingChangeSetHandles = new ArrayList(report.outgoingChangeSetsAfterBasis(component));
			        	src.incomingChangeSetHandles = new ArrayList(report.incomingChangeSetsAfterBasis(component));
			        } else {
			        	src.outgoingChangeSetHandles = new ArrayList(report.outgoingChangeSets(component));
			        	src.incomingChangeSetHandles = new ArrayList(report.incomingChangeSets(component));
			        }
			        // when the report has no local components and the target is a baseline,
			        // also include the top-level change sets
			        if (report.localComponents().isEmpty() && src.teamPlaceTo instanceof IBaselineConnection) {
			        	// The report-wide lists are appended to the component lists, so a change
			        	// set in both could appear twice.
			        	src.outgoingChangeSetHandles.addAll(report.outgoingChangeSets());
			        	src.incomingChangeSetHandles.addAll(report.incomingChangeSets());
			        }
	
		            if (allWorkspaces) {
				        // baselines
				        List newBaselineHandles = report.outgoingBaselines(component);
				        // The old groups are passed as a copy, and the field itself is replaced
				        // only after setRemoved has reported it.
				        List baselines = new ArrayList(src.outgoingBaselines);
				        // The same common baseline is used to group both the outgoing and incoming
				        // baselines.
				        IBaselineHandle oldestAncestor = report.commonBaseline(component);
				        List newBaselines = ComponentBaselineUtil.createBaselineGroups(newBaselineHandles, src.fromWorkspaceNode, oldestAncestor, null);
				        ComponentBaselineUtil.updateBaselineGroups(baselines, newBaselines);
				        // clean workspace
				        context.setRemoved(src.outgoingBaselines);
				        src.outgoingBaselines = newBaselines;
				        // Removal and addition are reported back to back, so the context sees the
				        // whole swap.
				        context.setAdded(src.outgoingBaselines);
				        
				        // baselines
				        newBaselineHandles = report.incomingBaselines(component);
				        newBaselines = ComponentBaselineUtil.createBaselineGroups(newBaselineHandles, src.toWorkspaceNode, oldestAncestor, null);
				        baselines = new ArrayList(src.incomingBaselines);
				        ComponentBaselineUtil.updateBaselineGroups(baselines, newBaselines);
				        // clean workspace
				        context.setRemoved(src.incomingBaselines);
				        src.incomingBaselines = newBaselines;
				        context.setAdded(src.incomingBaselines);
				        
				        // baseline children
				        List children = new ArrayList();
				        children.addAll(src.outgoingBaselines);
				        children.addAll(src.incomingBaselines);
				        // Baseline slot holds outgoing groups first, then incoming.
				        src.children[1] = children;
				        
				        // conflicts
			    		IWorkspaceConnection wcFrom = (IWorkspaceConnection)src.teamPlaceFrom;
			            SyncCache.SyncDataWorkspace data = SyncCache.get().fetch(wcFrom, new SubProgressMonitor(monitor, 20));
			            
			            src.conflictReport = data.conflictReport;
			            src.logicalConflictReport = data.logicalConflictReport;
			            // dataFlow is always set on this path, because it was fetched whenever
			            // both sides are workspaces.
			            src.freeFlightLogicalConflictReport = dataFlow.freeFlightLogicalConflictReport;
		            	
			        } else {
			            src.freeFlightLogicalConflictReport = null;
			            // Reports the 50 units the workspace path would spend, so both paths total
			            // 100.
			            monitor.worked(50);
		            }
	    		} finally {
	    			if (src.teamPlaceFrom instanceof IWorkspaceConnection) {
	    				// Released in the finally block so a failed compare never keeps the read
	    				// lock.
	    				WorkspaceLockUtil.release(workspaceLock);
	    			}
	    		}
			} finally {
				monitor.done();
				if (ModelUtil.TRACE_REFRESH) {
	        		ModelUtil.logEnd("CompareToNode.compareChangeHistoryQuery", traceBegin);
	        	}
			}
    	}
    	
    }
}
