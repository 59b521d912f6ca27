/*
 * Answers mark-as-merged questions. Out-of-sync and collision cases are delegated to a
 * WarnOutOfSync that shares the same shell and title. Unchecked-in changes, unmerged changes and
 * missing required changes are handled here, with two flags deciding whether to ask. These three
 * return 0 when the user confirms or no question applies, and 1 on cancel, when no workbench runs,
 * or when unmerged changes are not allowed.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.ui.changes.actions.ResolveWithProposed;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class WarnResolveAsMergedUser extends MarkAsMergedDilemmaHandler {

    /**
     * False by default, so uncheckedInChanges returns 0 without asking until
     * setConfirmCheckin(true) is called.
     */
    private boolean confirmCheckin;
    /**
     * True by default, so unmergedChanges returns 0; when false, it always returns 1.
     */
    private boolean allowUnmerged = true;

    private WarnOutOfSync warnOutOfSync;
    private final Shell shell;
    
    public WarnResolveAsMergedUser(Shell shell, String title) {
        this.shell = shell;
        this.warnOutOfSync = new WarnOutOfSync(shell, title);
    }

    public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
        return warnOutOfSync.outOfSync(sharesOutOfSync);
    }

    public boolean willIgnoreAllSharesOutOfSync() {
        return warnOutOfSync.willIgnoreAllSharesOutOfSync();
    }

    public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
        return warnOutOfSync.collision(collisions, removedShares, sharesOutOfSync);
    }

    /**
     * When confirmation is on, shows an application-modal OK/Cancel box with an error icon.
     * Returns 0 on OK, and 1 on cancel or when no workbench is running.
     */
    public int uncheckedInChanges(Collection<ILocalChange> changes) {
        if (confirmCheckin) {
            final int result[]= new int[] {1};
            if (!PlatformUI.isWorkbenchRunning())
                return result[0];
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
                    MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.APPLICATION_MODAL | SWT.ICON_ERROR);
                    dialog.setText(Messages.WarnResolveAsMergedUser_0);
                    dialog.setMessage(Messages.WarnResolveAsMergedUser_1);
                    if (dialog.open() == SWT.OK) {
                        result[0] = 0;
                    }
                }
            });
            return result[0];
        }
        return 0;
    }

    /**
     * With unmerged changes disallowed, the warning is shown, blocking, only if the workbench is
     * running, but 1 is returned either way.
     */
    public int unmergedChanges(Collection<ILogicalChange> changes) {
        if (allowUnmerged)
            return 0;
        if (PlatformUI.isWorkbenchRunning()) {
            String message = Messages.WarnResolveAsMergedUser_2;
            JFaceUtils.showMessageBlocking(Messages.WarnResolveAsMergedUser_3, message, MessageDialog.WARNING);
        }
        return 1;
    }
    
    /**
     * Lists the required changes in a conflict dialog. Returns 0 on OK, and 1 on cancel or when no
     * workbench is running.
     */
    public int missingRequiredChanges(final Collection<ILogicalChange> requiredChanges) {
        final int result[]= new int[] {1};
        if (!PlatformUI.isWorkbenchRunning())
            return result[0];
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                ListDialog dialog = ResolveWithProposed.createConflictDialog(shell, requiredChanges, Messages.WarnResolveAsMergedUser_4, Messages.WarnResolveAsMergedUser_5);
                if (dialog.open() == Window.OK) {
                    result[0] = 0;
                }
            }
        });
        return result[0];
    }

    public Shell getShell() {
        return shell;
    }

    public boolean isConfirmCheckin() {
        return confirmCheckin;
    }

    public void setConfirmCheckin(boolean confirmCheckin) {
        this.confirmCheckin = confirmCheckin;
    }

    public boolean isAllowUnmerged() {
        return allowUnmerged;
    }

    public void setAllowUnmerged(boolean allowUnmerged) {
        this.allowUnmerged = allowUnmerged;
    }

}
