/*
 * Reacts to shares found out of sync with the repository by showing one status dialog that lists
 * them, and records that such shares were seen. Collision questions are passed to a WarnLoadUser
 * built with the same shell and title.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WarnOutOfSync extends OutOfSyncDilemmaHandler {

    private final WarnLoadUser warnLoadUser;
    private final Shell shell;
    private final String dialogTitle;
    /**
     * Set by outOfSync for any non-empty input, before the dialog or the headless check, and never
     * reset. Read by wasOutOfSync.
     */
    private boolean outOfSyncSharesDetected;
    
    public WarnOutOfSync(Shell shell, String title) {
        this.shell = shell;
        this.dialogTitle = title;
        this.warnLoadUser = new WarnLoadUser(shell, title);
        this.outOfSyncSharesDetected = false;
    }
    
    public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
        return warnLoadUser.collision(collisions, removedShares, sharesOutOfSync);
    }

    /**
     * Returns 0 for an empty collection. Returns 1 when the workbench is not running or the dialog
     * is not closed with OK, and 100 on OK.
     */
    public int outOfSync(final Collection<IShareOutOfSync> sharesOutOfSync) {
        if (sharesOutOfSync.isEmpty())
            return 0;
        
        outOfSyncSharesDetected = true;
        
        final int result[]= new int[] { 1 };
        
        // collect the ids of the shares out of sync
        IShare shares[] = new IShare[sharesOutOfSync.size()];
        int i = 0;
        for (Iterator iterator = sharesOutOfSync.iterator(); iterator.hasNext();) {
            IShareOutOfSync shareOutOfSync = (IShareOutOfSync)iterator.next();
            shares[i] = shareOutOfSync.getShare();
            i++;
        }
        
        // find out if there are local changes
        ILocalChange changes[] = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChanges(shares);
        
        final String direction;
        
        if (changes.length > 0)
            direction = Messages.WarnOutOfSync_0; 
        else
            direction = Messages.WarnOutOfSync_1; 
     
        // Headless callers get 1 without a dialog, though the detection flag is already set.
        if (!PlatformUI.isWorkbenchRunning())
            return result[0];
        
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                IStatus statuses[] = new IStatus[sharesOutOfSync.size()];
                int i = 0;
                for (Iterator iterator = sharesOutOfSync.iterator(); iterator.hasNext();) {
                    IShareOutOfSync shareOutOfSync = (IShareOutOfSync)iterator.next();
                    // One info entry per share, showing the share's path made relative.
                    statuses[i] = new Status(IStatus.INFO, "com.ibm.team.filesystem.client", NLS.bind(Messages.WarnOutOfSync_4, shareOutOfSync.getShare().getPath().makeRelative())); //$NON-NLS-1$
                    i++;
                }
                // sort for display
                Arrays.sort(statuses, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String msg1 = ((IStatus)o1).getMessage();
                        String msg2 = ((IStatus)o2).getMessage();
                        return msg1.compareToIgnoreCase(msg2);
                    }
                });
                IStatus status;
                // Several shares are grouped under a MultiStatus with ERROR severity whose message
                // carries the count; a single share is shown as its own entry.
                if (statuses.length > 1)
                    status = new MultiStatus("com.ibm.team.filesystem.client", IStatus.ERROR, statuses, NLS.bind(Messages.WarnOutOfSync_5, Integer.valueOf(statuses.length)), null); //$NON-NLS-1$
                else
                    status = statuses[0];
                StatusDialog dialog =
                    new StatusDialog(DialogUtil.checkShell(shell), dialogTitle,
                            direction, "", status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR); //$NON-NLS-1$
                if (dialog.open() == Window.OK) {
                    result[0] = 100;
                }
            }
        });
        
        return result[0];
    }

    public boolean willIgnoreAllSharesOutOfSync() {
        // Always false.
        return false;
    }

    public boolean wasOutOfSync() {
        return outOfSyncSharesDetected;
    }
}
