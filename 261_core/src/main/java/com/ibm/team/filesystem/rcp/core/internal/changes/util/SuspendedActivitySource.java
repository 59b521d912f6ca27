/*
 * Presents a component's suspended change sets as an activity source with no baselines, no owner
 * and blank names. The change set list is read from the context's current SuspendedNode on every
 * call, so it follows whatever that node last computed. Events chain to the model's local
 * synchronization manager, which the constructor casts to EventSource.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

public class SuspendedActivitySource extends EventSource implements ISuspendedActivitySource {

	private ComponentSyncContext model;
	private IWorkspaceConnection wc;
	
	public SuspendedActivitySource(ComponentSyncContext model, IWorkspaceConnection wc) {
		super((EventSource)model.getComponentSyncModel().getLocalSynchronizationManager());
		this.model = model;
		this.wc = wc;
	}
	
	public List getActivities() {
		SuspendedNode suspendedNode = model.suspendedNode;
		// Returns a read-only view over the node's live list, so later reconciliation changes are
		// visible; a context with no suspended node gives an empty list.
		return suspendedNode != null ? Collections.unmodifiableList(suspendedNode.suspendedChangeSets) : Collections.EMPTY_LIST;
	}

	public int size() {
		SuspendedNode suspendedNode = model.suspendedNode;
		return suspendedNode != null ? suspendedNode.suspendedChangeSets.size() : 0;
	}

	public List getBaselines() {
		return Collections.EMPTY_LIST;
	}

	public IComponentSyncContext getModel() {
		return model;
	}

	public String getName() {
		return ""; //$NON-NLS-1$
	}

	public IAuditable getOwner() {
		return null;
	}

	public String getOwnerName() {
		return ""; //$NON-NLS-1$
	}

	public IWorkspace getWorkspace() {
		// Without a workspace connection there is no workspace to report.
		return wc != null ? wc.getResolvedWorkspace() : null;
	}
	
	public IBaseline getBaseline() {
		return null;
	}

}
