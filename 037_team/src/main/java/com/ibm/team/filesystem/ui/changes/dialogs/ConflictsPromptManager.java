/*
 * Listens to sync-model events and, once a batch contains an accept-completed event, waits for the
 * conflicted item list to stop changing and compares it with the list seen at the previous accept.
 * If any conflict is new, it asks for the pending changes view and schedules a UI job that opens a
 * prompt dialog, which can start auto resolve. Creating the singleton registers the three
 * listeners, and dispose removes them. The instance lock guards previousConflicts. A volatile flag
 * keeps a second dialog from being scheduled while one is pending or open, and lastContext caches
 * a UI context for as long as the active page stays the same.
 */
package com.ibm.team.filesystem.ui.changes.dialogs;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.AutoResolveAction;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * This is a singleton manager that is in charge of notifying the user that
 * conflicts occurred as a result of accepting incoming changes in the current
 * load rules. ConflictsPromptManager listen to various events that may indicate
 * that a conflict was detected and prompts the user once to tell them that
 * conflicts have occured.
 * 
 * NOTE: This manager will not do anything if the
 * "com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict"
 * preference is not set.
 * 
 */
public class ConflictsPromptManager implements IListener {
    /**
     * Created lazily by getInstance, and construction registers listeners, so creating it has side
     * effects beyond allocation.
     */
    static ConflictsPromptManager INSTANCE = null;

    /**
     * Conflicts seen at the last accept; because it starts empty, every conflict found on the
     * first accept counts as new.
     */
    List<IConflictItem> previousConflicts = Collections.emptyList();
    UIContext lastContext;
    UIJob job;
    /**
     * Set inside the synchronized block and cleared in the UI job's finally on the UI thread,
     * hence volatile.
     */
    volatile boolean isConflictsPromptDialogOpened;

    /**
     * Synchronized so that two racing first calls cannot build two instances and register the
     * listeners twice.
     */
    public static synchronized ConflictsPromptManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConflictsPromptManager();
        }
        return INSTANCE;
    }

    private ConflictsPromptManager() {
        /*
         * Listen to IncomingActivitySource's
         * refreshedRemoteAcceptCompleted event to ask if the user wants to
         * auto resolve the conflicts.
         */
        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        // Events of the other two types are delivered too, but handleEvents only acts when a batch
        // contains refreshedRemoteAcceptCompleted.
        model.addGenericListener("refreshedRemoteAcceptCompleted", this); //$NON-NLS-1$
        model.addGenericListener("refreshedRemoteCompleted", this); //$NON-NLS-1$
        model.getLocalSynchronizationManager().addGenericListener("loadedComponents", this); //$NON-NLS-1$
    }

    /**
     * The event names must match those used in the constructor for removal to take effect;
     * INSTANCE stays set after dispose.
     */
    public void dispose() {
        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        model.removeGenericListener("refreshedRemoteAcceptCompleted", this); //$NON-NLS-1$
        model.removeGenericListener("refreshedRemoteCompleted", this); //$NON-NLS-1$
        model.getLocalSynchronizationManager().removeGenericListener("loadedComponents", //$NON-NLS-1$
                this);
    }

    public void handleEvents(List events) {
        // The prompt only runs when the dialog preference is on and the auto-resolve-on-accept
        // preference is off.
        if (!UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict")) { //$NON-NLS-1$
            // Nothing to do
            return;
        }

        if (UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_attempt_to_auto_resolve_conflicts_on_accept")) { //$NON-NLS-1$
            // Auto Resolve will presumably be doing the right thing here
            return;
        }
        // check to see if we got a refreshedremotemaccept completed event
        boolean notifyAccept = false;
        for (IEvent event : (List<IEvent>) events) {
            if (event.getEventType() == "refreshedRemoteAcceptCompleted") { //$NON-NLS-1$
                notifyAccept = true;
                break;
            }
        }
        if (notifyAccept) {
            // Serializes batches so that reading and replacing previousConflicts cannot
            // interleave; the lock is held through the polling sleeps below.
            synchronized (this) {
                Set<IComponentSyncContext> contexts = null;
                List<IConflictItem> conflictedItems = AutoResolveAction.getConflictedItems();
                // Polls up to 10 times at 500 ms, at most 5 s, and stops once two reads in a row
                // have the same size. For example, sizes 3, 5, 5 stop after the second sleep with
                // 5 items. An interrupt ends polling with the last list read.
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        break;
                    }
                    List<IConflictItem> newConflictedItems = AutoResolveAction.getConflictedItems();
                    if (conflictedItems.size() == newConflictedItems.size()) {
                        break;
                    }
                    conflictedItems = newConflictedItems;
                }

                // previousConflicts is replaced even when nothing is new, so a conflict that was
                // resolved and then returns counts as new again.
                contexts = newConflicts(previousConflicts, conflictedItems);
                previousConflicts = conflictedItems;
                if (contexts.isEmpty()) {
                    return;
                }
                // The view is requested on every batch with new conflicts, even when a dialog is
                // already open and no new job is scheduled.
                LocalWorkspaceChangesView.requestShowPendingView();
                if (!isConflictsPromptDialogOpened) {
                    isConflictsPromptDialogOpened = true;
                    UIJob job = new UIJob(Messages.ResolveWizardManager_jobName) {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            try {
                                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                Shell shell = (window != null) ? window.getShell() : null;
                                if (shell != null) {
                                    // Re-read on the UI thread when the dialog opens rather than
                                    // reusing the polled list.
                                    List<IConflictItem> items = AutoResolveAction.getConflictedItems();
                                    ConflictsPromptDialog dialog = new ConflictsPromptDialog(shell, items);
                                    dialog.open();
                                    if (dialog.getAutoResolve()) {
                                        // Read again after the dialog closes, because conflicts
                                        // may have changed while it was open.
                                        items = AutoResolveAction.getConflictedItems();
                                        AutoResolveAction.autoResolve(getContext(shell), items);
                                    }
                                }
                            } finally {
                                // Runs on every path, including no shell or an exception from the
                                // dialog or auto resolve, so later accepts can prompt again.
                                isConflictsPromptDialogOpened = false;
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // A system job, so it is not shown to the user as a separate progress entry.
                    job.setSystem(true);
                    job.schedule();
                }
            }
        }
    }

    /**
     * Throws IllegalStateException when there is no active window or page; the shell is only used
     * when a new context has to be built.
     */
    private UIContext getContext(Shell shell) {
        IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (ww == null) {
            throw new IllegalStateException("No active workbench page"); //$NON-NLS-1$
        }
        final IWorkbenchPage page = ww.getActivePage();
        if (page == null) {
            throw new IllegalStateException("No active workbench page"); //$NON-NLS-1$
        }
        // Reuses the cached context while the active page equals the cached one, and builds a
        // fresh one otherwise.
        if (lastContext == null || !page.equals(lastContext.getPage())) {
            lastContext = UIContext.createPageContext(shell, page);
        }
        return lastContext;
    }

    /**
     * Collects the model of each item's outgoing activity source when the item is not contained,
     * by equals, in the old list. Conflicts that disappeared are ignored, and several new items
     * from one context collapse into a single set entry.
     */
    private Set<IComponentSyncContext> newConflicts(List<IConflictItem> oldConflicts, List<IConflictItem> newConflicts) {
        Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
        for (IConflictItem newConflict : newConflicts) {
            if (!oldConflicts.contains(newConflict)) {
                result.add(newConflict.getOutgoingActivitySource().getModel());
            }
        }
        return result;
    }

}
