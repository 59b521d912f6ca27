/*
 * Source of local, not yet checked-in changes for one component sync context, grouped into
 * folders. It also carries the auto check-in mode and auto-complete setting, plus the last auto
 * check-in error.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.client.util.IEventSource;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILocalChangeSource extends IEventSource {

    /**
     * String key named after shareables being changed and refreshed.
     */
    public final static String SHAREABLES_CHANGED_REFRESHED = "shareablesChangedRefreshed";

    public IComponentSyncContext getModel();

    public List getFolders();
    
    public List getLocalChanges();
    
    public List getLocalChanges(final ILocalFolder folderNode);
    
    public int size();
    
    public void update(final IProgressMonitor monitor);

    boolean getAutoCheckinMode();

    /**
     * Paired with getAutoCheckinMode, and separate from isAutoCheckinArmed.
     */
    void setAutoCheckinMode(boolean checkinMode);
    
    boolean isAutoCheckinArmed();

    Throwable getAutoCheckinLastError();
    
    void setAutoComplete(boolean complete);
    
}
