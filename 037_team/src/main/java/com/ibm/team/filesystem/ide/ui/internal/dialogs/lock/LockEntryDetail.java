/*
 * Bundles one lock entry with the file system item and the workspace-component pair resolved for
 * it, so a single tree row can be labelled and sorted from one object. All three parts are set
 * once by the constructor, and the resolved parts can be null when a lookup returned nothing for
 * that entry.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;

/**
 * Detailed information about a lock entry
 */
public class LockEntryDetail {
    private LockEntry lockEntry;
    private AbstractFileSystemItemWrapper fileSystemItem;
    private WorkspaceComponentWrapper workspaceComponent;

    public LockEntryDetail(LockEntry lockEntry, AbstractFileSystemItemWrapper fileSystemItem, WorkspaceComponentWrapper workspaceComponent) {
    	this.lockEntry = lockEntry;
    	this.fileSystemItem = fileSystemItem;
    	this.workspaceComponent = workspaceComponent;
    }
    
    public LockEntry getLockEntry() {
		return lockEntry;
	}
    
    public AbstractFileSystemItemWrapper getFileSystemItem() {
		return fileSystemItem;
	}
    
    public WorkspaceComponentWrapper getWorkspaceComponent() {
		return workspaceComponent;
	}

}
