/*
 * Shows a dialog listing which enabled ignore patterns were added or removed, plus a growing table
 * of resources that will become ignored or shared, with running counts. The collector's worker
 * thread calls ignored, unignored and setProgress. Those calls queue records and post runnables
 * with asyncExec, so widgets are only touched on the UI thread. The collector object doubles as
 * the monitor for the done flag: close sets the flag and wakes waitForClose, and after that update
 * drops new records.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.Layouts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.team.core.IIgnoreInfo;

public class PlatformIgnoreChangeDialog extends TrayDialog {
    private Table matchBox;
    private LocalResourceManager resourceManager;

    /**
     * Both counters are incremented only in updateRunner on the UI thread and are displayed by
     * updateStatus.
     */
    long ignoredResourceCount = 0;
    long sharedResourceCount = 0;
	private CLabel statusMessageLabel;
	private Label progressLabel;
	private final IIgnoreInfo[] newMatchers;
	private final IIgnoreInfo[] oldMatchers;

	public PlatformIgnoreChangeDialog(IIgnoreInfo[] oldMatchers, IIgnoreInfo[] newMatchers, PlatformIgnoreChangeCollector collector) {
        // The parent is the first shell of the default display; getShells()[0] throws if that
        // display has no shells.
        super(Display.getDefault().getShells()[0]);
        this.newMatchers = newMatchers;
        this.oldMatchers = oldMatchers;
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // The resource manager is tied to the same shell, so images obtained through getImage are
        // released when that shell is disposed.
        resourceManager = new LocalResourceManager(JFaceResources.getResources(), Display.getDefault().getShells()[0]);
        this.collector = collector;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.PlatformIgnoreChangeDialog_VerifyIgnoreListChange_ShellTitle);
    }

    protected String getExplanation() {
        return Messages.PlatformIgnoreChangeDialog_ExplanationLabel;
    }

    /**
     * One added or removed pattern. REMOVED entries carry a synthetic info, because only the
     * pattern string survives the set difference.
     */
    private static class IgnoreDifference {
        protected final static int ADDED = 0;
        protected final static int REMOVED = 1;

        final int changeType;
        final IIgnoreInfo info;

        IgnoreDifference(int changeType, IIgnoreInfo info) {
            this.changeType = changeType;
            this.info = info;
        }
    }

    /**
     * Only enabled patterns take part. Each enabled new pattern is removed from the old set; a
     * failed removal marks it ADDED, and whatever is left in the old set afterwards is REMOVED.
     * For example, old {bin, *.class} and new {*.class, *.log} yield ADDED *.log and REMOVED bin.
     */
    private List<IgnoreDifference> findIgnoreDifferences() {
        TreeSet<String> oldPatterns = new TreeSet<String>(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        for (IIgnoreInfo info : oldMatchers) {
            if (info.getEnabled()) {
                oldPatterns.add(info.getPattern());
            }
        }
        TreeSet<String> newPatterns = new TreeSet<String>(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        for (IIgnoreInfo info : newMatchers) {
            if (info.getEnabled()) {
                newPatterns.add(info.getPattern());
            }
        }

        // The size is only a capacity hint; the list grows if there are more differences.
        List<IgnoreDifference> diff = new ArrayList<IgnoreDifference>(Math.max(newMatchers.length, oldMatchers.length));
        for (IIgnoreInfo info : newMatchers) {
            if (!info.getEnabled()) {
                continue;
            }
            if (!oldPatterns.remove(info.getPattern())) {
                // Was not in old set => is new
                diff.add(new IgnoreDifference(IgnoreDifference.ADDED, info));
            }
        }
        for (final String removed : oldPatterns) {
            diff.add(new IgnoreDifference(IgnoreDifference.REMOVED, new IIgnoreInfo() {
                public boolean getEnabled() {
                    return true;
                }

                public String getPattern() {
                    return removed;
                }
            }));
        }
        return diff;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins());
        Composite top = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(top);

        Label explanationLabel = new Label(top, SWT.WRAP);
        explanationLabel.setText(getExplanation());
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(explanationLabel);

        Label detailLabel = new Label(top, SWT.WRAP);
        detailLabel.setText(Messages.PlatformIgnoreChangeDialog_2);
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(detailLabel);

        List<IgnoreDifference> differences = findIgnoreDifferences();
        Table ruleBox = new Table(top, SWT.BORDER);
        int ruleItemHeight = guessItemHeightFor(ruleBox);
        // The height hint is one row per difference plus one spare row; with font height 9 and 3
        // differences the hint is 36.
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, ruleItemHeight * (differences.size() + 1)).grab(true, true).applyTo(ruleBox);

        for (IgnoreDifference diff : differences) {
            TableItem tableItem = new TableItem(ruleBox, SWT.NONE);
            if (diff.changeType == IgnoreDifference.ADDED) {
                tableItem.setText(NLS.bind(Messages.PlatformIgnoreChangeDialog_0, diff.info.getPattern()));
            } else if (diff.changeType == IgnoreDifference.REMOVED) {
                tableItem.setText(NLS.bind(Messages.PlatformIgnoreChangeDialog_1, diff.info.getPattern()));
            } else {
                tableItem.setText(diff.info.getPattern() + " (unknown change: " + diff.changeType + ")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        Label matchBoxLabel = new Label(top, SWT.WRAP);
        matchBoxLabel.setText(Messages.PlatformIgnoreChangeDialog_3);
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(matchBoxLabel);

        matchBox = new Table(top, SWT.BORDER);
        int matchItemHeight = guessItemHeightFor(matchBox);
        // The resource table starts sized for six rows and is filled later by updateRunner.
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, matchItemHeight * 6).grab(true, true).applyTo(matchBox);

        statusMessageLabel = new CLabel(top, SWT.NONE);
        progressLabel = new Label(top, SWT.NONE);

        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(statusMessageLabel);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(progressLabel);
        
        // Shows the initial 0 ignored and 0 shared counts; later refreshes come from updateRunner.
        updateStatus();
        
        Dialog.applyDialogFont(parent);
        layoutFactory.applyTo(top);
        return top;
    }

    /**
     * Touches widgets, so it must run on the UI thread; callers are createDialogArea and
     * updateRunner.
     */
    private void updateStatus() {
        statusMessageLabel.setText(NLS.bind(Messages.PlatformIgnoreChangeDialog_ResourcesIgnoredSharedStatusText, new Object[] { ignoredResourceCount,
                sharedResourceCount }));
        Layouts.changed(statusMessageLabel);
    }

    /**
     * Guesses the height of an item in the given control from the largest height of its font.
     */
    private int guessItemHeightFor(Control control) {
        // FontData heights are in points, and the largest one is used as an approximate row
        // height; the result is -1 if the font has no data.
        FontData[] data = control.getFont().getFontData();
        int maxHeight = -1;
        for (FontData datum : data) {
            maxHeight = Math.max(datum.getHeight(), maxHeight);
        }
        return maxHeight;
    }

    protected void unignored(IShareable shareable) {
        update(shareable, false);
    }

    protected void ignored(IShareable shareable) {
        update(shareable, true);
    }
    
    /**
     * Becomes true when the first resource record is queued, and is read and written under the
     * updates lock.
     */
    boolean changed = false;
    
    public boolean changesIgnoreList() {
    	synchronized(updates) {
    		return changed;
    	}
    }

    /**
     * Records are discarded once done is set, or when the shell is missing or disposed. Otherwise
     * the record joins the queue under its lock and the shared updateRunner is posted. Several
     * posts can pile up; the first drains the whole queue and later ones only refresh the status.
     */
    private void update(final IShareable shareable, final boolean isIgnored) {
        synchronized (collector) {
            if (done) {
                // dialog went away; don't collect results.
                return;
            }
        }
        Shell shell = getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        Display display = shell.getDisplay();
        if (display == null) {
            return;
        }

        synchronized (updates) {
            changed = true;
            updates.add(new UpdateRecord(shareable, isIgnored));
        }
        display.asyncExec(updateRunner);
    }

    private static class UpdateRecord {
        IShareable shareable;
        boolean ignoreStatus;

        UpdateRecord(IShareable shareable, boolean ignoreStatus) {
            this.shareable = shareable;
            this.ignoreStatus = ignoreStatus;
        }
    }

    /**
     * FIFO queue shared between the worker thread and the UI thread, guarded by its own monitor.
     */
    LinkedList<UpdateRecord> updates = new LinkedList<UpdateRecord>();

    Runnable updateRunner = new Runnable() {

        public void run() {
            // After the dialog is closed, the table is disposed and queued records are left
            // unprocessed.
            if (matchBox.isDisposed()) {
                return;
            }
            while (true) {
                UpdateRecord rec;
                try {
                    synchronized (updates) {
                        // remove throws NoSuchElementException on an empty queue, which is how the
                        // drain loop ends.
                        rec = updates.remove();
                    }
                } catch (NoSuchElementException e) {
                    break;
                }
                TableItem tableItem = new TableItem(matchBox, SWT.NONE);
                String path = rec.shareable.getLocalPath().toString();
                tableItem.setText(NLS.bind(Messages.PlatformIgnoreChangeDialog_UpdatePathIgnoredOrSharedTableText,
                        path, rec.ignoreStatus ? Messages.PlatformIgnoreChangeDialog_WillBeIgnoredText : Messages.PlatformIgnoreChangeDialog_WillBeSharedText));
                ImageDescriptor image = null;
                try {
                    // Folders get the generic image (null name), symbolic links get the link
                    // image, and other resources get an image chosen from their path.
                    ResourceType type = rec.shareable.getResourceType(TempHelper.MONITOR);
                    if (type == ResourceType.FOLDER) {
                        image = UiPlugin.getFileSystemImageDescriptor(null);
                    } else if (type == ResourceType.SYMBOLIC_LINK) {
                        image = ImagePool.SYMBOLIC_LINK;
                    } else {
                        image = UiPlugin.getFileSystemImageDescriptor(path);
                    }
                } catch (FileSystemException e) {
                    TempHelper.throwEx(e);
                }
                tableItem.setImage(getImage(image));
                if (rec.ignoreStatus) {
                    ignoredResourceCount++;
                } else {
                    sharedResourceCount++;
                }
            }
            updateStatus();
        }
    };
	private final PlatformIgnoreChangeCollector collector;

    /**
     * Get an image from an image descriptor. Convenience method.
     */
    protected final Image getImage(ImageDescriptor descriptor) {
        // Reuses an image already allocated for this descriptor; otherwise createImageWithDefault
        // allocates one.
        Object found = resourceManager.find(descriptor);
        if (found instanceof Image) {
            return (Image) found;
        } else {
            return resourceManager.createImageWithDefault(descriptor);
        }
    }

    /**
     * Posts the label update to the UI thread; the message is dropped silently when the shell is
     * gone.
     */
    void setProgress(final String message) {
        Shell shell = getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        Display display = shell.getDisplay();
        if (display == null) {
            return;
        }
        
        display.asyncExec(new Runnable() {
            public void run() {
                if (!progressLabel.isDisposed()) {
                    progressLabel.setText(message);
                    Layouts.changed(progressLabel);
                }
            }
        });
    }
    
    /**
     * Written under the collector's monitor in close and read without a lock by isDone.
     */
    boolean done = false;
    public boolean isDone() {
        return done;
    }

    /**
     * done is set and waiters are woken before the widgets are torn down, so no new records are
     * queued during disposal.
     */
    @Override
    public boolean close() {
        synchronized (collector) {
            done = true;
            collector.notifyAll();
        }
        return super.close();
    }

    /**
     * The loop guards against spurious wakeups. On interrupt it restores the flag and returns,
     * possibly before the dialog has closed.
     */
    public void waitForClose() {
        synchronized (collector) {
            while (!done) {
                try {
                    collector.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // Re-set the interrupt flag.
                    return;
                }
            }
        }
    }
 
}
