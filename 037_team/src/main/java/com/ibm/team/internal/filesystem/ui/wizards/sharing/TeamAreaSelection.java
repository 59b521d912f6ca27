/*
 * Describes where in a repository workspace a project should go: a place, an optional existing
 * component, an optional parent folder, and a relative path of folder names. When no component is
 * given, the first path segment names a component that getComponent(repo, monitor) later creates
 * and adds to the place's workspace, taking its root folder as the parent when none was given.
 * getParentFolder therefore throws until a folder was supplied or that call has run.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class TeamAreaSelection {
	private AbstractPlaceWrapper place;
	private WorkspaceComponentWrapper component;
	private String componentName;
	private IFolderHandle parentFolder;
	private String[] path;

	public TeamAreaSelection(
		AbstractPlaceWrapper place,
		String[] path) {
		this(place, null, null, path);
	}

	/**
	 * Without a component, a path of {comp, src, main} gives the component name comp and the path
	 * {src, main}; a one-segment path leaves an empty path. In that case the path needs at least
	 * one segment.
	 */
	public TeamAreaSelection(
			AbstractPlaceWrapper place,
			WorkspaceComponentWrapper component,
			IFolderHandle parentFolder,
			String[] path) {
		this.place = place;
		this.component = component;
		this.parentFolder = parentFolder;
		if (component == null) {
			componentName = path[0];
			this.path = new String[path.length - 1];
			if (this.path.length > 0)
				System.arraycopy(path, 1, this.path, 0, this.path.length);
		} else {
			componentName = component.getComponent().getName();
			this.path = path;
		}
	}

	public AbstractPlaceWrapper getPlace() {
		return place;
	}
	
	public WorkspaceComponentWrapper getComponent() {
		return component;
	}

	/**
	 * Creates the component once, named by componentName and owned by the logged-in contributor,
	 * adds it to the place's workspace, and caches the wrapper for later calls. Progress is split
	 * into three parts of ten units each.
	 */
	public WorkspaceComponentWrapper getComponent(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		if (component != null)
			return component;

		SubMonitor sub = SubMonitor.convert(monitor, Messages.TeamAreaSelectionPart_newFolderDialogProgressString, 30);
		final IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
		IWorkspaceConnection workspace = place.getWorkspaceConnection(sub.newChild(10));
		IComponent createdComponent = mgr.createComponent(componentName, 
				repo.loggedInContributor(), sub.newChild(10));
		workspace.addComponent(createdComponent, false, sub.newChild(10));
		component = WorkspaceComponentWrapper.newWrapper(workspace, createdComponent);
		if (parentFolder == null) {
			parentFolder = createdComponent.getRootFolder();
		}
		return component;
	}
	
	/**
	 * Throws IllegalStateException until a folder was passed to the constructor or filled in by
	 * getComponent(repo, monitor).
	 */
	public IFolderHandle getParentFolder() {
		if (parentFolder == null)
			throw new IllegalStateException();
		return parentFolder;
	}

	public String[] getPath() {
		return path;
	}

	public String getComponentName() {
		return componentName;
	}
}
