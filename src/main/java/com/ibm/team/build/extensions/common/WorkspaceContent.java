/*
 * Wraps one workspace item and carries lookups about it that are each set separately: a name, a
 * UUID, and its components as a list, as a handle list and in two string-keyed maps. Each lookup
 * stays null until its setter runs, so its has... method tells whether it has been supplied.
 * Getters and setters pass the stored reference through unchanged. Every item-handle method
 * forwards to the wrapped workspace, so identity, state and immutability are answered by that
 * item, not by this object.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;
import java.util.Map;

/**
 * A workspace together with what the build cache has looked up for it: its name and UUID and its
 * components (as a list, as handles, and by name and by UUID). As an item handle it stands for the
 * workspace: the handle methods answer for the workspace it was made with.
 */
public class WorkspaceContent implements IWorkspaceContent {

	/**
	 * Fixed at construction and not checked there; every forwarding method below calls it
	 * directly.
	 */
	private final IWorkspace workspace;
	/**
	 * These six lookups start null, and a setter given null returns its lookup to that state.
	 */
	private String workspaceName;
	private String workspaceUuid;
	private List<IComponent> componentList;
	private List<IComponentHandle> componentHandleList;
	private Map<String, IComponent> componentMapByName;
	private Map<String, IComponent> componentMapByUuid;

	/**
	 * @param workspace
	 *        the workspace (a complete item) the content belongs to
	 */
	public WorkspaceContent(IWorkspace workspace) {
		this.workspace = workspace;
	}

	@Override
	public IWorkspace getWorkspace() {
		return workspace;
	}

	@Override
	public IWorkspaceHandle getWorkspaceHandle() {
		// The cast relies on the workspace item handing out a workspace handle for itself.
		return (IWorkspaceHandle) workspace.getItemHandle();
	}

	@Override
	public String getWorkspaceName() {
		return workspaceName;
	}

	@Override
	public String getWorkspaceUuid() {
		return workspaceUuid;
	}

	@Override
	public List<IComponent> getComponentList() {
		return componentList;
	}

	@Override
	public List<IComponentHandle> getComponentHandleList() {
		return componentHandleList;
	}

	@Override
	public Map<String, IComponent> getComponentMapByName() {
		return componentMapByName;
	}

	@Override
	public Map<String, IComponent> getComponentMapByUuid() {
		return componentMapByUuid;
	}

	@Override
	public IItemHandle getItemHandle() {
		return workspace.getItemHandle();
	}

	/**
	 * The name of the workspace: the name set for the content, else the name of the workspace item.
	 */
	@Override
	public String getName() {
		// A set name wins over the item's own: after setWorkspaceName("a") on an item named "b"
		// this gives "a". With no name set, or with null set, it gives "b".
		return (workspaceName != null) ? workspaceName : workspace.getName();
	}

	@Override
	public boolean hasWorkspaceName() {
		// Each has... check only tests for null, so an empty string or an empty collection still
		// counts as present.
		return workspaceName != null;
	}

	@Override
	public boolean hasWorkspaceUuid() {
		return workspaceUuid != null;
	}

	@Override
	public boolean hasComponentList() {
		return componentList != null;
	}

	@Override
	public boolean hasComponentHandleList() {
		return componentHandleList != null;
	}

	@Override
	public boolean hasComponentMapByName() {
		return componentMapByName != null;
	}

	@Override
	public boolean hasComponentMapByUuid() {
		return componentMapByUuid != null;
	}

	@Override
	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

	@Override
	public void setWorkspaceUuid(String workspaceUuid) {
		this.workspaceUuid = workspaceUuid;
	}

	@Override
	public void setComponentList(List<IComponent> componentList) {
		// Keeps the caller's list itself, so later changes the caller makes to it show through
		// getComponentList.
		this.componentList = componentList;
	}

	@Override
	public void setComponentHandleList(List<IComponentHandle> componentHandleList) {
		this.componentHandleList = componentHandleList;
	}

	@Override
	public void setComponentMapByName(Map<String, IComponent> componentMapByName) {
		this.componentMapByName = componentMapByName;
	}

	@Override
	public void setComponentMapByUuid(Map<String, IComponent> componentMapByUuid) {
		this.componentMapByUuid = componentMapByUuid;
	}

	// The item handle, answered for the workspace

	@Override
	public UUID getItemId() {
		// Two contents made with the same workspace give the same id, so sameItemId treats them as
		// the same item.
		return workspace.getItemId();
	}

	@Override
	public UUID getStateId() {
		return workspace.getStateId();
	}

	@Override
	public boolean hasStateId() {
		return workspace.hasStateId();
	}

	@Override
	public IItemType getItemType() {
		return workspace.getItemType();
	}

	@Override
	public boolean hasFullState() {
		return workspace.hasFullState();
	}

	@Override
	public IItem getFullState() {
		return workspace.getFullState();
	}

	@Override
	public boolean sameItemId(IItemHandle other) {
		return workspace.sameItemId(other);
	}

	@Override
	public boolean sameStateId(IItemHandle other) {
		return workspace.sameStateId(other);
	}

	@Override
	public boolean isAuditable() {
		return workspace.isAuditable();
	}

	@Override
	public boolean isSimple() {
		return workspace.isSimple();
	}

	@Override
	public boolean isUnmanaged() {
		return workspace.isUnmanaged();
	}

	@Override
	public boolean isConfigurationAware() {
		return workspace.isConfigurationAware();
	}

	@Override
	public Object getOrigin() {
		return workspace.getOrigin();
	}

	@Override
	public boolean isImmutable() {
		return workspace.isImmutable();
	}

	@Override
	public void makeImmutable() {
		// This and protect act on the wrapped item itself, so every other holder of that workspace
		// sees the change.
		workspace.makeImmutable();
	}

	@Override
	public void protect() {
		workspace.protect();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Adapters come from the workspace, not from this wrapper, so asking for this class is
		// answered by the workspace.
		return workspace.getAdapter(adapter);
	}
}
