/*
 * Decides how to proceed when the current user doesn't own the given locks, and returns an integer
 * code to the caller. An empty map gives 3. If any repository in the map lacks the JazzAdmins
 * permission, the result is 2 and no question is asked. Otherwise the user sees a blocking
 * OK/Cancel dialog, and gets 0 for OK or 1 for Cancel.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

public class WarnLockUser extends LockDilemmaHandler {
    @Override
    public int currentUserDoesntOwnLock(Map<ITeamRepository, List<LockEntry>> locks) {
        if (locks.isEmpty()) {
            return 3;
        } else {
            // Starts true and turns false at the first repository without the permission, so a
            // single non-admin repository is enough to give 2.
            boolean isAdmin = true;
            for (ITeamRepository repo : locks.keySet()) {
                if (!hasJazzAdminPermission(repo)) {
                    isAdmin = false;
                    break;
                }
            }
            if (isAdmin) {
                boolean force = JFaceUtils.showMessageBlocking(Messages.LockUnlockAction_1, Messages.LockUnlockAction_2, new String[] {
                        IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 3);
                return force ? 0 : 1;
            }
            return 2;
        }
    }

    /**
     * Tests the permission by asserting it: success gives true and a PermissionDeniedException
     * gives false. A repository that isn't an IClientLibraryContext, or that has no permission
     * service, also gives false.
     */
    public static boolean hasJazzAdminPermission(ITeamRepository repo) {
        if (repo instanceof IClientLibraryContext) {
            IClientLibraryContext clientLibraryContext = (IClientLibraryContext) repo;
            IPermissionService permissionService = (IPermissionService) clientLibraryContext.getServiceInterface(IPermissionService.class);
            if (permissionService != null) {
                try {
                    permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
                    return true;
                } catch (PermissionDeniedException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
