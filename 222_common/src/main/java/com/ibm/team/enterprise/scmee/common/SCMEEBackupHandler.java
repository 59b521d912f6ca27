package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.api.storage.IBackupHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the BackupHandler that performs no shed backups.
 */
@SuppressWarnings("restriction")
public class SCMEEBackupHandler implements IBackupHandler {

	private static final String cls = SCMEEBackupHandler.class.getSimpleName();

	private final ISandbox sandbox;
	private final BackupDilemmaHandler backupDilemmaHandler;
	private final IDebugger dbg;
	private final boolean debug; // debug logging
	private final boolean trace; // trace logging (not debug)
	

	/**
	 * The debug flags are read once here, so later level changes are not seen.
	 */
	public SCMEEBackupHandler(ISandbox sandbox,
			BackupDilemmaHandler backupDilemmaHandler) {
		this.sandbox = sandbox;
		this.backupDilemmaHandler = backupDilemmaHandler;
		dbg = SCMEEStorageManager.getCommonDbg();
		debug = dbg.isDebug();
		trace = dbg.isTrace();
		if (debug) {
			Debug.setup(dbg, cls);
		}
	}

	/**
	 * Does not back up the item; this method only traces the call.
	 * 
	 * @param itemToBackup
	 *            the item to back up
	 */
	@Override
	public void backupInShed(IShareable itemToBackup, IProgressMonitor monitor)
			throws FileSystemException {
		// The method name is resolved only when trace is on, because it creates an anonymous class
		// per call.
		if (trace) { 
			Debug.inout(dbg, cls, new Mnm(){}.get());
		}
	}

	/**
	 * This returns false to report that shed backups are not supported, consistent with
	 * backupInShed doing nothing.
	 */
	public boolean supportsShedBackup() {
		if (trace) { 
			Debug.inout(dbg, cls, new Mnm(){}.get());
		}
		return false;
	}

}
