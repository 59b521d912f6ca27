/*
 * Builds actions that create a build folder, either at the top level of a process area or under an
 * existing folder. The public getAction overloads check their single handle for null and pass it
 * to a private factory. The factory's action takes the repository from that handle's origin and
 * hands off to run. run schedules a background job that first checks the build-folder preference:
 * if it is off, the job asks the user to turn it on and stops on a refusal. Otherwise the job
 * posts the folder properties dialog to the UI thread. The preference store is fetched once at
 * construction and shared by every job this instance schedules.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.BuildFolderPropertiesDialog;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * ActionDelegate which opens the build folder properties dialog in 'New' mode.
 * 
 */
public class NewBuildFolderActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    /**
     * Plugin preference store holding the boolean "show_build_folders" key, which the job reads
     * and may set.
     */
    private final IPreferenceStore fPreferenceStore;

    public NewBuildFolderActionDelegate() {
        fPreferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Get an action which creates a new top-level build folder in the specified
     * Process Area.
     * 
     * @param processAreaHandle
     *            the parent Process Area for the new build folder
     * @param parentShell
     *            the parent Shell to be used for any opened dialogs
     * 
     * @return the new action
     */
    public Action getAction(
            final IProcessAreaHandle processAreaHandle,
            final Shell parentShell) {
        // Rejects a null process area up front, so the factory receives exactly one non-null
        // handle. The folder argument is passed as null, so the dialog is later opened in its
        // process-area form.
        ValidationHelper.validateNotNull("processAreaHandle", processAreaHandle); //$NON-NLS-1$
        return getAction(processAreaHandle, null, parentShell);
    }

    /**
     * Gets an action which creates a new build folder using the same parent
     * Process Area as the given parent folder.
     * 
     * @param parentFolderHandle
     *            the folder which will serve as the parent for the new folder
     * @param parentShell
     *            the parent Shell to be used for any opened dialogs
     * 
     * @return the new action
     */
    public Action getAction(
            final IBuildFolderHandle parentFolderHandle,
            final Shell parentShell) {
        // Same null check for the folder path. Here the process area is passed as null, so the
        // folder form of openNewFolderDialog is used later.
        ValidationHelper.validateNotNull("parentFolderHandle", parentFolderHandle); //$NON-NLS-1$
        return getAction(null, parentFolderHandle, parentShell);
    }

    /**
     * The public overloads arrange that exactly one of the two handles is non-null.
     */
    private Action getAction(
            final IProcessAreaHandle processAreaHandle,
            final IBuildFolderHandle parentFolderHandle,
            final Shell parentShell) {
        return new Action() {

            public void run() {
                ITeamRepository teamRepository = null;
                // The repository comes from whichever handle is present, with the process area
                // checked first. If both handles were null, teamRepository would stay null.
                if (processAreaHandle != null) {
                    teamRepository = (ITeamRepository) processAreaHandle
                            .getOrigin();
                } else if (parentFolderHandle != null) {
                    teamRepository = (ITeamRepository) parentFolderHandle
                            .getOrigin();
                }
                NewBuildFolderActionDelegate.this.run(processAreaHandle, parentFolderHandle,
                        teamRepository, parentShell);
            }

            public String getText() {
                return BuildUIActionMessages.NewBuildFolderActionDelegate_LABEL_NEW_BUILD_FOLDER;
            }

            public String getId() {
                return "new.build.folder"; //$NON-NLS-1$
            }
        };
    }

    private void run(final IProcessAreaHandle processAreaHandle, final IBuildFolderHandle parentFolderHandle,
            ITeamRepository teamRepository, final Shell parentShell) {
        TeamBuildJob newFolderJob = new TeamBuildJob(
                BuildUIActionMessages.NewBuildFolderActionDelegate_LABEL_NEW_BUILD_FOLDER, true,
                teamRepository) {

            protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    // This check runs inside the scheduled job, not in the caller of run, and
                    // before any dialog is opened.
                    boolean showFolders = fPreferenceStore.getBoolean("show_build_folders"); //$NON-NLS-1$
                    if (!showFolders) {
                        boolean response = BuildUIHelper
                                .showInfoQueryDialogSync(
                                        parentShell,
                                        BuildUIActionMessages.BuildFolderActionDelegate_ENABLE_FOLDERS_TITLE,
                                        BuildUIActionMessages.BuildFolderActionDelegate_ENABLE_FOLDERS_NEW_FOLDER_CONFIRMATION_MESSAGE);
                        // Declining leaves the preference unchanged and ends the job with an OK
                        // status, so nothing is reported and no dialog opens.
                        if (!response)
                            return Status.OK_STATUS;
                        // Accepting stores true for the preference before the properties dialog is
                        // queued, so the user is asked only while folders are hidden.
                        fPreferenceStore.setValue("show_build_folders", true); //$NON-NLS-1$
                    }

                    // SWT widgets may only be touched on the display thread, so the dialog is
                    // queued with asyncExec. The job then returns OK without waiting for the
                    // dialog to open or close.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The shell may have been closed while the job ran, so nothing
                                    // opens on a disposed shell.
                                    if (!parentShell.isDisposed()) {

                                        // The folder handle takes precedence. The process-area
                                        // form is used only when no parent folder was given.
                                        if (parentFolderHandle != null) {
                                            BuildFolderPropertiesDialog.openNewFolderDialog(parentShell, parentFolderHandle);
                                        } else {
                                            BuildFolderPropertiesDialog.openNewFolderDialog(parentShell, processAreaHandle);
                                        }
                                    }
                                }
                            });

                    return Status.OK_STATUS;
                } finally {
                    // Marks the monitor done on every exit path, including the early return after
                    // a declined prompt and any exception.
                    monitor.done();
                }
            }
        };

        newFolderJob.schedule();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

}
