/*
 * Represents one subcomponent change within a remote activity. It holds a component handle, the
 * fetched component (null when it could not be fetched), a change type and the file change that
 * carries the subcomponent info. Workspace checks reach the outgoing team place through the
 * activity's source and model, and they answer false when there is no connection. Mutation calls
 * go to the parent activity's model mutator, and equality depends on the change type, the
 * component item id and the remote activity.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class SubcomponentChangeNode extends PlatformObject implements ISubcomponentChange, IMutate {

	private IRemoteActivity fRemoteActivity;
	private IComponentHandle fComponentHandle;
	private final IComponent fComponent;
	private ChangeType fChangeType;
	private FileChange fSubComponentInfoChange; 

	public SubcomponentChangeNode(IRemoteActivity remoteActivity, IComponentHandle componentHandle, IComponent fetchedComponent, ChangeType changeType, FileChange subComponentInfoChange) {
		this.fRemoteActivity = remoteActivity;
		this.fComponentHandle = componentHandle;
		this.fComponent = fetchedComponent;
		this.fChangeType = changeType;
		this.fSubComponentInfoChange = subComponentInfoChange;
	}
	
	@Override
	public IComponentHandle getComponentHandle() {
		return this.fComponentHandle;
	}

	@Override
	public IComponent getComponent() {
		return this.fComponent;
	}

	@Override
	public IRemoteActivity getRemoteActivity() {
		return this.fRemoteActivity;
	}

	@Override
	public ChangeType getChangeType() {
		return this.fChangeType;
	}

	@Override
	public FileChange getSubComponentInfoChange() {
		return this.fSubComponentInfoChange;
	}

	/**
	 * A null fetched component is treated as inaccessible.
	 */
	public boolean isComponentInaccessible() {
		if (this.fComponent == null) {
			return true;
		}
		return false;
	}

	/**
	 * The component counts as missing when the outgoing workspace returns no info for it or throws
	 * ComponentNotInWorkspaceException; with no workspace connection the answer is false.
	 */
	public boolean isComponentMissingFromWorkspace() {
		boolean isMissing = false;
		IWorkspaceConnection wc = getContainingWorkspaceConnection();
		if (wc != null) {
			try {
				if (wc.getComponentInfo(getComponentHandle()) == null) {
					isMissing = true;
				}
			} catch (ComponentNotInWorkspaceException e) {
				isMissing = true;
			}
		}
		return isMissing;
	}

	public boolean isInStream() {
		boolean isInStream = false;
		IWorkspaceConnection wc = getContainingWorkspaceConnection();
		if (wc != null) {
			// The workspace is resolved to check whether it is a stream.
			isInStream = wc.getResolvedWorkspace().isStream();
		}
		return isInStream;
	}
	
	public IWorkspaceConnection getContainingWorkspaceConnection() {
		// Each step in this chain must be non-null, or a NullPointerException is thrown.
		return getRemoteActivity().getActivitySource().getModel().getOutgoingTeamPlace();
	}

	
	public Object getModelInstance() {
		return getComponent() == null ? this : getComponent();
	}
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IAuditable.class && this.fComponent != null) {
			return this.fComponent;
		}
		if (adapter == IComponentHandle.class) {
			return this.fComponentHandle;
		}
		if (adapter == IComponent.class && this.fComponent != null) {
			return this.fComponent;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public IModelMutator getModelMutator() {
		// The parent activity must implement IMutate, or this cast throws ClassCastException.
		IMutate parent = (IMutate)fRemoteActivity;
		return parent.getModelMutator();
	}

	@Override
	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	@Override
	public IQuery getQuery() {
		return null;
	}

	@Override
	public synchronized List[] getChildren() {
		return NO_CHILDREN;
	}
	@Override
	public List getItems() {
		return Collections.singletonList(fComponentHandle);
	}

	@Override
	public void clean(IItemCache cache, IProgressMonitor monitor) {
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fChangeType.hashCode();
		result = prime * result + fComponentHandle.getItemId().hashCode();
		result = prime * result + fRemoteActivity.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		SubcomponentChangeNode other = (SubcomponentChangeNode)obj;
		// Change types are compared by reference.
		if (fChangeType != other.fChangeType)
			return false;
		
		// Components match by item id rather than by handle identity.
		if (!fComponentHandle.sameItemId(other.fComponentHandle))
			return false;
		
		if (!fRemoteActivity.equals(other.fRemoteActivity))
			return false;
		
		return true;
	}
	
	
}
