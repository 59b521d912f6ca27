/*
 * An IItemHandle that also carries a workspace and its components as a list, a handle list and two
 * String-keyed maps of IComponent. The workspace name and UUID strings and each of the four
 * collections have get, has and set methods. The workspace itself, its handle, a general item
 * handle and a name have getters only.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;
import java.util.Map;

public interface IWorkspaceContent extends IItemHandle {

	public IWorkspace getWorkspace();
	public IWorkspaceHandle getWorkspaceHandle();
	public String getWorkspaceName();
	public String getWorkspaceUuid();
	public List<IComponent> getComponentList();
	public List<IComponentHandle> getComponentHandleList();
	public Map<String,IComponent> getComponentMapByName();
	public Map<String,IComponent> getComponentMapByUuid();

	public IItemHandle getItemHandle();
	public String getName();
	
	public boolean hasWorkspaceName();
	public boolean hasWorkspaceUuid();
	public boolean hasComponentList();
	public boolean hasComponentHandleList();
	public boolean hasComponentMapByName();
	public boolean hasComponentMapByUuid();
	
	public void setWorkspaceName(String workspaceName);
	public void setWorkspaceUuid(String workspaceUuid);
	public void setComponentList(List<IComponent> componentList);
	public void setComponentHandleList(List<IComponentHandle> componentHandleList);
	public void setComponentMapByName(Map<String,IComponent> componentHandleList);
	public void setComponentMapByUuid(Map<String,IComponent> componentHandleList);
	
}
