/*
 * Collects the projects and shares that overlap one project for a given connection and component.
 * The add methods put them into hash sets, so repeated adds are kept once, and the getters return
 * them as unmodifiable views.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.share;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.rcp.core.operations.IShareOverlap;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;

public class ShareOverlap implements IShareOverlap {
	private IProject project;
	private IConnection connection;
	private IComponentHandle componentHandle;
	/**
	 * The getters wrap these sets without copying, so a returned view reflects later adds but
	 * cannot be modified through the view.
	 */
	private HashSet<IProject> overlappingProjects;
	private HashSet<IShare> overlappingShares;
	
	public ShareOverlap(IConnection connection, IComponentHandle componentHandle, IProject project) {
		this.connection = connection;
		this.componentHandle = componentHandle;
		this.project = project;
		this.overlappingProjects = new HashSet<IProject>();
		this.overlappingShares = new HashSet<IShare>();
	}

	public IComponentHandle getComponent() {
		return this.componentHandle;
	}

	public IConnection getConnection() {
		return this.connection;
	}

	public Collection<IProject> getOverlappingProjects() {
		return Collections.unmodifiableCollection(overlappingProjects);
	}

	public Collection<IShare> getOverlappingShares() {
		return Collections.unmodifiableCollection(overlappingShares);
	}
	
	public IProject getProject() {
		return project;
	}

	public void addProjectOverlap(IProject projectOverlapped) {
		overlappingProjects.add(projectOverlapped);
	}

	public void addShareOverlap(IShare shareOverlapped) {
		overlappingShares.add(shareOverlapped);
	}
}
