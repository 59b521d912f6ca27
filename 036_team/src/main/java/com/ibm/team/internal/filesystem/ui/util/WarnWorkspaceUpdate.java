/*
 * Turns the questions raised during a workspace update into Eclipse dialogs and maps the user's
 * choice to integer codes, mostly 0 to go on and 1 to stop, with 3 used by a few prompts for a
 * second kind of go-ahead. The out-of-sync, commit, backup and current-port handlers are built
 * once in the constructor and handed out by getters; a single backup handler instance is shared by
 * the out-of-sync and commit handlers. Most prompts that need the UI from a worker thread run
 * inside syncExec on the context display, so the calling thread blocks until the user answers.
 * Applying a patch and opening port editors are instead scheduled as UIJobs, so those methods
 * return before the user sees anything. Many prompts are skipped when no workbench is running, and
 * some can be silenced through boolean keys in the UiPlugin preference store.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.actions.port.OpenPortEditorAction;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.gap.GapFillingDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockPreventsDeliverDialog;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.util.StandardAutoResolveDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.AcceptFailedPart;
import com.ibm.team.filesystem.ui.changes.actions.ApplyAsPatchAction;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.DecoratingWorkspaceComponentLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class WarnWorkspaceUpdate extends WorkspaceUpdateDilemmaHandler {

    /**
     * The same instance is passed to warnOutOfSync and warnCommitUser and is also what
     * getBackupDilemmaHandler returns, so all three share one backup handler.
     */
    private WarnBackupUserWithConsole backupHandler;

    /**
     * Built over the shared backupHandler; getOutOfSyncDilemmaHandler returns it and
     * deletedContent delegates to it.
     */
    private final WarnOutOfSync warnOutOfSync;

    /**
     * Built over the same backupHandler; inaccessibleForUpdate and siblingSharesToAdd delegate to
     * it.
     */
    private final WarnCommitUser warnCommitUser;

    /**
     * Declared as WarnUpdateCurrentPortDilemmaHandler but holds a WarnAutoResolveDilemmaHandler
     * made for the context shell; getUpdateCurrentPortDilemmaHandler returns it.
     */
    private final WarnUpdateCurrentPortDilemmaHandler warnUpdateCurrentPort;

    /**
     * Supplies the shell, display and page for every dialog here; syncExec on its display is what
     * makes the prompts block the calling thread.
     */
    protected final UIContext context;

    /**
     * Text of the unchecked-in-changes dialog and its first two button labels; the short
     * constructor fills these from Messages, and the long one lets callers supply their own
     * wording.
     */
    private String uncheckedInChangesMsg;

    private String checkinAndAcceptButtonMsg;

    private String acceptButtonMsg;

    /**
     * Labels for the plain Yes/No prompts; the index helpers below look each label up here, so a
     * returned button index is compared against the label's real position rather than a hard-coded
     * one.
     */
    private String [] yesNoButtons = new String []{ IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };

    /**
     * Scans for YES_LABEL and falls back to 0 if it is absent; with the array as initialized it
     * finds Yes at index 0.
     */
    private int getIndexOfYesButton() {
        for(int i = 0; i < yesNoButtons.length; i++) {
            if(IDialogConstants.YES_LABEL.equals(yesNoButtons[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same scan for NO_LABEL with a fallback of 1; with the initial array it returns 1, and
     * noBackupBaselineForReplace passes it as the MessageDialogWithToggle default index so Enter
     * declines there.
     */
    private int getIndexOfNoButton() {
        for(int i = 0; i < yesNoButtons.length; i++) {
            if(IDialogConstants.NO_LABEL.equals(yesNoButtons[i])) {
                return i;
            }
        }
        return 1;
    }

    /**
     * The store read and written by disconnectedComponents, noBackupBaselineForReplace and
     * locksToAcquire for their don't-ask-again keys.
     */
    public static IPreferenceStore getPreferences() {
        IPreferenceStore result = UiPlugin.getDefault().getPreferenceStore();
        return result;
    }

    /**
     * Uses the standard unchecked-in-changes message and the standard check-in-and-accept and
     * accept button labels from Messages.
     */
    public WarnWorkspaceUpdate(final UIContext context, final String title) {
        this(context, title, Messages.PreferencesListener_11, Messages.PreferencesListener_12, Messages.PreferencesListener_13);
    }

    /**
     * The backup handler must be created first because the out-of-sync and commit handlers take it
     * as a constructor argument; all handlers use the context shell captured here.
     */
    public WarnWorkspaceUpdate(final UIContext context, final String title, String uncheckedInChangesMsg, String checkinAndAcceptButtonMsg, String acceptButtonMsg){
        this.context = context;
        this.backupHandler = new WarnBackupUserWithConsole(context.getShell(), title);
        this.warnOutOfSync = new WarnOutOfSync(context.getShell(), title, backupHandler);
        this.warnCommitUser = new WarnCommitUser(context.getShell(), title, backupHandler);
        this.warnUpdateCurrentPort = new WarnAutoResolveDilemmaHandler(context.getShell());
        this.uncheckedInChangesMsg = uncheckedInChangesMsg;
        this.checkinAndAcceptButtonMsg = checkinAndAcceptButtonMsg;
        this.acceptButtonMsg = acceptButtonMsg;
        // Hands the external merger reported by FileSystemResourcesPlugin to the superclass setter
        // for use during this update.
        setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
    }

    @Override
    public int activeChangeSets(IWorkspaceConnection workspace, Collection<IChangeSetHandle> activeChangeSets){
        int returnCode =  super.activeChangeSets(workspace, activeChangeSets);
        return returnCode;
    }

    @Override
    public int activeChangeSetsOverlap(IWorkspaceConnection workspace, Collection<? extends IChangeSetHandle> activeChangeSets){
        int returnCode =  super.activeChangeSetsOverlap(workspace, activeChangeSets);
        return returnCode;
    }

    /**
     * Shows a confirm dialog for active change sets in a component; confirming returns 0 and
     * cancelling or closing returns 1. The workspace, component and collection are not shown to
     * the user.
     */
    public int activeChangeSetsComponent(IWorkspaceConnection workspace, IComponentHandle component, Collection<? extends IChangeSetHandle> activeChangeSets){
        int returnCode = 0;
        final boolean[] result = new boolean[1];
        // syncExec runs the dialog on the UI thread and waits, so result[0] is written before it
        // is read below; the one-element array lets the anonymous Runnable hand a value back.
        context.getDisplay().syncExec(new Runnable(){
            public void run() {
                result[0] = MessageDialog.open(MessageDialog.CONFIRM, context.getShell(), Messages.WarnWorkspaceUpdate_ActiveChangeSetsComponent_Title,
                    Messages.WarnWorkspaceUpdate_ActiveChangeSetsComponent_Message, SWT.NONE);
            }
        });
        if (result[0]) {
            returnCode =  0;
        } else {
            returnCode =  1;
        }
        return returnCode;
    }

    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        return warnOutOfSync;
    }

    public UpdateCurrentPatchDilemmaHandler getUpdateCurrentPortDilemmaHandler() {
        return warnUpdateCurrentPort;
    }

    @Override
    public int componentReplacementCandidates(Collection<ConfigurationFacade> replaceConfigurations){
        int returnCode =  super.componentReplacementCandidates(replaceConfigurations);
        return  returnCode;
    }

    /**
     * Always answers 0 without asking, whatever the two collections hold.
     */
    public int componentsToBeAddedOrRemoved(Collection<ConfigurationFacade> added, Collection<ConfigurationFacade> removed){
        return  0;
    }

    /**
     * Warns only when a disconnected configuration belongs to a non-stream workspace; returns 0 to
     * continue and 1 when the user cancels.
     */
    public int disconnectedComponents(Collection<ConfigurationFacade> configurations) {
        boolean onlyStreams = true;
        // Only connections that are IWorkspaceConnection are checked; other connection types leave
        // onlyStreams set, so an empty collection, or one with no workspace connections, returns 0
        // with no prompt. The loop stops at the first non-stream workspace.
        for (ConfigurationFacade configuration: configurations) {
            IConnection connection = configuration.getCachedConnection();
            if (connection instanceof IWorkspaceConnection) {
                IWorkspace workspace = ((IWorkspaceConnection) connection).getResolvedWorkspace();
                if (!workspace.isStream()) {
                    onlyStreams = false;
                    break;
                }
            }
        }
        if (onlyStreams) { // When all disconnected components are streams, there is no need to issue a warning.
            return 0;
        }
        final IPreferenceStore store = getPreferences();
        final String prefKey = "warn_disconnected_components"; //$NON-NLS-1$
        // When the stored boolean is false the dialog is skipped and proceed stays true, so the
        // call returns 0.
        final boolean prompt = store.getBoolean(prefKey);
        final boolean[] proceed= new boolean[] { true };
        if (prompt) {
            context.getDisplay().syncExec(new Runnable() {
                public void run() {
                    MessageDialogWithToggle dialog =
                        MessageDialogWithToggle.openOkCancelConfirm(context.getShell(),
                            Messages.PreferencesListener_16, Messages.PreferencesListener_17,
                            Messages.PreferencesListener_18, false,
                            null, null);
                    if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
                        // Confirming with the toggle ticked stores false under prefKey, so later
                        // calls skip the prompt; confirming with it unticked keeps the warning on.
                        store.setValue(prefKey, !dialog.getToggleState());
                    } else {
                        // Any result other than OK leaves the preference untouched and makes the
                        // method return 1.
                        proceed[0] = false;
                    }
                }
            });
        }
        return proceed[0] ? 0 : 1;
    }

    /**
     * Asks to confirm while a port is in progress; the message is plural unless exactly one change
     * set is given, so null and an empty list both get the plural text. OK returns 0 and anything
     * else 1.
     */
    public int portInProgress(final IWorkspaceConnection workspace, final List<IChangeSetHandle> changeSetsWithGap) {
        final boolean[] proceed = new boolean[1];
        context.getDisplay().syncExec(new Runnable(){
            public void run() {
                String message = (changeSetsWithGap == null || changeSetsWithGap.size() != 1) ? Messages.WarnWorkspaceUpdate_Port_In_Progress_Message_Plural : Messages.WarnWorkspaceUpdate_Port_In_Progress_Message_Single;
                proceed[0] = MessageDialog.openConfirm(context.getShell(), Messages.WarnWorkspaceUpdate_Port_In_Progress_Title, message);
            }
        });
        return proceed[0] ? 0 : 1;
    }

    /**
     * Handles change sets that cannot be accepted because of a gap: when isPortingEnabled reports
     * true it asks to port, otherwise it offers to apply the change sets as a patch.
     */
    public int gap(IWorkspaceConnection workspace, final List<IChangeSetHandle> changeSetsWithGapHandles, boolean handlingSuspended) {
        int returnCode = 2;
        if (isPortingEnabled()) {
            returnCode = promptToPort(changeSetsWithGapHandles);
        } else {
            returnCode = promptToApplyPatch(workspace, changeSetsWithGapHandles);
        }
        return returnCode;
    }

    /**
     * With porting on, the gap filling dialog can use gapFillingChangeSets; otherwise the call
     * falls back to the three-argument overload, which does not receive the map.
     */
    public int gap(final IWorkspaceConnection workspace, final List<IChangeSetHandle> changeSetsWithGap, final Map<IComponentHandle, List<IChangeSetHandle>> gapFillingChangeSets, boolean handlingSuspended) {
        int returnCode = 2;
        if (isPortingEnabled()) {
            returnCode = promptToFillGaps(workspace, changeSetsWithGap, gapFillingChangeSets, handlingSuspended);
        } else {
            returnCode = gap(workspace, changeSetsWithGap, handlingSuspended);
        }
        return returnCode;
    }

    /**
     * Schedules the accept-failed dialog in a UIJob and returns 1 at once without waiting for the
     * user; any patch is applied later, from setResult on the UI thread.
     */
    private int promptToApplyPatch(final IWorkspaceConnection workspace, final List<IChangeSetHandle> changeSetsWithGapHandles) {
        UIJob job = new UIJob(Messages.PreferencesListener_0) {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                Parts.openDialog(context.getShell(), new IPartResult() {
                    public void setResult(Object result) {
                        // Compares by identity against APPLY_PATCH's value, so only that exact
                        // object applies the patch; any other result does nothing.
                        if (result == AcceptFailedPart.APPLY_PATCH.getValue()) {
                            ApplyAsPatchAction.applyAsPatch(context, workspace, changeSetsWithGapHandles);
                        }
                    }
                }, AcceptFailedPart.acceptFailedGapsPart());
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        };
        job.schedule();
        return 1;
    }

    /**
     * Plural message unless exactly one change set, as in portInProgress; returns 0 only for the
     * OK button and 1 for Cancel or anything else.
     */
    private int promptToPort(final List<IChangeSetHandle> changeSetsWithGapHandles) {
        final boolean[] proceed = new boolean[1];
        context.getDisplay().syncExec(new Runnable(){
            public void run() {
                String dialogTitle = Messages.WarnWorkspaceUpdate_PortTitle;
                String dialogMessage =
                    (changeSetsWithGapHandles == null || changeSetsWithGapHandles.size() != 1) ?
                    Messages.WarnWorkspaceUpdate_Port_Message_Plural :
                    Messages.WarnWorkspaceUpdate_Port_Message_Single;
                String[] buttons = new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
                String helpID = "com.ibm.team.filesystem.ide.ui.dialog_acceptwithgap"; //$NON-NLS-1$
                // OK sits at index 0, so only that index counts as proceeding; the help id ties
                // the dialog to its help context.
                proceed[0] = (JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, buttons, SWT.ICON_QUESTION, 0, helpID) == 0);
            }
        });
        return proceed[0] ? 0 : 1;
    }

    /**
     * Opens the gap filling dialog on the UI thread and blocks until it closes, then maps the
     * dialog's return code to this handler's codes.
     */
    private int promptToFillGaps(final IWorkspaceConnection workspace, final List<IChangeSetHandle> changeSetsWithGap, final Map<IComponentHandle, List<IChangeSetHandle>> gapFillingChangeSets, final boolean handlingSuspended) {
        // Preset to CANCEL_ID, which the switch below maps to 1.
        final int[] returnCode = new int[] {IDialogConstants.CANCEL_ID};
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                GapFillingDialog gapFillingDialog = new GapFillingDialog(context, workspace, changeSetsWithGap, gapFillingChangeSets, handlingSuspended, new JobRunner(true));
                gapFillingDialog.open();
                returnCode[0] = gapFillingDialog.getReturnCode();
            }
        });
        
        // OK_ID gives 3, CANCEL_ID gives 1, a return code of 2 gives 0, and any other code gives
        // 1.
        switch (returnCode[0]) {
        case IDialogConstants.OK_ID:
            return 3;
        case IDialogConstants.CANCEL_ID:
            return 1;
        case 2:
            return 0;
        default:
            return 1;
        }
    }

    /**
     * Returns a constant true, so both gap overloads take their porting branch.
     */
    private boolean isPortingEnabled() {
        return true;
    }

    public CommitDilemmaHandler getCommitDilemmaHandler() {
        return warnCommitUser;
    }

    @Override
    public int staleData(IWorkspaceConnection workspaceConnection, IWorkspaceConnection sourceWorkspaceConnection){
        return super.staleData(workspaceConnection, sourceWorkspaceConnection);
    }

    /**
     * Asks what to do with local changes that are not checked in; the changes map itself is not
     * shown in the dialog.
     */
    public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
        // Pause before displaying this dialog in a headless app.
        DialogUtil.pauseIfNeededBeforeShowingDialog();
        // Buttons are check-in-and-accept at index 0, accept at index 1 and a third label from
        // Messages at index 2; index 0 is passed in the position of the default index.
        int code = JFaceUtils.showMessageButtonsBlocking(Messages.PreferencesListener_10, this.uncheckedInChangesMsg,
                new String[] {this.checkinAndAcceptButtonMsg, this.acceptButtonMsg, Messages.PreferencesListener_14},
                SWT.ICON_QUESTION, 0, "com.ibm.team.filesystem.ide.ui.dialog_localchangesaccept"); //$NON-NLS-1$
        // Example: pressing the second button gives code 1 and returns 3; the third button, or -1,
        // returns 1; index 0 or any other value returns 0.
        if (code == 1){
            return 3;
        } else if (code == -1 || code == 2){
            return 1;
        } else {
            return 0;
        }
    }

    public BackupDilemmaHandler getBackupDilemmaHandler() {
        return backupHandler;
    }

    public int deletedContent(Collection<IShareable> contentDeleted) {
        return warnOutOfSync.deletedContent(contentDeleted);
    }

    public int inaccessibleForUpdate(Collection<IShareable> shareables) {
        return warnCommitUser.inaccessibleForUpdate(shareables);
    }

    public int siblingSharesToAdd(Collection<IShareable> shareables) {
        return warnCommitUser.siblingSharesToAdd(shareables);
    }

    /**
     * Fetches the full component items and opens a port editor for each; nothing is returned, so
     * the caller cannot tell whether editors opened.
     */
    public void currentPortsPresent(final IWorkspaceConnection workspace, List<IComponentHandle> components, IProgressMonitor monitor) {
        try {
            // The fetch runs on the calling thread with the caller's monitor before any job is
            // scheduled; if it throws, the error is logged and no editors are opened.
            final List items = workspace.teamRepository().itemManager().fetchCompleteItems(components, 0, monitor);
            UIJob job = new UIJob(Messages.PreferencesListener_0) {
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    // Runs later on the UI thread, after this method has returned; each fetched
                    // item is cast to IComponent and opened on the context page, one editor per
                    // component.
                    for(Object component: items){
                        OpenPortEditorAction.openPortEditor(context.getPage(), workspace, (IComponent) component);
                    }
                    return org.eclipse.core.runtime.Status.OK_STATUS;
                }
            };
            job.schedule();
        } catch(TeamRepositoryException e) {
            StatusUtil.log(this, e);
        }
    }

    /**
     * Reports locks that were held when the update ran; an empty map, or no running workbench,
     * shows nothing.
     */
    public void locksWereHeld(Map<IStreamLockReport, IWorkspaceConnection> locks) {
        if (locks.isEmpty()) {
            return;
        }
        if (PlatformUI.isWorkbenchRunning()) {
            // The grouping only feeds the message text; the dialog itself receives the raw
            // report-to-connection map for its details area.
            Collection<LocksByContributor> locksByContributor = LocksByContributor.getLocks(locks);
            LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(
                    context.getShell(),
                    Messages.WarnDeliverUser_14,
                    getLocksWereHeldMessage(locksByContributor),
                    Messages.WarnResumeUser_LOCKS_HELD_BY_OTHER_USERS, // description
                    8, // image
                    locks, // IStreamLockReport -> IWorkspaceConnection
                    DetailsDialog.ButtonBar.OkDetails);
            dialog.setDefaultButtonId(IDialogConstants.OK_ID);
            dialog.initializeToggleButtonDontShowMeThisAgain(null, null);
            dialog.open(context.getShell().getDisplay());
        }
    }

    /**
     * Builds the text from the grouped locks and four message variants; which variant applies is
     * decided inside LocksByContributor.getLocksHeldMsg.
     */
    private static String getLocksWereHeldMessage(Collection<LocksByContributor> locksByContributor) {
        return LocksByContributor.getLocksHeldMsg(locksByContributor,
                Messages.WarnResumeUser_6,
                Messages.WarnResumeUser_7,
                Messages.WarnResumeUser_8,
                Messages.WarnResumeUser_9);
    }

    /**
     * Asks whether the given locks should be acquired again and returns the map of locks to take,
     * possibly empty.
     */
    public Map<IStreamLockReport, IWorkspaceConnection> locksToAcquire(Map<IStreamLockReport, IWorkspaceConnection> locksToRelease) {
        if (locksToRelease.isEmpty()) {
            // Returns the argument itself, not a copy, when it is empty.
            return locksToRelease;
        }
        if (PlatformUI.isWorkbenchRunning()) {
            // Pause before displaying this dialog in a headless app.
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(
                    context.getShell(),
                    Messages.WarnResumeUser_4,
                    Messages.WarnResumeUser_5,
                    Messages.WarnResumeUser_LOCKS_TO_ACQUIRE, // description
                    2, // image
                    locksToRelease, // IStreamLockReport -> IWorkspaceConnection
                    DetailsDialog.ButtonBar.YesNoDetails);
            // Binds the remember-my-decision toggle to the key resume_locksToRelease in the
            // UiPlugin store; No is the default button, so Enter declines.
            dialog.initializeToggleButtonRememberMyDecision(getPreferences(), "resume_locksToRelease"); //$NON-NLS-1$
            dialog.setDefaultButtonId(IDialogConstants.NO_ID);
            int code = dialog.openOrGetPreference(context.getShell().getDisplay());
            // Only YES_ID returns the caller's map (the same instance); No, closing or any other
            // code falls through to an empty immutable map, as does a missing workbench.
            switch (code) {
            case IDialogConstants.YES_ID:
                // When "Yes": reacquire the locks.
                return locksToRelease;
            default:
                break;
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Asks whether to go on despite an n-way conflict; a null component gives the generic message,
     * otherwise the component name is bound into it.
     */
    public int nWayConflict(IWorkspaceConnection workspaceConnection, IComponent component,
            List<IBaseline> affectedBaselines, IProgressMonitor monitor) {
        // Pause before displaying this dialog in a headless app.
        DialogUtil.pauseIfNeededBeforeShowingDialog();
        String message;
        if (component == null) {
            message = Messages.WarnWorkspaceUpdate_0;
        } else {
            message = NLS.bind(Messages.WarnWorkspaceUpdate_1, component.getName());
        }
        int code = JFaceUtils.showMessageButtonsBlocking(Messages.WarnWorkspaceUpdate_2,
                message, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
                SWT.ICON_QUESTION, 0, "com.ibm.team.filesystem.ide.ui.dialog_localchangesaccept"); //$NON-NLS-1$
        // Index 1 is Cancel and -1 is the value the code treats as a dismissed dialog, so both
        // return 1; index 0, OK, returns 0.
        if (code == -1 || code == 1){
            return 1;
        } else { // code == 0 i.e., OK
            return 0;
        }
    }

    /**
     * Without a running workbench the answer is 1 with no prompt; otherwise only the Yes button
     * returns 0 and No or anything else returns 1.
     */
    public int noBackupBaselineForComponent(Collection<ConfigurationFacade> configurations, IProgressMonitor monitor) {
        if (PlatformUI.isWorkbenchRunning()) {
            String dialogTitle = Messages.WarnWorkspaceUpdate_NoBackupBaselineForComponentDialogTitle;
            String dialogMessage = Messages.WarnWorkspaceUpdate_NoBackupBaselineForComponentDialogMessage;
            int yesButtonIndex = getIndexOfYesButton();
            int noButtonIndex = getIndexOfNoButton();
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, SWT.ICON_QUESTION, noButtonIndex);
            if(code == yesButtonIndex) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Warns that a replace has no backup baseline; returns 0 to continue and 1 to stop.
     */
    public int noBackupBaselineForReplace(Collection<ConfigurationFacade> configurations, IProgressMonitor monitor) {
        if (PlatformUI.isWorkbenchRunning()) {
            final boolean[] proceed = new boolean[] { true };
            final IPreferenceStore store = getPreferences();
            final String prefKey = "warn_no_backup_baseline_before_replace"; //$NON-NLS-1$
            // When the stored boolean is false the dialog is skipped and proceed stays true, so
            // the call returns 0.
            final boolean prompt = store.getBoolean(prefKey);
            if (prompt) {
                final String dialogTitle = getNoBackupBaselineForReplaceTitle();
                String tempDialogMessage = getNoBackupBaselineForReplacePluralMessage();
                // Only a single configuration gets a message naming its component; the item is
                // fetched on the calling thread, and a TeamRepositoryException keeps the plural
                // text. For example, two configurations always get the plural text.
                if (configurations.size() == 1) {
                    try {
                        ConfigurationFacade configuration = configurations.iterator().next();
                        IComponentHandle componentHandle = (IComponentHandle) configuration.getComponentHandle();
                        IComponent component = (IComponent) configuration.getTeamRepository().itemManager().fetchCompleteItem(componentHandle, 0, monitor);
                        tempDialogMessage = getNoBackupBaselineForReplaceSingleMessage(component);
                    } catch (TeamRepositoryException e) {
                        // tempDialogMessage is already set.
                    }
                }
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables.
                final String dialogMessage = tempDialogMessage;
                context.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        MessageDialogWithToggle dialog = new MessageDialogWithToggle(context.getShell(),
                            dialogTitle, null, dialogMessage, MessageDialog.WARNING, yesNoButtons,
                            getIndexOfNoButton(), Messages.PreferencesListener_18,
                            false);
                        dialog.open();
                        // MessageDialogWithToggle maps the standard Yes label to YES_ID, so Yes
                        // proceeds and, with the toggle ticked, stores false under prefKey to skip
                        // later prompts; No or closing the dialog returns 1.
                        if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                            store.setValue(prefKey, !dialog.getToggleState());
                        } else {
                            proceed[0] = false;
                        }
                    }
                });
            }
            return proceed[0] ? 0 : 1;
        } else {
            return 1;
        }
    }

    /**
     * Static message accessors for the replace and remove backup-baseline prompts; the
     * single-component variants bind the component's name into the localized text and need a
     * non-null component.
     */
    public static String getNoBackupBaselineForReplaceTitle() {
        return Messages.WarnWorkspaceUpdate_NoBackupBaselineForReplaceDialogTitle;
    }

    public static String getNoBackupBaselineForReplaceSingleMessage(IComponent component) {
        return NLS.bind(Messages.WarnWorkspaceUpdate_NoBackupBaselineForReplaceDialogMessageSingular, component.getName());
    }

    public static String getNoBackupBaselineForReplacePluralMessage() {
        return Messages.WarnWorkspaceUpdate_NoBackupBaselineForReplaceDialogMessagePlural;
    }

    public static String getNoBackupBaselineForRemoveTitle() {
        return Messages.WarnWorkspaceUpdate_NoBackupBaselineForRemoveDialogTitle;
    }

    public static String getNoBackupBaselineForRemoveSingleMessage(IComponent component) {
        return NLS.bind(Messages.WarnWorkspaceUpdate_NoBackupBaselineForRemoveDialogMessageSingular, component.getName());
    }

    public static String getNoBackupBaselineForRemovePluralMessage() {
        return Messages.WarnWorkspaceUpdate_NoBackupBaselineForRemoveDialogMessagePlural;
    }

    /**
     * Warns that components sit in several hierarchies, listing them in a details dialog; Yes
     * returns 0, No returns 1, and without a workbench the call returns 1 with no prompt.
     */
    public int componentInMultipleHierarchies(final IWorkspaceConnection workspace, final Collection<IComponentHandle> selectedComponents, final Collection<IComponentHandle> subcomponents, IProgressMonitor monitor) {
        if (PlatformUI.isWorkbenchRunning()) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            final String dialogTitle = getComponentsInMultipleHierarchiesDialogTitle(selectedComponents, subcomponents);
            final String dialogMessage = Messages.WarnWorkspaceUpdate_ComponentInMultipleHierarchiesDialogMessage;
            // Prefers the context page and falls back to the workbench page; without a page or
            // shell the code skips to the plain Yes/No dialog below.
            IWorkbenchPage page = context.getPage() != null ? context.getPage() : JFaceUtils.getWorkbenchPage();
            if (page != null && page.getWorkbenchWindow().getShell() != null) {
                final Shell shell = page.getWorkbenchWindow().getShell();
                try {
                    // Both collections go into one list, duplicates included; building the
                    // wrappers takes the whole 100 ticks of progress and may contact the
                    // repository.
                    List<IComponentHandle> allComponents = new ArrayList<IComponentHandle>(selectedComponents.size() + subcomponents.size());
                    allComponents.addAll(selectedComponents);
                    allComponents.addAll(subcomponents);
                    final Set<WorkspaceComponentWrapper> allWrappers = WorkspaceComponentWrapper.getWrappersFromComponentHandles(workspace, allComponents, progress.newChild(100));
                    // Preset to NO_ID, so only an explicit Yes from the dialog yields 0.
                    final int[] dialogResult = new int[] {IDialogConstants.NO_ID};
                    shell.getDisplay().syncExec(new Runnable() {
                        public void run() {
                            ListDetailsDialog dialog = new ListDetailsDialog(shell, dialogTitle, dialogMessage, 8, DetailsDialog.ButtonBar.YesNoDetails, allWrappers);
                            dialog.setDefaultButtonId(IDialogConstants.NO_ID);
                            dialog.setLabelProvider(new DecoratingWorkspaceComponentLabelProvider());
                            dialogResult[0] = dialog.open();
                        }
                    });
                    return dialogResult[0] == IDialogConstants.YES_ID? 0 : 1;
                } catch (TeamRepositoryException e) {
                    // Fall back to message dialog.
                    StatusUtil.log(this, e);
                }
            }
            // Fall back to message dialog if for some reason the details dialog cannot be opened.
            int yesButtonIndex = getIndexOfYesButton();
            int noButtonIndex = getIndexOfNoButton();
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, SWT.ICON_QUESTION, noButtonIndex);
            if (code == yesButtonIndex) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Same flow as componentInMultipleHierarchies, but the message depends on the mix of
     * components and on initialSelection; 20 ticks go to building the message and 80 to the
     * wrappers.
     */
    public int componentInMultipleHierarchiesForReplace(final IWorkspaceConnection workspace, final Collection<IComponentHandle> selectedComponents, final Collection<IComponentHandle> subcomponents, Collection<Object> initialSelection, IProgressMonitor monitor) {
        if (PlatformUI.isWorkbenchRunning()) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            final String dialogTitle = getComponentsInMultipleHierarchiesDialogTitle(selectedComponents, subcomponents);
            final String dialogMessage = getComponentsInMultipleHierarchiesForReplaceDialogMessage(workspace, selectedComponents, subcomponents, initialSelection, progress.newChild(20));
            IWorkbenchPage page = context.getPage() != null ? context.getPage() : JFaceUtils.getWorkbenchPage();
            if (page != null && page.getWorkbenchWindow().getShell() != null) {
                final Shell shell = page.getWorkbenchWindow().getShell();
                try {
                    List<IComponentHandle> allComponents = new ArrayList<IComponentHandle>(selectedComponents.size() + subcomponents.size());
                    allComponents.addAll(selectedComponents);
                    allComponents.addAll(subcomponents);
                    final Set<WorkspaceComponentWrapper> allWrappers = WorkspaceComponentWrapper.getWrappersFromComponentHandles(workspace, allComponents, progress.newChild(80));
                    final int[] dialogResult = new int[] {IDialogConstants.NO_ID};
                    shell.getDisplay().syncExec(new Runnable() {
                        public void run() {
                            ListDetailsDialog dialog = new ListDetailsDialog(shell, dialogTitle, dialogMessage, 8, DetailsDialog.ButtonBar.YesNoDetails, allWrappers);
                            dialog.setDefaultButtonId(IDialogConstants.NO_ID);
                            dialog.setLabelProvider(new DecoratingWorkspaceComponentLabelProvider());
                            dialogResult[0] = dialog.open();
                        }
                    });
                    return dialogResult[0] == IDialogConstants.YES_ID? 0 : 1;
                } catch (TeamRepositoryException e) {
                    // Fall back to message dialog.
                    StatusUtil.log(this, e);
                }
            }
            // Fall back to message dialog if for some reason the details dialog cannot be opened.
            int yesButtonIndex = getIndexOfYesButton();
            int noButtonIndex = getIndexOfNoButton();
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, SWT.ICON_QUESTION, noButtonIndex);
            if (code == yesButtonIndex) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Singular title only when the two collections hold exactly one handle in total, e.g. 1
     * selected and 0 subcomponents; 0 and 0 gives the plural title.
     */
    private String getComponentsInMultipleHierarchiesDialogTitle(Collection<IComponentHandle> selectedComponents, Collection<IComponentHandle> subcomponents) {
        String dialogTitle;
        dialogTitle = ((selectedComponents.size() + subcomponents.size()) == 1)? Messages.WarnWorkspaceUpdate_ComponentInMultipleHierarchiesDialogTitle : Messages.WarnWorkspaceUpdate_ComponentsInMultipleHierarchiesDialogTitle;
        return dialogTitle;
    }

    /**
     * Picks the message from how many selected components and subcomponents there are; every
     * failed fetch leaves the default message in place.
     */
    private String getComponentsInMultipleHierarchiesForReplaceDialogMessage(IWorkspaceConnection workspace, Collection<IComponentHandle> selectedComponents, Collection<IComponentHandle> subcomponents, Collection<Object> initialSelection, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        String dialogMessage = Messages.WarnWorkspaceUpdate_ComponentInMultipleHierarchiesForReplaceDialogDefaultMessage;
        ITeamRepository repo = workspace.teamRepository();
        // Only selected components: one is named, a count equal to initialSelection gives the all
        // message, otherwise the some message; e.g. 3 selected of an initial 3 gives all, 3 of 5
        // gives some.
        if (!selectedComponents.isEmpty() && subcomponents.isEmpty()) {
            if (selectedComponents.size() == 1) {
                try {
                    IComponentHandle componentHandle = selectedComponents.iterator().next();
                    IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
                    String componentName = component.getName();
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_ComponentInMultipleHierarchiesForReplaceDialogMessage, componentName);
                } catch (TeamRepositoryException e) {
                    // Just use the default dialog message
                }
            } else if (selectedComponents.size() == initialSelection.size()) {
                dialogMessage = Messages.WarnWorkspaceUpdate_AllComponentsInMultipleHierarchiesForReplaceDialogMessage;
            } else {
                dialogMessage = Messages.WarnWorkspaceUpdate_SomeComponentsInMultipleHierarchiesForReplaceDialogMessage;
            }
        } else if (selectedComponents.isEmpty() && !subcomponents.isEmpty()) {
            if (subcomponents.size() == 1) {
                try {
                    IComponentHandle subcomponentHandle = subcomponents.iterator().next();
                    IComponent subcomponent = (IComponent) repo.itemManager().fetchCompleteItem(subcomponentHandle, 0, progress.newChild(100));
                    String subcomponentName = subcomponent.getName();
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_SubcomponentInMultipleHierarchiesForReplaceDialogMessage, subcomponentName);
                } catch (TeamRepositoryException e) {
                    // Use default dialog message
                }
            } else {
                dialogMessage = Messages.WarnWorkspaceUpdate_SubcomponentsInMultipleHierarchiesForReplaceDialogMessage;
            }
        } else if (selectedComponents.size() == 1 && subcomponents.size() == 1) {
            try {
                IComponentHandle componentHandle = selectedComponents.iterator().next();
                IComponentHandle subcomponentHandle = subcomponents.iterator().next();
                List components = repo.itemManager().fetchCompleteItems(Arrays.asList(componentHandle, subcomponentHandle), 0, progress.newChild(100));
                String componentName = null;
                String subcomponentName = null;
                for (Object o : components) {
                    if (o instanceof IComponent) {
                        IComponent c = (IComponent) o;
                        if (c.sameItemId(componentHandle)) {
                            componentName = c.getName();
                        } else if (c.sameItemId(subcomponentHandle)) {
                            subcomponentName = c.getName();
                        }
                    }
                }
                if (componentName != null && subcomponentName != null) {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage1, componentName, subcomponentName);
                }
            } catch (TeamRepositoryException e) {
                // Use default dialog message
            }
        } else if (selectedComponents.size() == 1 && subcomponents.size() > 1) {
            try {
                IComponentHandle componentHandle = selectedComponents.iterator().next();
                IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
                String componentName = component.getName();
                dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage2, componentName);
            } catch (TeamRepositoryException e) {
                // Use default dialog message
            }
        } else if (selectedComponents.size() > 1 && subcomponents.size() == 1) {
            try {
                IComponentHandle subcomponentHandle = subcomponents.iterator().next();
                IComponent subcomponent = (IComponent) repo.itemManager().fetchCompleteItem(subcomponentHandle, 0, progress.newChild(100));
                String subcomponentName = subcomponent.getName();
                if (selectedComponents.size() == initialSelection.size()) {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage3, subcomponentName);
                } else {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage4, subcomponentName);
                }
            } catch (TeamRepositoryException e) {
                // Use default dialog message
            }
        } else {
            if (selectedComponents.size() == initialSelection.size()) {
                dialogMessage = Messages.WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage5;
            } else {
                dialogMessage = Messages.WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage6;
            }
        }
        return dialogMessage;
    }

    /**
     * Needs a non-empty collection, since iterator().next() on an empty one throws
     * NoSuchElementException; only the first configuration decides between stream and workspace
     * wording.
     */
    public int inaccessibleComponentsNotInSeedWorkspace(Collection<ConfigurationFacade> inaccessibleComponents, IProgressMonitor monitor) {
        if (PlatformUI.isWorkbenchRunning()) {
            String dialogTitle = getInaccessibleComponentsNotInSeedWorkspaceDialogTitle(inaccessibleComponents);
            String dialogMessage;
            boolean isStream = false;
            ConfigurationFacade configuration = inaccessibleComponents.iterator().next();
            try {
                IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(monitor);
                // If getting the connection fails, isStream stays false and the workspace wording
                // is used.
                isStream = workspaceConnection.isStream();
            } catch (TeamRepositoryException e) {
                // Choose the appropriate dialog message to display.
            }
            if (inaccessibleComponents.size() == 1) {
                // A single component is identified by its item id's UUID string bound into the
                // message; no item is fetched for a name.
                String componentUUID = configuration.getComponentHandle().getItemId().getUuidValue();
                if (isStream) {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentNotInStreamDialogMessage, componentUUID);
                } else {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentNotInWorkspaceDialogMessage, componentUUID);
                }
            } else {
                if (isStream) {
                    dialogMessage = Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInStreamDialogMessage;
                } else {
                    dialogMessage = Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInWorkspaceDialogMessage;
                }
            }
            // Yes returns 0; No or any other code returns 1.
            int yesButtonIndex = getIndexOfYesButton();
            int noButtonIndex = getIndexOfNoButton();
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, SWT.ICON_QUESTION, noButtonIndex);
            if (code == yesButtonIndex) {
                return 0;
            }
            return 1;
        }
        return 1;
    }

    /**
     * Same flow as inaccessibleComponentsNotInSeedWorkspace, with the replace wording; it also
     * needs a non-empty collection and uses the first configuration to pick stream or workspace
     * text.
     */
    public int inaccessibleComponentsNotInSeedWorkspaceForReplace(Collection<ConfigurationFacade> inaccessibleComponents, IProgressMonitor monitor) {
        if (PlatformUI.isWorkbenchRunning()) {
            String dialogTitle = getInaccessibleComponentsNotInSeedWorkspaceDialogTitle(inaccessibleComponents);
            String dialogMessage;
            boolean isStream = false;
            ConfigurationFacade configuration = inaccessibleComponents.iterator().next();
            try {
                IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(monitor);
                isStream = workspaceConnection.isStream();
            } catch (TeamRepositoryException e) {
                // Choose the appropriate dialog message to display.
            }
            if (inaccessibleComponents.size() == 1) {
                String componentUUID = configuration.getComponentHandle().getItemId().getUuidValue();
                if (isStream) {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentNotInStreamForReplaceDialogMessage, componentUUID);
                } else {
                    dialogMessage = NLS.bind(Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentNotInWorkspaceForReplaceDialogMessage, componentUUID);
                }
            } else {
                if (isStream) {
                    dialogMessage = Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInStreamForReplaceDialogMessage;
                } else {
                    dialogMessage = Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInWorkspaceForReplaceDialogMessage;
                }
            }
            int yesButtonIndex = getIndexOfYesButton();
            int noButtonIndex = getIndexOfNoButton();
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, SWT.ICON_QUESTION, noButtonIndex);
            if (code == yesButtonIndex) {
                return 0;
            }
            return 1;
        }
        return 1;
    }

    /**
     * Singular title for exactly one component; any other size, including zero, gets the plural
     * title.
     */
    private String getInaccessibleComponentsNotInSeedWorkspaceDialogTitle(Collection<ConfigurationFacade> inaccessibleComponents) {
        String dialogTitle;
        if (inaccessibleComponents.size() == 1) {
            dialogTitle = Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentDialogTitle;
        } else {
            dialogTitle = Messages.WarnWorkspaceUpdate_InaccessibleSubcomponentsDialogTitle;
        }
        return dialogTitle;
    }

    /**
     * Reads the preference on each call, so a change in the preferences takes effect on the next
     * accept.
     */
    public boolean isAutoResolveEnabled() {
        return UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_attempt_to_auto_resolve_conflicts_on_accept"); //$NON-NLS-1$
    }

    /**
     * Builds a new handler on each call, bound to this handler's context.
     */
    public AutoResolveConflictsDilemmaHandler getAutoResolveConflictsDilemmaHandler() {
        return new StandardAutoResolveDilemmaHandler(context, true);
    }

    /**
     * Shows nothing for zero or a negative count, or without a workbench; 1 gives the singular
     * text, and e.g. 4 gives the plural text with 4 bound in.
     */
    public void setConflictsAutoResolved(int numberOfConflictsResolved) {
        if (PlatformUI.isWorkbenchRunning()) {
            if (numberOfConflictsResolved >= 1) {
                String message;
                if (numberOfConflictsResolved == 1) {
                    message = Messages.WarnWorkspaceUpdate_3;
                } else {
                    message = NLS.bind(Messages.WarnWorkspaceUpdate_4, Integer.valueOf(numberOfConflictsResolved));
                }
                JFaceUtils.showMessage(Messages.WarnWorkspaceUpdate_5, message, IMessageProvider.INFORMATION);
            }
        }
    }

    /**
     * Asks whether to go on when a change set is already in the history; Yes returns 0 and No or
     * any other answer returns 3.
     */
    public int changeSetAlreadyInHistoryDilemmaHandler() {
        boolean force = JFaceUtils.showMessageBlocking(
                Messages.ResumeAction_CS_AlreadyInHistoryHandler_Title,
                Messages.ResumeAction_CS_AlreadyInHistoryHandler_Message,
                new String[] { IDialogConstants.YES_LABEL,IDialogConstants.NO_LABEL },
                MessageDialog.QUESTION);
        return force ? 0 : 3;
    }
}
