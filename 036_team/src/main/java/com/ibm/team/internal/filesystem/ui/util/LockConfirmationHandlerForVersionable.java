/*
 * Overrides only the incoming-changes callback of the lock handler, prompting with OK and Cancel
 * buttons instead of Yes and No; a true reply from the blocking dialog returns 0 and a false one
 * returns 1.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Prompt the user to check for owner of a lock
 */
public class LockConfirmationHandlerForVersionable extends LockDilemmaHandler
{

    @Override
    public int incomingChangesToLockedFiles( Map<ITeamRepository, ? extends Collection<LockEntry>> unpushedIncomingLockedChanges )
    {
        // The map of incoming locked changes is never read, so the same prompt appears whatever it
        // holds, empty included.
        boolean force = JFaceUtils.showMessageBlocking(Messages.LockUnlockAction_IncomingChanges_Title,
                                            Messages.LockUnlockAction_IncomingChanges_Message,
                                            new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                                            3);
        return force ? 0 : 1;
    }
}
