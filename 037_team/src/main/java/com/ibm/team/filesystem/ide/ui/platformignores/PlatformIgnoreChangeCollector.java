/*
 * Finds resources whose ignore state would change if new ignore patterns replaced the current
 * ones, and reports each change to a dialog. A dialog factory must be set before run is called.
 * run first builds a copy of the live ignore manager that holds the new patterns, then walks every
 * share's file storage and asks both the live manager and the copy about each resource below the
 * project folder. The dialog is created on the UI thread only when the first difference turns up.
 * The walk stops quietly once the dialog reports it is done, and run then blocks until the dialog
 * closes.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IFileStorageVisitor;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.IIgnoreInfo;

public class PlatformIgnoreChangeCollector {

    /**
     * Copy of the live ignore manager with the new patterns installed, built by init. init asserts
     * that this is still null, so a second call to run on the same instance fails that assertion.
     */
    IIgnoreManager manager = null;
    /**
     * Provider registered as "team_ignores" inside the copied manager; init hands the new matchers
     * to it.
     */
    EclipseIgnoreProvider eip = null;
    /**
     * Stays null until the first difference is found. It is assigned inside syncExec on the UI
     * thread and read on the thread that calls run.
     */
    private PlatformIgnoreChangeDialog dialog = null;
    final IIgnoreInfo[] newMatchers;
    final IIgnoreInfo[] oldMatchers;
    /**
     * Must be non-null before run is called, or run throws IllegalStateException.
     */
    DialogFactory dialogFactory;

    public interface DialogFactory {
        PlatformIgnoreChangeDialog createDialog(IIgnoreInfo[] oldMatchers, IIgnoreInfo[] newMatchers, PlatformIgnoreChangeCollector collector);
    }

    public PlatformIgnoreChangeCollector(IIgnoreInfo[] oldMatchers, IIgnoreInfo[] newMatchers) {
        this.oldMatchers = oldMatchers;
        this.newMatchers = newMatchers;
    }
    
    public void setDialogFactory(DialogFactory factory) {
        dialogFactory = factory;
    }

    /**
     * Progress is 100 units: 5 for init, 5 for listing the shares, and the rest rescaled to one
     * unit per share. The result is an error status when the shares cannot be listed or walked,
     * and OK otherwise, including when the dialog closed early.
     */
    public IStatus run(final IProgressMonitor progress) {
        if (dialogFactory == null) {
            throw new IllegalStateException();
        }
        SubMonitor progressMonitor = SubMonitor.convert(progress, 100);
        init(progressMonitor.newChild(5));
        // The live manager still carries the old patterns, because only the copy in manager
        // received the new ones.
        final IIgnoreManager oldManager = SharingManager.getInstance().getIgnoreManager();

        IShare[] allShares;
        try {
            allShares = SharingManager.getInstance().allShares(progressMonitor.newChild(5));
        } catch (FileSystemException e) {
            return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Couldn't get share list", e);
        }

        // An OperationCanceledException raised by the visitor is not caught here, so a cancelled
        // walk leaves run as that exception rather than as a status.
        CancellationMonitor dialogMonitor = new CancellationMonitor(progressMonitor);
        int sharesScanned = 0;
        progressMonitor.setWorkRemaining(allShares.length);
        for (IShare share : allShares) {
            // Checked between shares; inside a share, updates sent after close are dropped by the
            // dialog itself.
            if (isDone()) {
                // Dialog went away on us. Make us go away quietly.
                return Status.OK_STATUS;
            }

            try {
                sharesScanned++;
                // The share counter is 1-based, so the third of 10 shares shows 3 and 10.
                String progressMessage = NLS.bind(Messages.PlatformIgnoreChangeCollector_ScanningProjectsProgressName, new Object[] {
                        share.getPath().toString(), sharesScanned, allShares.length });
                if (dialog != null) {
                    dialog.setProgress(progressMessage);
                }
                progressMonitor.subTask(progressMessage);
                progressMonitor.worked(1);
                
                ((Shareable) share.getShareable()).getFileStorage().accept(new IFileStorageVisitor() {
					@Override
					public boolean visit(IFileStorage storage, IProgressMonitor m) {
                        if (m != null && m.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        // A project folder such as /P has one segment; /P/bin has two and is
                        // examined.
                        if (storage.getIDEPath().segmentCount() < 2) {
                            // Don't change the ignore state of the top-level project folder itself.
                            return true;
                        }
                        
						// Three units per resource: the old check, the new check and possible
						// dialog creation.
						SubMonitor progress = SubMonitor.convert(m, 3);
                        IShareable shareable = storage.getShareable();
                        
                        boolean ignoredByOld = oldManager.shouldBeIgnored(shareable, progress.newChild(1));
                        boolean ignoredByNew = manager.shouldBeIgnored(shareable, progress.newChild(1));
                        // Old ignored and new not: reported as shared and descended into. Old not
                        // and new ignored: reported as ignored and not descended, so its children
                        // are not listed. Ignored by both: skipped. Ignored by neither: descended.
                        if (ignoredByOld && ! ignoredByNew) {
                            ensureDialogExists(progress.newChild(1));
                            dialog.unignored(shareable);
                            // Follow down into the newly shared resource.
                            return true;
                        } else if (! ignoredByOld && ignoredByNew) {
                            ensureDialogExists(progress.newChild(1));
                            dialog.ignored(shareable);
                            // Don't follow down into the newly ignored resource.
                            return false;
                        } else if (ignoredByNew) {
                            // Don't follow down.
                            return false;
                        }
                        
                        // Otherwise, follow down and continue processing.
                        return true;
                    }
                }, Integer.MAX_VALUE, dialogMonitor);
                
            } catch (FileSystemException e) {
                return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Couldn't walk shares",
                        e);
            }

        }
        // When no difference was found, no dialog exists and run returns without blocking.
        if (dialog != null) {
            dialog.setProgress("");
            // Blocks on this collector's monitor until the dialog's close sets its done flag.
            dialog.waitForClose();
            assert dialog.isDone();
        }

        return Status.OK_STATUS;
    }

    private boolean isDone() {
        if (dialog != null && dialog.isDone()) {
            return true;
        }
        return false;
    }

    /**
     * syncExec makes the caller wait until the dialog has been created and opened.
     * setBlockOnOpen(false) makes open return at once instead of running its own event loop.
     */
    private void ensureDialogExists(IProgressMonitor monitor) {
        if (isDone()) {
            return;
        }
        if (dialog == null) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    dialog = dialogFactory.createDialog(oldMatchers, newMatchers, PlatformIgnoreChangeCollector.this);
                    dialog.setBlockOnOpen(false);
                    dialog.open();
                }
            });
        }
    }

    /**
     * Yields 0 when the dialog ended with return code 0 (OK) or was never needed, and 1 for
     * anything else, such as Cancel.
     */
    public int getReturnCode() {
        if (dialog != null) {
            return dialog.getReturnCode() == 0 ? 0 : 1;
        }
        return 0;
    }

    /**
     * The monitor is split evenly between copying the manager and fetching the provider.
     */
    private synchronized void init(IProgressMonitor monitor) {
        Assert.isTrue(manager == null);
        Assert.isTrue(eip == null);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        manager = SharingManager.getInstance().getIgnoreManager().createCopy(progress.newChild(50));
        eip = (EclipseIgnoreProvider) manager.getIgnoreProvider("team_ignores", progress.newChild(50));
        eip.setPatterns(newMatchers);
    }

}
