/*
 * Answers share-operation dilemmas. Out-of-sync shares are listed in one status dialog on the UI
 * thread, and backup questions go to a handler created in the constructor. Line-delimiter upload
 * failures go to a WarnCommitUser built around that same backup handler, so both paths share one
 * backup object. The shell and title given to the constructor are reused by every dialog.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ILineDelimiterUploadFailure;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ShareDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.StatusDialog;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WarnShareUser extends ShareDilemmaHandler {

    private Shell shell;
    private String title;
    private BackupDilemmaHandler backupHandler;
    private WarnCommitUser warnCommitUser;

    public WarnShareUser(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
        backupHandler = new WarnBackupUserWithConsole(shell, title);
        warnCommitUser = new WarnCommitUser(shell, title, backupHandler);
    }

    @Override
    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        // A new anonymous handler is created on each call, reading shell, title and backupHandler
        // from this object.
        return new OutOfSyncDilemmaHandler() {
            public int outOfSync(final Collection<IShareOutOfSync> sharesOutOfSync) {
                // An empty collection returns 0 with no dialog, which also guarantees statuses[0]
                // exists further down.
                if (sharesOutOfSync.isEmpty()) {
                    return 0;
                }
                // A one-element array lets the Runnable write the answer back. It starts at 1, so
                // without a workbench, or on any dialog code but 0, the method returns 1.
                final int[] result = { 1 };
                final IShare[] shares = new IShare[sharesOutOfSync.size()];
                int i = 0;
                for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
                    shares[i++] = shareOutOfSync.getShare();
                }
                if (PlatformUI.isWorkbenchRunning()) {
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    // syncExec blocks until run finishes on the display thread, so result[0] is
                    // final by the time it is returned.
                    display.syncExec(new Runnable() {
                        public void run() {
                            IStatus statuses[] = new IStatus[sharesOutOfSync.size()];
                            int i = 0;
                            for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
                                // Component info stays empty when the share has no sharing
                                // descriptor, so the status message then shows only the path.
                                String componentInfo = "";//$NON-NLS-1$
                                ISharingDescriptor descriptor = shareOutOfSync.getShare().getSharingDescriptor();
                                if (descriptor != null) {
                                    componentInfo = NLS.bind(Messages.WarnShareUser_3, descriptor.getConnectionName(), descriptor.getComponentName());
                                }
                                // Each share yields one status whose message binds its path and
                                // the component info.
                                IStatus status = FileSystemStatusUtil.getStatusFor(1, NLS.bind(Messages.WarnShareUser_4, shareOutOfSync.getShare().getPath(), componentInfo));
                                statuses[i++] = status;
                            }
                            // Statuses are ordered by message ignoring case, so "apple" sorts
                            // before "Banana" even though 'B' precedes 'a' in plain ordering.
                            Arrays.sort(statuses, new Comparator() {
                                public int compare(Object o1, Object o2) {
                                    String msg1 = ((IStatus) o1).getMessage();
                                    String msg2 = ((IStatus) o2).getMessage();
                                    return msg1.compareToIgnoreCase(msg2);
                                }
                            });
                            IStatus status;
                            // Two or more statuses are wrapped in a MultiStatus whose message
                            // carries the count, for example 3 for three shares; a single status
                            // is shown directly.
                            if (statuses.length > 1) {
                                status = new MultiStatus("com.ibm.team.filesystem.client", 4, statuses, NLS.bind(Messages.WarnShareUser_5, statuses.length), null); //$NON-NLS-1$
                            } else {
                                status = statuses[0];
                            }
                            StatusDialog dlg = new StatusDialog(DialogUtil.checkShell(shell), title, Messages.WarnShareUser_0, "", status, 7);//$NON-NLS-1$
                            int code = dlg.open();
                            // Only dialog code 0 turns the answer into 0; every other code leaves
                            // the initial 1.
                            if (code == 0) {
                                result[0] = 0;
                            }
                        }
                    });
                }
                return result[0];
            }

            // Always false, so callers are never told that all out-of-sync shares will be ignored.
            public boolean willIgnoreAllSharesOutOfSync() {
                return false;
            }

            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return backupHandler;
            }
        };
    }

    @Override
    public BackupDilemmaHandler getBackupDilemmaHandler() {
        return backupHandler;
    }

    @Override
    public int lineDelimiterErrors(Collection<? extends ILineDelimiterUploadFailure> failures, IProgressMonitor monitor) throws FileSystemException {
        // Forwarded to the WarnCommitUser built with the same backup handler.
        return warnCommitUser.lineDelimiterErrors(failures, monitor);
    }

}
