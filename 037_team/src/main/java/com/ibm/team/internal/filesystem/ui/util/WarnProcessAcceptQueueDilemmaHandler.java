/*
 * Answers the questions raised while an accept queue is processed. Unchecked-in local changes get
 * a blocking three-button dialog, and commit and current-patch questions go to two handlers built
 * once in the constructor. Both handlers share the shell passed in, and the commit handler also
 * gets the dilemma title.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ProcessAcceptQueueDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class WarnProcessAcceptQueueDilemmaHandler extends ProcessAcceptQueueDilemmaHandler {
    
	private final WarnCommitUser warnCommitUser;
	private final WarnUpdateCurrentPortDilemmaHandler warnUpdateCurrentPort;
	protected final Shell shell;
    
    public WarnProcessAcceptQueueDilemmaHandler(Shell shell) {
    	this.shell = shell;
        final String title = Messages.WarnProcessAcceptQueueDilemmaHandler_DILEMMA_TITLE;
        warnCommitUser = new WarnCommitUser(this.shell, title);
        // The field is typed as WarnUpdateCurrentPortDilemmaHandler but holds a
        // WarnAutoResolveDilemmaHandler, and getUpdateCurrentPatchDilemmaHander returns that
        // object.
        warnUpdateCurrentPort = new WarnAutoResolveDilemmaHandler(this.shell);
    }
    
    public UpdateCurrentPatchDilemmaHandler getUpdateCurrentPatchDilemmaHander() {
		return warnUpdateCurrentPort;
    }

	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return warnCommitUser;
	}

	/**
	 * The changes map is not read; the answer depends only on the dialog.
	 */
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
		DialogUtil.pauseIfNeededBeforeShowingDialog();
		final String title = Messages.WarnProcessAcceptQueueDilemmaHandler_UNCHECKED_IN_CHANGES_TITLE;
		final String message = Messages.WarnProcessAcceptQueueDilemmaHandler_UNCHECKED_IN_CHANGES_MESSAGE;
		final String processButton = Messages.WarnProcessAcceptQueueDilemmaHandler_UNCHECKED_IN_CHANGES_PROCESS_BUTTON;
		final String checkInAndProcessButton = Messages.WarnProcessAcceptQueueDilemmaHandler_UNCHECKED_IN_CHANGES_CHECK_IN_BUTTON;
		final String cancelButton = Messages.WarnProcessAcceptQueueDilemmaHandler_CANCEL_BUTTON;
		final String helpID = "com.ibm.team.filesystem.ide.ui.dialog_localchangesaccept"; //$NON-NLS-1$
        int code = JFaceUtils.showMessageButtonsBlocking(title, message, new String[] {processButton, checkInAndProcessButton, cancelButton}, 4, 0, helpID);
        // Button index 0 (process) falls to default and returns 0, index 1 (check in and process)
        // returns 3, and index 2 (cancel) returns 1, as does -1. Any other code also falls to
        // default and returns 0.
        switch (code) {
        case 1:
        	return 3;
        case 2:
        case -1:
        	return 1;
        default:
        	return 0;
        }
	}
    
}
