/*
 * Declares an event source over local changes, which can be listed in whole or per ILocalFolder,
 * plus auto-checkin controls: a mode flag, an armed state and the last error.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.client.util.IEventSource;

import java.util.List;

public interface ILocalChangeSource extends IEventSource {
	
	/**
	 * Event type name; the interface extends IEventSource.
	 */
	public static final String SHAREABLES_CHANGED_REFRESHED = "shareablesChangedRefreshed"; //$NON-NLS-1$
	
	public IComponentSyncContext getModel();

	public List getFolders();
	
	public List getLocalChanges();
	
	public List getLocalChanges(ILocalFolder folder);
	
	public int size();
	
	public void update();
	
	public boolean getAutoCheckinMode();
	
	public void setAutoCheckinMode(boolean value);
	
	public boolean isAutoCheckinArmed();
	
	/**
	 * Hands back the error as a value instead of throwing it.
	 */
	public Throwable getAutoCheckinLastError();

	public void setAutoComplete(boolean value);

}
