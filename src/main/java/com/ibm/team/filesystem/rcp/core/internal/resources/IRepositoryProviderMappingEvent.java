/*
 * Event about a project being mapped to or unmapped from a repository provider, carrying the
 * project through getProject.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.repository.client.util.IEvent;

import org.eclipse.core.resources.IProject;

public interface IRepositoryProviderMappingEvent extends IEvent {
	public final static String CATEGORY_MAP = "map"; //$NON-NLS-1$
	public final static String CATEGORY_UNMAP = "unmap"; //$NON-NLS-1$
	
	public IProject getProject();
}
