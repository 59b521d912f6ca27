/*
 * Exposes unresolved folders and children for a component sync context, plus a conflict check.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.Collection;

public interface IUnresolvedSource {
	/**
	 * Event type name; unlike ILocalChangeSource, this interface does not extend IEventSource.
	 */
	public static final String REFRESHED_UNRESOLVED_COMPLETED = "refreshedUnresolvedCompleted"; //$NON-NLS-1$

	public IComponentSyncContext getModel();
	
	public Collection<IUnresolvedFolder> getFolders(); 
	
	public boolean containsConflict();
	
	public Collection<IUnresolvedFolder> getChildren();
}
