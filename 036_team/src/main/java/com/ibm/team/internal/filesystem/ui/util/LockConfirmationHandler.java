/*
 * Answers two lock-conflict callbacks by showing a blocking Yes/No dialog and turning the boolean
 * reply into an integer code. When the map of entries the current user can't unlock is empty, the
 * first callback returns 3 at once without prompting. Otherwise both callbacks return 0 for a true
 * reply and 1 for a false one.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Prompt the user to check for owner of a lock
 */
public class LockConfirmationHandler extends LockDilemmaHandler
{

    @Override
    public int currentUserDoesntOwnLock( Map<ITeamRepository, List<LockEntry>> compressedUnlockableLockEntries )
    {
        // There is nothing to ask about here, so no dialog opens; the map is only checked for
        // emptiness and its entries are never shown.
        if( compressedUnlockableLockEntries.isEmpty() )
        {
            return 3;
        }
        boolean force = JFaceUtils.showMessageBlocking(Messages.LockUnlockActionTitle_1,
                                            Messages.LockUnlockActionMessage_1,
                                            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
                                            3);
        return force ? 0 : 1;
    }

    @Override
    public int incomingChangesToLockedFiles( Map<ITeamRepository, ? extends Collection<LockEntry>> unpushedIncomingLockedChanges )
    {
        // Unlike the callback above, this one prompts even when the map is empty, since its
        // argument is never read.
        boolean force = JFaceUtils.showMessageBlocking(Messages.LockUnlockAction_IncomingChanges_Title,
                                            Messages.LockUnlockAction_IncomingChanges_Message,
                                            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
                                            3);
        return force ? 0 : 1;
    }
}
