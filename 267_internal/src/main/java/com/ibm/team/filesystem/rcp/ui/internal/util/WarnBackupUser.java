/*
 * Answers backup questions for file system operations from plugin preferences: whether shed backup
 * is on, the largest file to back up and the preferred shed lifespan. The two backed-up callbacks
 * do nothing.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;

import org.eclipse.swt.widgets.Shell;

public class WarnBackupUser extends BackupDilemmaHandler {
	
	private boolean backupEnabled;
	private int maxFileSize;

	public WarnBackupUser(Shell shell, String title) {
			// The enabled flag and the size limit are read once here, so a later change to those
			// preferences is not seen by this instance.
			this.backupEnabled = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean( "backup_in_shed_enabled"); //$NON-NLS-1$
			this.maxFileSize = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt( "backup_in_shed_max_file_size"); //$NON-NLS-1$
	}

	@Override
	public void backedUpInShed(IShareable shareable, ILocation shedLocation)
	{
	}
	
	@Override
	public boolean backupEnabled()
	{
		return this.backupEnabled;
	}
	
	@Override
	public int getMaxFileSize()
	{
		return this.maxFileSize;
	}

	@Override
	public void backedUpInIDE(IShareable shareable)
	{
	}
	
	@Override
	public int getPreferredShedLifespan() {
		// Unlike the other two settings, the lifespan is read from the preferences on every call.
		return FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt( "backup_in_shed_lifespan");
	}
	
}
