/*
 * Turns lock dilemmas into integer answer codes by asking the user through blocking dialogs with
 * OK and Cancel buttons; the two callbacks share no state.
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

public class WarnLockUser extends LockDilemmaHandler
{
    public WarnLockUser()
    {
    }
    
    @Override
    public int currentUserDoesntOwnLock(Map<ITeamRepository, List<LockEntry>> locks)
    {
        int returnCode;
        
        // With no locks in the map there is nothing to warn about, so 3 is returned without
        // showing a dialog.
        if (locks.isEmpty())
        {
            returnCode = 3;
        }
        else
        {
            boolean forced;
            forced = JFaceUtils.showMessageBlocking(
                	Messages.LockUnlockAction_1,
                	Messages.LockUnlockAction_2,
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 
                    3);
            // A true result from the dialog maps to 0 and a false one to 1.
            returnCode = forced ? 0 : 1;
        }
        
        return returnCode;
    }
  
    @Override
	public int incomingChangesToLockedFiles(Map<ITeamRepository, ? extends Collection<LockEntry>> locks) {
		
		int returnCode;
        
        boolean forced;
        // Unlike the lock owner check, this shows the dialog even for an empty map; true again
        // maps to 0 and false to 1.
        forced = JFaceUtils.showMessageBlocking(
        	Messages.LockUnlockAction_IncomingChanges_Title,
        	Messages.LockUnlockAction_IncomingChanges_Message,
            new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 
            3);
        returnCode = forced ? 0 : 1;
        
        return returnCode;
	}
}
