/*
 * Supplies the suspended activities of a workspace connection as an activity source, with its
 * events chained to the local synchronization manager. Given a connection, the constructor builds
 * one SuspendedNode, an item cache and a model mutator rooted at that node, and the suspended
 * change sets are then read from the node. Name, owner and baseline are fixed empty or null
 * values, while the repository and context handle come from the sync context. Without a
 * connection, the node, cache and mutator stay null and the source reports no activities.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutatorFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

public class SuspendedActivitySource extends EventSource implements ISuspendedActivitySource {
	private final IWorkspaceConnection wc;
	private final ComponentSyncContext model;
	
	volatile SuspendedNode suspendedNode;
	
	volatile IModelMutator mutator;
	volatile ItemCache itemCache;
	
	public SuspendedActivitySource(ComponentSyncContext model, IWorkspaceConnection wc) {
		// The synchronization manager is cast to EventSource, so it must be one for construction
		// to succeed.
		super((EventSource) model.getComponentSyncModel().getLocalSynchronizationManager());
		this.model = model;
		this.wc = wc;
		if (wc != null) {
			this.suspendedNode = new SuspendedNode(model, wc, this);
			this.itemCache = new ItemCache();
			this.mutator = ModelMutatorFactory.create(this, itemCache, model.getEventManager());
			// Registering the node as a mutate root lets the mutator refresh it;
			// SuspendedNode.getModelMutator later reads this mutator field through the model's
			// suspended source.
			mutator.addMutateRoot(suspendedNode);
		}
	}
	
	/**
	 * Casts to the concrete mutator type; returns null when no connection was given.
	 */
	public ModelMutator getModelMutator() {
		return (ModelMutator)mutator;
	}

	public SuspendedNode getSuspendedNode() {
		return suspendedNode;
	}
	
	public List getActivities() {
		return suspendedNode != null ? Collections.unmodifiableList(suspendedNode.suspendedChangeSets) : Collections.EMPTY_LIST;
	}

	public int size() {
		return suspendedNode != null ? suspendedNode.suspendedChangeSets.size() : 0;
	}
	
	public List getBaselines() {
		return Collections.EMPTY_LIST;
	}

	public IComponentSyncContext getModel() {
		return model;
	}
	
	public String getName() {
		return "";
	}
	
	public IAuditable getOwner() {
		return null;
	}
	
	public String getOwnerName() {
		return "";
	}

	public ITeamRepository getTeamRepository() {
		return model.localTeamRepository();
	}
	
	public IContextHandle getContextHandle() { 
		return model.getOutgoingConnection().getContextHandle();
	}

	public IWorkspace getWorkspace() {
		return wc != null ? wc.getResolvedWorkspace() : null;
	}
	
	public IBaseline getBaseline() {
		return null;
	}
}
