/*
 * Answers the dilemmas raised while moving folders. Out-of-sync, backup and commit questions go to
 * separate handlers that share one backup handler, and deleted content is delegated to the
 * out-of-sync handler. Unchecked-in changes are settled here with a three-button dialog. The shell
 * and problem message given to the constructor reach the user only through those handlers.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.MoveFoldersDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WarnMoveFoldersUser extends MoveFoldersDilemmaHandler {

	private WarnBackupUserWithConsole backupHandler;

	private WarnOutOfSync outOfSyncHandler;
	
	private WarnCommitUser commitHandler;

    public WarnMoveFoldersUser(Shell shell, String problemMessage) {
		// The backup handler is created first because the out-of-sync and commit handlers are both
		// built around this same instance.
		backupHandler = new WarnBackupUserWithConsole(shell, problemMessage);
		outOfSyncHandler = new WarnOutOfSync(shell, problemMessage, backupHandler);
		commitHandler = new WarnCommitUser(shell, problemMessage, backupHandler);
	}

	@Override
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return outOfSyncHandler;
	}

	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return backupHandler;
	}
	
	@Override
	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return commitHandler;
	}
	
    public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> uncheckedInChanges)
    {
        int returnCode;
            
        // Without a running workbench no dialog is shown and the answer is 1.
        if (PlatformUI.isWorkbenchRunning())
        {
            // 1 stays the answer for any dialog result other than the first two buttons, such as
            // Cancel or closing the dialog.
            returnCode = 1;
            DialogUtil.pauseIfNeededBeforeShowingDialog();
        	// The dialog text is fixed and does not depend on the changes passed in.
        	int code = JFaceUtils.showMessageButtonsBlocking(
          			Messages.WarnMoveFoldersUser_0,
          			Messages.WarnMoveFoldersUser_1, 
        			new String[] { Messages.WarnMoveFoldersUser_2,
        					       Messages.WarnMoveFoldersUser_3,
        					       IDialogConstants.CANCEL_LABEL },
        			4, 
        			0);
        	if (code == 0) {
                // Check in and continue
                returnCode = 0;
        	} else if (code == 1) {
				// Do not check in and continue
				returnCode = 3;
			}
        }
        else
        {
             returnCode = 1;
        }
        return returnCode;
    }

	@Override
	public int deletedContent(Collection<IShareable> contentDeleted) {
		return outOfSyncHandler.deletedContent(contentDeleted);
	}
}
