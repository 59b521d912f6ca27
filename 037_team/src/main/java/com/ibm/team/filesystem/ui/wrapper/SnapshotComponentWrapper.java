/*
 * Bundles a component, one of its baselines and the snapshot holding them, together with the
 * workspace connection they are viewed through. The baseline is handed to the superclass as the
 * wrapped item, and getAdapter also exposes the component and baseline. The workspace and
 * repository are read from the connection on every call, and equality is keyed on the snapshot and
 * component item ids.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.Assert;

/**
 * Wrap the relationship of an {@link IWorkspace}, {@link IComponent} and {@link IBaseline}
 *  
 * @see IWorkspace
 * @see IComponent
 * @see IBaseline
 */
public class SnapshotComponentWrapper extends AbstractWrapper {

	private IWorkspaceConnection workspaceConnection;
	private IComponent component;
	private IBaseline baseline;
	
	private final IBaselineSet bset;

	public SnapshotComponentWrapper(IWorkspaceConnection workspaceConn,
			IComponent component, IBaseline baseline, IBaselineSet bset) {
		// The baseline becomes the superclass's wrapped item; component, baseline and snapshot
		// must be non-null, while the connection is stored without a check.
		super(baseline);
		Assert.isNotNull(component);
		Assert.isNotNull(baseline);
		Assert.isNotNull(bset);
		this.baseline = baseline;
		this.bset = bset;
		this.workspaceConnection = workspaceConn;
		this.component = component;
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IComponent.class) {
			return this.component;
		}
		if (adapter == IBaseline.class) {
			return this.baseline;
		}
		return super.getAdapter(adapter);
	}
		
	public IWorkspace getWorkspace() {
		return workspaceConnection.getResolvedWorkspace();
	}

	public IWorkspaceConnection getWorkspaceConnection() {
		return this.workspaceConnection;
	}
	
	public IComponent getComponent() {
		return this.component;
	}
	
	public IBaseline getBaseline() {
		return this.baseline;
	}
	
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		
		if (!(obj instanceof SnapshotComponentWrapper)) {
			return false;
		}
		
		SnapshotComponentWrapper other = (SnapshotComponentWrapper)obj;

		// Two wrappers for the same component in the same snapshot count as equal even when their
		// baselines or connections differ, provided the superclass check passes.
		if (!this.bset.sameItemId(other.bset)) {
			return false;
		}
		
		if (!this.component.sameItemId(other.component)) {
			return false;
		}
		
		return true;
	}

	@Override
	public ITeamRepository getRepository() {
		return workspaceConnection.teamRepository();
	}

}
