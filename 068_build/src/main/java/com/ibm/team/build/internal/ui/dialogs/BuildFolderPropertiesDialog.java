/*
 * Shows a modal dialog for naming a build folder and choosing its process area, for either an
 * existing folder or a new one. Opening it runs a background job that fetches the folder (or
 * builds a new folder from its parent folder's or a given process area) and then hands the results
 * to the UI thread, which fills in and enables the controls. Editing the name or browsing for a
 * process area updates the shared fields and re-runs validation, which drives the OK button.
 * Pressing OK saves a working copy in a second job and closes the dialog only after the save
 * succeeds.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.ui.actions.BuildUIActionMessages;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to edit properties of a new or existing build folder.
 */
public class BuildFolderPropertiesDialog extends Dialog {

    /**
     * Holds the folder name; its modify listener keeps fName in step and re-validates on every
     * change, including changes made by update().
     */
    private Text fTextName;
    /**
     * Error marker on the name field; validate() shows it for an empty or too-long name and hides
     * it by clearing its image.
     */
    private ControlDecoration fTextNameDecoration;
    private Text fTextProcessArea;

    /**
     * Process area the folder will be saved with; null until the fetch job finishes, which keeps
     * validate() from enabling OK.
     */
    private IProcessArea fProcessArea;
    /**
     * Repository taken from the fetched process area's origin and used by the save job; set only
     * in handleAsyncUpdateComplete.
     */
    private ITeamRepository fTeamRepository;
    /**
     * Mirrors the name field; starts as the pending label so the field shows it until the real
     * name arrives.
     */
    private String fName;
    /**
     * The fetched folder, or a working copy of a newly created one; null until the fetch
     * completes, and saveFolder() reads it.
     */
    private IBuildFolder fBuildFolder;
    private Button fBrowseButton;
    /**
     * Chooses between editing an existing folder and creating a new one, and selects the job names
     * and shell title.
     */
    private boolean fIsNewItem;
    /**
     * Only the fetch job is stored here, so cancelPressed() cancels the fetch and never a running
     * save.
     */
    private TeamBuildJob fTeamBuildJob;
    /**
     * The folder to edit when editing, the parent of the new folder when creating, or null when a
     * new folder gets its process area from fInitialProcessAreaHandle.
     */
    private IBuildFolderHandle fFolderHandle;
    /**
     * Read only when fFolderHandle is null, both for the fetch job's repository and for the new
     * folder's process area.
     */
    private IProcessAreaHandle fInitialProcessAreaHandle;

    /**
     * Constructor to edit a new or existing build folder.
     * 
     * @param parentShell
     *            the parent shell
     * @param folderHandle
     *            the existing folder to edit or the new parent folder
     * @param initialProcessAreaHandle
     *            the new build folder's initial process area
     * @param isNewItem
     *            <code>true</code> if a new folder is being edited
     */
    private BuildFolderPropertiesDialog(Shell parentShell, IBuildFolderHandle folderHandle,
            IProcessAreaHandle initialProcessAreaHandle, boolean isNewItem) {
        super(parentShell);
        // Close box and border only, so the shell has no resize or maximize trimming.
        setShellStyle(SWT.CLOSE | SWT.BORDER);
        setBlockOnOpen(true);
        fName = BuildUIDialogMessages.PENDING_LABEL;
        fIsNewItem = isNewItem;
        fFolderHandle = folderHandle;
        fInitialProcessAreaHandle = initialProcessAreaHandle;
    }

    /**
     * Opens the dialog to edit a build folder.
     * 
     * @param parentShell
     *            the parent shell
     * @param buildFolderHandle
     *            the build folder to edit
     */
    public static void openEditFolderDialog(Shell parentShell, IBuildFolderHandle buildFolderHandle) {
        // An existing folder is edited: no initial process area and isNewItem false, so the fetch
        // job loads this folder itself.
        BuildFolderPropertiesDialog dialog = new BuildFolderPropertiesDialog(parentShell, buildFolderHandle, null, false);
        dialog.open();
    }

    /**
     * Opens the dialog to edit a new build folder.
     * 
     * @param parentShell
     *            the parent shell
     * @param parentBuildFolderHandle
     *            the parent build folder for the new folder
     */
    public static void openNewFolderDialog(Shell parentShell, IBuildFolderHandle parentBuildFolderHandle) {
        // The handle is the parent, so the new folder takes the parent folder's process area.
        BuildFolderPropertiesDialog dialog = new BuildFolderPropertiesDialog(parentShell, parentBuildFolderHandle, null, true);
        dialog.open();
    }

    /**
     * Opens the dialog to edit a new build folder.
     * 
     * @param parentShell
     *            the parent shell
     * @param processAreaHandle
     *            the process area to associate with the new build folder
     */
    public static void openNewFolderDialog(Shell parentShell, IProcessAreaHandle processAreaHandle) {
        // With no parent folder, the fetch job reads the repository and the process area from this
        // handle.
        BuildFolderPropertiesDialog dialog = new BuildFolderPropertiesDialog(parentShell, null, processAreaHandle, true);
        dialog.open();
    }

    /**
     * Controls must exist before the fetch starts, because its completion callback writes to the
     * text fields, the browse button and the OK button.
     */
    public void create() {
        super.create();

        /*
         * Fetches the folder item.
         */
        fetchAndUpdate(fFolderHandle);
    }

    /**
     * Fetch the build folder item and update UI
     */
    private void fetchAndUpdate(final IBuildFolderHandle buildFolderHandle) {
        // Runs the fetch off the UI thread; the repository comes from the folder handle when
        // present, otherwise from the initial process area handle.
        TeamBuildJob fetchFolderJob = new TeamBuildJob(
                BuildUIDialogMessages.BuildFolderPropertiesDialog_FETCHING_FOLDER_JOB_NAME, true,
                buildFolderHandle != null ? (ITeamRepository) buildFolderHandle.getOrigin()
                        : (ITeamRepository) fInitialProcessAreaHandle.getOrigin()) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // Two work units in every branch: one per fetch on the existing and parent paths,
                // or both units for the single process-area fetch.
                monitor.beginTask(this.getName(), 2);
                try {
                    IBuildFolder folderToModify;
                    IProcessArea processArea;

                    // Editing path: load the folder, then the process area it points to.
                    if (!fIsNewItem) {
                        /*
                         * Fetch the latest version and process area of this
                         * build folder.
                         */
                        folderToModify = (IBuildFolder) getJobTeamRepository().itemManager().fetchCompleteItem(buildFolderHandle,
                                1, new SubProgressMonitor(monitor, 1));
                        processArea = (IProcessArea) getJobTeamRepository().itemManager().fetchCompleteItem(
                                folderToModify.getProcessArea(), 0, new SubProgressMonitor(monitor, 1));

                    } else {
                        IBuildFolder parentFolder = null;

                        /*
                         * If parent handle was provided, then create a new
                         * folder with the parent folder's process area
                         */
                        if (buildFolderHandle != null) {
                            // The parent folder is fetched so the new folder can be created under
                            // it and share its process area.
                            parentFolder = (IBuildFolder) getJobTeamRepository().itemManager().fetchCompleteItem(
                                    buildFolderHandle, 1, new SubProgressMonitor(monitor, 1));
                            processArea = (IProcessArea) getJobTeamRepository().itemManager().fetchCompleteItem(
                                    parentFolder.getProcessArea(), 0, new SubProgressMonitor(monitor, 1));
                        } else {
                            /*
                             * Otherwise use the input handle's process area
                             */
                            processArea = (IProcessArea) getJobTeamRepository().itemManager().fetchCompleteItem(
                                    fInitialProcessAreaHandle, 0, new SubProgressMonitor(monitor, 2));
                        }

                        /*
                         * Create a new folder
                         */
                        folderToModify = (IBuildFolder) BuildItemFactory.createBuildFolder(parentFolder,
                                BuildUIActionMessages.NewBuildFolderActionDelegate_DEFAULT_FOLDER_NAME, processArea)
                                .getWorkingCopy();

                    }

                    // Widget access must happen on the display thread, so the results are handed
                    // over asynchronously instead of applied from the job thread.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            handleAsyncUpdateComplete(folderToModify, processArea);
                        }
                    });

                } catch (TeamRepositoryException e) {
                    // A failed fetch leaves nothing to edit, so the dialog is closed if the user
                    // has not already closed it.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            if (getShell() != null && !getShell().isDisposed()) {
                                close();
                            }
                        }
                    });

                    // The error status carries the exception back to the job; other exception
                    // types are not caught here and leave runProtected.
                    return new Status(IStatus.ERROR, "com.ibm.team.build.ui",
                            BuildUIDialogMessages.BuildFolderPropertiesDialog_FETCHING_FOLDER_ERROR_MESSAGE, e);

                } finally {
                    monitor.done();
                }

                return Status.OK_STATUS;

            }
        };

        fTeamBuildJob = fetchFolderJob;
        fetchFolderJob.schedule();

    }

    /**
     * Store the fetched build folder and process area objects. Enable the UI
     * controls after build folder has been fetched.
     */
    private void handleAsyncUpdateComplete(IBuildFolder buildFolder, IProcessArea processArea) {
        // The user may have cancelled or closed the dialog while the job ran; touching disposed
        // widgets would then fail.
        if (getShell() == null || getShell().isDisposed()) {
            return;
        }

        fBuildFolder = buildFolder;
        fName = buildFolder.getName();
        fProcessArea = processArea;
        // Taking the repository from the process area means the save job targets the same
        // repository the folder was loaded from.
        fTeamRepository = (ITeamRepository) fProcessArea.getOrigin();
        // update() replaces the pending labels; setting the name text fires the modify listener,
        // and validate() then enables OK once name and process area are valid.
        update();
        validate();

        fTextName.setEnabled(true);
        fBrowseButton.setEnabled(true);
        fTextProcessArea.setEnabled(true);
        // Selecting the whole name lets the user overwrite the default or current name by typing
        // straight away.
        fTextName.setSelection(0, fTextName.getText().length());
        fTextName.setFocus();
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite) super.createDialogArea(parent);
        // Three columns: the name row is a label plus a text spanning two cells, and the process
        // area row is a label, a read-only text and the browse button.
        GridLayout layout = new GridLayout(3, false);
        layout.marginLeft = 4;
        layout.marginRight = 4;
        layout.marginTop = 4;
        composite.setLayout(layout);

        // The 500-pixel width hint gives the dialog a fixed default width regardless of the name's
        // length.
        composite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(500, SWT.DEFAULT).create());

        Label labelName = new Label(composite, SWT.NONE);
        labelName.setText(BuildUIDialogMessages.BuildFolderPropertiesDialog_FOLDER_NAME_LABEL);
        labelName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        fTextName = new Text(composite, SWT.BORDER);
        fTextName.setEnabled(false); // Disable until folder has been fetched.
        fTextName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
        fTextName.setText(fName);
        fTextNameDecoration = new ControlDecoration(fTextName, SWT.CENTER);
        fTextName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                fName = fTextName.getText();
                validate();
            }
        });

        Label labelprocessArea = new Label(composite, SWT.NONE);
        labelprocessArea.setText(BuildUIDialogMessages.BuildFolderPropertiesDialog_PROCESS_AREA_LABEL);
        labelprocessArea.setToolTipText(BuildUIDialogMessages.BuildFolderPropertiesDialog_PROCESS_AREA_TOOLTIP);
        labelprocessArea.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        fTextProcessArea = new Text(composite, SWT.BORDER);
        // The process area field is never editable; it changes only through the browse button,
        // which sets fProcessArea and calls update().
        fTextProcessArea.setText(BuildUIDialogMessages.PENDING_LABEL);
        fTextProcessArea.setEnabled(false); // Disable until folder has been
                                            // fetched.
        fTextProcessArea.setEditable(false);
        fTextProcessArea.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        fBrowseButton = new Button(composite, SWT.NONE);
        fBrowseButton.setEnabled(false); // Disable until folder has been
                                            // fetched.

        fBrowseButton.setText(BuildUIDialogMessages.BuildFolderPropertiesDialog_BROWSE_BUTTON_LABEL);
        // Enabled only after the fetch, so fProcessArea is non-null whenever this listener runs.
        fBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ProcessAreaSelectionDialog processAreaSelectionDialog = new ProcessAreaSelectionDialog(getParentShell(), false);
                // Candidates come from the repository that owns the current process area.
                processAreaSelectionDialog.setInput((ITeamRepository) fProcessArea.getOrigin());
                
                // Only accept a process area that belongs to the original project area
                processAreaSelectionDialog.addFilter(new ViewerFilter() {
                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                        if (element instanceof IProcessArea) {
                            IProcessArea processArea = (IProcessArea) element;
                            // Compares by item id, so a process area qualifies only when its
                            // project area is the same item as the current one's; elements that
                            // are not process areas, such as tree nodes, stay visible.
                            return processArea.getProjectArea().sameItemId(fProcessArea.getProjectArea());
                        } 
                        return true;
                    }
                });
                processAreaSelectionDialog.open();
                // A null selection, for example after the selection dialog is cancelled, keeps the
                // current process area.
                if (processAreaSelectionDialog.getSelectedProcessArea() != null){
                    fProcessArea = processAreaSelectionDialog.getSelectedProcessArea();
                }
                update();
                validate();
            }

        });

        composite.pack();

        return composite;
    }

    /**
     * OK starts disabled here; validate() is the only code that enables it, and the first call
     * that can do so comes after the fetch.
     */
    public Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);

        /*
         * Disable save button until folder has been loaded.
         */
        getButton(Dialog.OK).setEnabled(false);

        return control;
    }

    /**
     * Saves the name and process area held in the fields, on a job bound to the repository
     * captured at fetch time.
     */
    private void saveFolder() {

        String jobName;
        if (fIsNewItem) {
            jobName = BuildUIDialogMessages.BuildFolderPropertiesDialog_SAVE_NEW_BUILD_FOLDER_JOB_NAME;
        } else {
            jobName = BuildUIDialogMessages.BuildFolderPropertiesDialog_SAVE_EXISTING_BUILD_FOLDER_JOB_NAME;
        }

        TeamBuildJob newFolderJob = new TeamBuildJob(jobName, true, fTeamRepository) {

            protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException {
                monitor.beginTask(getName(), 1);
                try {
                    /*
                     * We work on a working copy of the build folder.
                     */
                    IBuildFolder workingFolder = (IBuildFolder) fBuildFolder.getWorkingCopy();
                    // Values come from fName and fProcessArea rather than the widgets, which the
                    // job thread must not read.
                    workingFolder.setName(fName);
                    workingFolder.setProcessArea(fProcessArea);

                    /*
                     * Save the working copy of the item to the server.
                     */
                    ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(getJobTeamRepository());
                    buildClient.save(workingFolder, new SubProgressMonitor(monitor, 1));
                    // Closing waits for a successful save, so on failure the dialog stays open
                    // with the user's input intact.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            close();
                        }
                    });

                } catch (TeamRepositoryException e) {
                    // okPressed() disabled OK before the save, so re-validating on the UI thread
                    // re-enables it and the user can retry; the exception is then rethrown to the
                    // job.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            validate();
                        }
                    });
                    throw e;
                } finally {
                    monitor.done();
                }

                return Status.OK_STATUS;
            }

        };
        newFolderJob.schedule();
    }

    protected void cancelPressed() {
        // Stops a fetch that may still be running; handleAsyncUpdateComplete also checks for a
        // disposed shell in case the result arrives anyway.
        fTeamBuildJob.cancel();
        super.cancelPressed();
    }

    /**
     * super.okPressed() is not called, so the dialog does not close here; the save job closes it
     * on success.
     */
    protected void okPressed() {
        /*
         * Disable save button until folder has been saved.
         */
        getButton(Dialog.OK).setEnabled(false);

        saveFolder();
    }

    /**
     * Pushes the fields into the widgets, each guarded so a closed dialog is skipped; fName is
     * written back to itself through the modify listener.
     */
    private void update() {
        if (fProcessArea != null && !fTextProcessArea.isDisposed()) {
            fTextProcessArea.setText(fProcessArea.getName());
        }

        if (fName != null && !fTextName.isDisposed()) {
            fTextName.setText(fName);
        }
    }

    /**
     * Works out whether OK may be enabled: the name must be non-empty and within the attribute's
     * length limit, and a process area must be set.
     */
    private void validate() {
        if (!getShell().isDisposed()) {

            // getButton returns null before the button bar exists, such as when the modify
            // listener fires during createDialogArea, so validation is skipped then.
            Button okButton = getButton(Dialog.OK);

            if (okButton != null) {
                boolean isValid = true;

                /*
                 * Check if folder name is empty
                 */
                if (fTextName.getText().length() == 0) {
                    fTextNameDecoration
                            .setDescriptionText(BuildUIDialogMessages.BuildFolderPropertiesDialog_NAME_DECORATOR_EMPTY_NAME);
                    isValid = false;
                } else {
                    /*
                     * Check if the folder name exceeds the maximum length of
                     * the attribute.
                     */
                    String validatedName = ItemHelper.validateStringAttributeLength(fTextName.getText(), IBuildFolder.ITEM_TYPE,
                            IBuildFolder.PROPERTY_NAME);
                    if (!validatedName.equals(fTextName.getText())) {
                        fTextNameDecoration
                                .setDescriptionText(BuildUIDialogMessages.BuildFolderPropertiesDialog_NAME_DECORATOR_TOO_LONG_NAME);
                        fTextNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
                                FieldDecorationRegistry.DEC_ERROR).getImage());
                        isValid = false;
                    }
                }

                if (!isValid) {
                    fTextNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
                            FieldDecorationRegistry.DEC_ERROR).getImage());
                } else {
                    // A null image hides the decoration, so the description text left from an
                    // earlier error is not shown.
                    fTextNameDecoration.setImage(null);
                }

                /*
                 * Check for null process area.
                 */
                if (fProcessArea == null) {
                    // A missing process area blocks saving but sets no decoration on either field.
                    isValid = false;
                }

                /*
                 * Now determine if we can disable or re-enable the 'OK' button
                 */
                if (okButton.getEnabled() ^ isValid) {
                    okButton.setEnabled(isValid);
                }
            }
        }
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title follows fIsNewItem, set once in the constructor.
        if (fIsNewItem) {
            shell.setText(BuildUIDialogMessages.BuildFolderPropertiesDialog_TITLE_NEW_FOLDER);
        } else {
            shell.setText(BuildUIDialogMessages.BuildFolderPropertiesDialog_TITLE_EXISTING_FOLDER);
        }

    }
}
