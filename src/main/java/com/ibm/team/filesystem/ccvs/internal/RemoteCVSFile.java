/*
 * Extends the CVS library's remote file so that its contents come from a local file given through
 * setContents, and so that its sync info can be edited. Setting the workspace sync state or the
 * timestamp clones the current sync info into a mutable copy, changes it, and writes it back as
 * sync bytes. Callers should set the contents before calling getContents.
 */
package com.ibm.team.filesystem.ccvs.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.client.Command;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFile;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolder;
import org.eclipse.team.internal.ccvs.core.syncinfo.MutableResourceSyncInfo;

/**
 * A RemoteCVSFile is a file that might be in a CVS structure
 * on a remote repository.
 *
 */
public class RemoteCVSFile extends RemoteFile {

	/**
	 * Local file holding this revision's bytes. It stays null until setContents is called, and
	 * getSize falls back to the superclass size while it is null.
	 */
	private File contents;
	
	public RemoteCVSFile(RemoteFolder parent, int workspaceSyncState, String name, String revision, Command.KSubstOption keywordMode, CVSTag tag) throws CVSException {
		super(parent, workspaceSyncState, name, revision, keywordMode, tag);
	}

	@Override
	public void setWorkspaceSyncState(int workspaceSyncState) {
		super.setWorkspaceSyncState(workspaceSyncState);
		// The clone is edited and then stored again with the same state, so the stored bytes agree
		// with the state just set.
		MutableResourceSyncInfo syncInfo = getSyncInfo().cloneMutable();
		// 4 marks a deleted file, 1 an added one
		syncInfo.setDeleted(workspaceSyncState == 4);
		if (workspaceSyncState == 1)
			syncInfo.setAdded();
		setSyncBytes(syncInfo.getBytes(), workspaceSyncState);
	}
	
	public RemoteCVSFile(RemoteFolder parent, byte[] syncBytes) throws CVSException {
		super(parent, syncBytes);
	}

	public InputStream getContents() throws CVSException {
		try {
			return new FileInputStream(contents);
		} catch (IOException e) {
			throw CVSException.wrapException(e);
		}
	}
	
	/**
	 * The contents are already local, so the monitor reports its single unit of work as done
	 * before the stream opens.
	 */
	public InputStream getContents(IProgressMonitor monitor) throws CVSException {
		try {
			if (monitor != null) {
				monitor.beginTask("", 1); //$NON-NLS-1$
				monitor.done();
			}
			return new FileInputStream(contents);
		} catch (IOException e) {
			throw CVSException.wrapException(e);
		}
	}

	@Override
	public long getSize() {
		if (contents == null)
			return super.getSize();
		return contents.length();
	}
	
	public void setContents(File contents) {
		this.contents = contents;
	}

	/**
	 * Follows the same clone, edit and write-back steps as setWorkspaceSyncState, keeping the
	 * current sync state.
	 */
	public void setTimeStamp(Date date) {
		MutableResourceSyncInfo syncInfo = getSyncInfo().cloneMutable();
		syncInfo.setTimeStamp(date);
		setSyncBytes(syncInfo.getBytes(), getWorkspaceSyncState());
	}
	
	/**
	 * Any sync state other than 4 counts as existing.
	 */
	public boolean exists() {
		if (getWorkspaceSyncState() == 4)
			return false;
		return true;
	}

}
