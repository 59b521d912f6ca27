package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

import org.eclipse.core.runtime.IPath;

/**
 * Consulted by the operations that overwrite or delete content in a sandbox: whether the content
 * they replace is first backed up (in the shed or in the IDE's local history), and told of each
 * backup made. Callers that don't want backups override {@link #backupEnabled()}.
 */
public class BackupDilemmaHandler extends DilemmaHandler {

	/**
	 * Created on the first call to getDefault() and reused after that.
	 */
	private static BackupDilemmaHandler instance = null;

	/**
	 * @return the shared handler: backups enabled, no one told of them
	 */
	public static BackupDilemmaHandler getDefault() {
		if (instance == null)
			instance = new BackupDilemmaHandler();
		return instance;
	}

	protected BackupDilemmaHandler() {
		super();
	}

	/**
	 * @return whether content is backed up before it is overwritten; true unless a subclass
	 *         turns backups off
	 */
	public boolean backupEnabled() {
		return true;
	}

	/**
	 * Told that the content of a shareable was backed up in the shed. Nothing is kept here;
	 * subclasses that report backups override it.
	 * 
	 * @param shareable the shareable whose content was backed up
	 * @param shedLocation where the backup copy stands
	 */
	public void backedUpInShed(IShareable shareable, IPath shedLocation) {
	}

	/**
	 * Told that the content of a shareable was backed up in the IDE's local history. Nothing is
	 * kept here; subclasses that report backups override it.
	 * 
	 * @param shareable the shareable whose content was backed up
	 */
	public void backedUpInIDE(IShareable shareable) {
	}
}
