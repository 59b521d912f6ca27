/*
 * Holds one collaboration row: the workspace handle, the wrapped place, the component handles that
 * scope the flow, and an int of flow flags. A null collaboration marks the entry as deleted. In
 * that case getName builds a message from the handle's UUID and isStream reports false. Handle and
 * scope collection are asserted non-null only in the constructors.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;

/**
 * Holds information about a collaboration.
 */
public class CollaborationEntry {

	private final AbstractPlaceWrapper collaboration;
	private final IWorkspaceHandle handle;
	private Collection<IComponentHandle> componentScopes;
	private int flowDirection;

	public CollaborationEntry(AbstractPlaceWrapper collaboration) {
		// The handle is taken from the wrapper's workspace, so collaboration must be non-null here
		// even though the other constructors accept null; the scope is an empty list, meaning
		// unscoped.
		this((IWorkspaceHandle) collaboration.getWorkspace().getItemHandle(),collaboration,Collections.<IComponentHandle>emptyList());
	}
	
	public CollaborationEntry(IWorkspaceHandle handle,AbstractPlaceWrapper collaboration, Collection<IComponentHandle> componentScopes) {
		Assert.isNotNull(handle);
		Assert.isNotNull(componentScopes);
		this.handle = handle;
		this.collaboration = collaboration;
		this.componentScopes = componentScopes;
		// incoming and outgoing
		this.flowDirection = 3;
	}
	
	public CollaborationEntry(IWorkspaceHandle handle,AbstractPlaceWrapper collaboration, Collection<IComponentHandle> componentScopes, int flowFlags) {
		Assert.isNotNull(handle);
		Assert.isNotNull(componentScopes);
		this.handle = handle;
		this.collaboration = collaboration;
		this.componentScopes = componentScopes;
		// flowFlags is kept as given; the label provider reads only its low four bits as the
		// direction, so 0x13 shows as both directions.
		this.flowDirection = flowFlags;
	}

	public IWorkspaceHandle getHandle() {
		return this.handle;
	}
	
	public AbstractPlaceWrapper getCollaboration() {
		return this.collaboration;
	}
	
	public Collection<IComponentHandle> getComponentScopes() {
		return this.componentScopes;
	}
	
	public int getFlowDirection() {
		return this.flowDirection;
	}
	
	public void setComponentScopes(List<IComponentHandle> componentHandles) {
		// Unlike the constructors, this setter asserts nothing about its argument.
		this.componentScopes = componentHandles;
	}
	
	public void setFlowDirection(int flowDirection) {
		this.flowDirection = flowDirection;
	}
	
	public String getName() {
		// A deleted entry has no workspace to name, so the missing-flow message is bound to the
		// handle's UUID, which the constructors guarantee is present.
		return (isDeleted() ? NLS.bind(Messages.TeamPlaceWorkingCopy_missingFlow, getHandle().getItemId().getUuidValue()) : getCollaboration().getWorkspace().getName());
	}
	
	public boolean isDeleted() {
		return getCollaboration() == null;
	}

	public boolean isStream() {
		return (isDeleted() ? false : getCollaboration().getWorkspace().isStream());
	}
}
