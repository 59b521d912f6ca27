/*
 * Editor for a repository workspace, stream or snapshot, opened through the two static open
 * helpers under the single ID. createWorkingCopy builds one TeamPlaceWorkingCopy from the editor
 * input and registers a deletion listener on its underlying item. The header and the overview page
 * are both handed fWorkingCopy as it stands when they are created, so they get null if they are
 * built before createWorkingCopy runs. getSaveables wraps the working copy in a TeamPlaceSaveable.
 * Its save validates on the calling thread, then returns a job that saves and posts the follow-up
 * UI work back to the display thread. dispose undoes the listener registrations and drops every
 * reference.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.progress.IJobRunnable;

/**
 * Multi-page editor to display a repository workspace, stream or snapshot
 *
 */
public class TeamPlacePart2 extends ScmItemEditor implements IShowEditorInput {
    /**
     * Used by both open helpers, so workspace, stream and snapshot inputs all open in this one
     * editor type.
     */
    public static final String ID = "com.ibm.team.filesystem.ide.ui.TeamPlacePart"; //$NON-NLS-1$

    /**
     * Open editor for placeInput
     *
     * @param page
     * @param placeInput
     */
    public static void open(IWorkbenchPage page, TeamPlaceEditorInput placeInput) {
        try {
            // A PartInitException is only logged; the caller gets no return value or exception
            // telling it whether the editor opened.
            page.openEditor(placeInput, ID);
        } catch (PartInitException e) {
            StatusUtil.log(TeamPlacePart2.class, e);
        }
    }

    /**
     * Open editor for snapshotInput
     *
     * @param page
     * @param snapshotInput
     */
    public static void open(IWorkbenchPage page, SnapshotEditorInput snapshotInput) {
        try {
            // Snapshot inputs go through the same editor ID; setInput accepts both
            // SnapshotEditorInput and TeamPlaceEditorInput.
            page.openEditor(snapshotInput, ID);
        } catch (PartInitException e) {
            StatusUtil.log(TeamPlacePart2.class, e);
        }
    }

    /**
     * Adapts the editor's working copy to the workbench Saveable contract. Name, image, tooltip
     * and dirty state are all read live from the working copy. Equality and hashCode follow the
     * working copy, so two saveables over the same working copy count as one.
     */
    private class TeamPlaceSaveable extends Saveable {
        private final TeamPlaceWorkingCopy workingCopy;

        private TeamPlaceSaveable(TeamPlaceWorkingCopy workingCopy) {
            // Rejecting null here lets every delegating getter below call the working copy without
            // a check.
            Assert.isNotNull(workingCopy);
            this.workingCopy = workingCopy;
        }

        /**
         * @return the workingCopy
         */
        TeamPlaceWorkingCopy getWorkingCopy() {
            return workingCopy;
        }


        @Override
        public void doSave(IProgressMonitor monitor) throws CoreException {
            // Saving is implemented only in the overload that takes a shell provider; any caller
            // that reaches this form fails instead of saving.
            throw new UnsupportedOperationException();
        }


        /**
         * Runs in two phases. Commit and validation happen on the caller's thread, and a failure
         * ends the save before any job exists. On success it returns a job runnable that does the
         * actual save. Values the job needs later are captured before it runs, so the post-save UI
         * step sees the working copy's state from before the save.
         */
        @Override
        public IJobRunnable doSave(final IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException {
            // Commit pending changes before saving
            commit(monitor);
            // A non-OK status here stops the save. The status message is shown in the editor
            // header through the bound TeamPlacePart2_ErrorDuringSave text.
            IStatus status = workingCopy.validateForSave();
            if (!status.isOK()) {
                fHeader.setSaveError(NLS.bind(Messages.TeamPlacePart2_ErrorDuringSave, status.getMessage()));
                workingCopy.setShowingSavePermissionError(false);
                // The canceled monitor marks the save as not done, and the null return means no
                // background job is scheduled.
                monitor.setCanceled(true);
                return null;
            }

            // Clears any error left by an earlier failed attempt once validation passes.
            fHeader.setSaveError(null);
            // Captured on the caller's thread because the job may run in the background, where it
            // still needs a Display to post UI updates through asyncExec.
            final Display display = shellProvider.getShell().getDisplay();

            // True for a workspace or stream that has an original place or original snapshot. For
            // example, a workspace with getOriginalPlace() non-null gives true, and after the save
            // the input is replaced by an edit-mode input.
            final boolean fromWorkspaceOrSnapshot = (workingCopy.isWorkspace() || workingCopy.isStream()) && (workingCopy.getOriginalPlace() != null || workingCopy.getOriginalSnapshot() != null);
            final String name = workingCopy.getNameableName();
            // A stream being created also needs its input switched to edit mode after the save,
            // which is handled together with the flag above.
            final boolean bnewStream = workingCopy.isStream() && workingCopy.isCreation();
            return new IJobRunnable() {

                @Override
                public IStatus run(final IProgressMonitor monitor) {
                    try {
                        // A null current display means this thread is not the UI thread, so the
                        // save can block it directly.
                        if (Display.getCurrent() == null) {
                            // Not on the UI thread: save directly
                            workingCopy.save(monitor);
                        } else {

                            // On the UI thread: run the save as a background save operation
                            workingCopy.saveStarting();
                            // On the UI thread the save runs through runBackgroundSave, bracketed
                            // by saveStarting and saveDone. The progress label is the bound
                            // TeamPlacePart2_0 text with the item name.
                            WorkbenchUtil.runBackgroundSave(monitor, new Operation() {
                                @Override
                                public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                                    try {
                                        workingCopy.save(monitor);
                                    } catch (CoreException e) {
                                        // The Operation contract only allows
                                        // OperationFailedException, so the CoreException is
                                        // wrapped in a status.
                                        throw new OperationFailedException(StatusUtil.newStatus(this, e));
                                    }
                                }
                            }, NLS.bind(Messages.TeamPlacePart2_0, name));
                            workingCopy.saveDone();

                        }

                        // The success handling is posted to the UI thread because this code may
                        // run on a job thread. The isDisposed check covers an editor closed before
                        // the runnable executes.
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (isDisposed())
                                    return;

                                workingCopy.saveSucceeded();
                                if (fromWorkspaceOrSnapshot || bnewStream) {
                                    // Reloads the editor with an edit input for the saved
                                    // workspace wrapper, turning a creation or copy editor into a
                                    // normal edit editor.
                                    setInput(TeamPlaceEditorInput.newForEdit(workingCopy.getWorkspaceWrapper()));
                                }

                            }
                        });

                        // Make sure the working copy still handles changes to the
                        // workspace that it relies on.
                        IItem teamPlace = null;
                        // Chooses the item the same way as createWorkingCopy and dispose: the
                        // original snapshot for snapshots, otherwise the wrapper's workspace. This
                        // keeps dispose removing the listener for the item registered here.
                        if (workingCopy.isSnapshot()) {
                            teamPlace = workingCopy.getOriginalSnapshot();
                        } else if (workingCopy.getWorkspaceWrapper() != null) {
                            teamPlace = workingCopy.getWorkspaceWrapper().getWorkspace();
                        }
                        if (teamPlace != null) {
                            registerWorkspaceDeletedListener(teamPlace, workingCopy.getRepository());
                        }

                        // Clears the permission-error flag after a successful save.
                        workingCopy.setShowingSavePermissionError(false);
                        return Status.OK_STATUS;
                    } catch (final CoreException e) {
                        // The outcome is decided by the exception wrapped in the status, not by
                        // the CoreException itself.
                        final Throwable rootException = e.getStatus().getException();
                        // A cancel raised by process advice returns OK, so no error status is
                        // reported.
                        if (rootException instanceof TeamOperationCanceledException) {
                            // Operation was canceled, not a failure.
                            return Status.OK_STATUS;
                        }

                        // Permission denial also returns OK to the job. The error is surfaced only
                        // in the editor header, updated on the UI thread.
                        if (rootException instanceof PermissionDeniedException) {
                            display.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDisposed()) {

                                        // save succeeded anyway
                                        if (workingCopy.isCreation() && workingCopy.getWorkspaceConnection() != null) {
                                            // A creation that already has a workspace connection
                                            // is treated as saved even though the permission error
                                            // was raised.
                                            workingCopy.saveSucceeded();
                                        }

                                        Object data = ((PermissionDeniedException) rootException).getData();
                                        // When the exception's data equals this marker value, no
                                        // header error is set and the flag is left unchanged.
                                        if (!(data != null && data.equals("com.ibm.team.internal.filesystem.ui.operations.permission.denied"))) { //$NON-NLS-1$
                                            fHeader.setSaveError(NLS.bind(Messages.TeamPlacePart2_ErrorDuringSave, rootException.getMessage()));
                                            workingCopy.setShowingSavePermissionError(true);
                                        }
                                    }
                                }
                            });
                            return Status.OK_STATUS;
                        }

                        if (rootException instanceof ItemNotFoundException) {
                            // A missing item gets a message naming the place. It is returned as an
                            // error status whose CoreException keeps the root exception as its
                            // cause.
                            String message = NLS.bind(Messages.TeamPlacePart2_1, workingCopy.getPlaceName());
                            return StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, rootException)));
                        }

                        // Any other failure passes the original status through unchanged.
                        return e.getStatus();
                    } catch (OperationCanceledException e) {
                        // A plain cancellation becomes CANCEL_STATUS rather than an error.
                        return Status.CANCEL_STATUS;
                    }
                }
            };
        }


        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.Saveable#disableUI(org.eclipse.ui.IWorkbenchPart[], boolean)
         */
        @Override
        public void disableUI(IWorkbenchPart[] clients, boolean closing) {
            // Marks the working copy as saving while the workbench disables the client parts.
            // enableUI marks it done again.
            workingCopy.saveStarting();
            super.disableUI(clients, closing);
        }


        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.Saveable#enableUI(org.eclipse.ui.IWorkbenchPart[])
         */
        @Override
        public void enableUI(IWorkbenchPart[] clients) {
            workingCopy.saveDone();
            super.enableUI(clients);
        }


        @Override
        public boolean equals(Object object) {
            // Equal only for the same working copy instance, matching hashCode, which delegates to
            // that same object.
            if (!(object instanceof TeamPlaceSaveable))
                return false;
            TeamPlaceSaveable other = (TeamPlaceSaveable) object;
            if (getWorkingCopy() == other.getWorkingCopy())
                return true;
            return false;
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return getWorkingCopy().getNameableImage();
        }

        @Override
        public String getName() {
            return getWorkingCopy().getNameableName();
        }

        @Override
        public String getToolTipText() {
            return getWorkingCopy().getToolTipText();
        }

        @Override
        public int hashCode() {
            return getWorkingCopy().hashCode();
        }

        @Override
        public boolean isDirty() {
            return getWorkingCopy().isDirty();
        }
    };

    /**
     * Created once by createWorkingCopy and shared with the header, overview page and saveable. It
     * is null again after dispose.
     */
    private TeamPlaceWorkingCopy fWorkingCopy;
    private TeamPlaceHeader fHeader;
    private TeamPlaceOverviewPage fOverviewPage;
    /**
     * Created lazily by getSaveables and cleared in dispose, so the same instance is returned
     * between those calls.
     */
    private Saveable fSaveable;


    private void registerWorkspaceDeletedListener(IItem item, ITeamRepository repo) {
        // The listener is registered with the repository's item manager for this one item. dispose
        // removes it for the item it picks at that time.
        repo.itemManager().addItemChangeListener(item, getScmItemDeletedListener());
    }


    @Override
    protected void createWorkingCopy() {
        // The guard makes repeated calls create and register nothing more.
        if (fWorkingCopy == null) {
            fWorkingCopy = new TeamPlaceWorkingCopy(getEditorInput(), getPartSiteJobRunner(), getSite().getShell());
            fWorkingCopy.addListener(getWorkingCopyChangeListener());

            IItem item = null;
            if (fWorkingCopy.isSnapshot()) {
                item = fWorkingCopy.getOriginalSnapshot();
            } else if (fWorkingCopy.getWorkspaceWrapper() != null) {
                item = fWorkingCopy.getWorkspaceWrapper().getWorkspace();
            }
            if (item != null) {
                registerWorkspaceDeletedListener(item, fWorkingCopy.getRepository());
            }
        }
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor#getWorkingCopy()
     */
    @Override
    public ScmItemWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Object getAdapter(Class adapter) {
        // Lets other parts obtain the working copy by its concrete type. This returns null after
        // dispose.
        if (adapter == TeamPlaceWorkingCopy.class) {
            return fWorkingCopy;
        }
        return super.getAdapter(adapter);
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        // Created once and added to the header form as a managed part; later calls keep the
        // existing header.
        if (fHeader == null) {
            fHeader = new TeamPlaceHeader(this, headerForm, fWorkingCopy);
            headerForm.addPart(fHeader);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor#getEditorHeader()
     */
    @Override
    public ScmItemEditorHeader getEditorHeader() {
        return fHeader;
    }

    @Override
    protected void addPages() {
        try {
            // The overview page is the only page. If it fails to initialize, the exception is
            // logged and the editor stays open.
            fOverviewPage = new TeamPlaceOverviewPage(this, fWorkingCopy, getPartSiteJobRunner());
            addPage(fOverviewPage);

            TextActionHandler textActionHandler = getTextActionHandler();
            // When a text action handler exists, the page's text controls are hooked to it, which
            // routes cut, copy, paste and similar actions to them.
            if (textActionHandler != null) {
                fOverviewPage.addTextControls(textActionHandler);
            }

        } catch (PartInitException e) {
            // just log exception
            StatusUtil.log(this, e);
        }
    }

    @Override
    public String getHelpID() {
        String helpID = null;
        // Maps the working copy's mode to a help context. For example, NEW_STREAM and EDIT_STREAM
        // both give the stream help ID. Any mode not listed gives null.
        TeamPlaceWorkingCopy.MODE mode = fWorkingCopy.getMode();

        if (mode == TeamPlaceWorkingCopy.MODE.EDIT_STREAM || mode == TeamPlaceWorkingCopy.MODE.NEW_STREAM) {
            helpID = "com.ibm.team.filesystem.ide.ui.editor_stream"; //$NON-NLS-1$
        } else if (mode == TeamPlaceWorkingCopy.MODE.EDIT_WORKSPACE || mode == TeamPlaceWorkingCopy.MODE.NEW_WORKSPACE) {
            helpID = "com.ibm.team.filesystem.ide.ui.editor_repositoryworkspace"; //$NON-NLS-1$
        } else if (mode == TeamPlaceWorkingCopy.MODE.EDIT_SNAPSHOT) {
            helpID = "com.ibm.team.filesystem.ide.ui.editor_snapshot"; //$NON-NLS-1$
        }
        return helpID;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor#setFocus()
     */
    @Override
    public void setFocus() {
        // Give focus to the overview page when present
        if (fOverviewPage != null) {
            // Falls back to the base editor's focus handling only when no overview page exists.
            fOverviewPage.setFocus();
        } else {
            super.setFocus();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor#updateTitle()
     */
    @Override
    public void updateTitle() {
        // With no working copy, for example after dispose, the part name becomes empty and the
        // title image is left as it was.
        String name = ""; //$NON-NLS-1$
        if (fWorkingCopy != null) {
            name = fWorkingCopy.getNameableName();
            ResourceManager resourceManager = getResourceManager();
            if (resourceManager != null) {
                setTitleImage(getResourceManager().createImageWithDefault(fWorkingCopy.getNameableImage()));
            }
        }
        setPartName(name);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor#getItemNotFoundExceptionMessage()
     */
    @Override
    public String getItemNotFoundExceptionMessage() {
        // Returns null when there is no working copy to name.
        if (fWorkingCopy != null)
            return NLS.bind(Messages.TeamPlacePart2_1, fWorkingCopy.getPlaceName());
        else
            return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor#getLicenseNotGrantedExceptionMessage()
     */
    @Override
    public String getLicenseNotGrantedExceptionMessage() {
        String message = null;
        if (fWorkingCopy != null) {
            // The message depends on the kind of item. Streams and snapshots have their own texts,
            // and anything else uses the workspace text.
            if (fWorkingCopy.isStream()) {
                message = NLS.bind(Messages.TeamPlacePart2_3, fWorkingCopy.getPlaceName());
            } else if (fWorkingCopy.isSnapshot()) {
                message = NLS.bind(Messages.TeamPlacePart2_5, fWorkingCopy.getPlaceName());
            } else {
                message = NLS.bind(Messages.TeamPlacePart2_4, fWorkingCopy.getPlaceName());
            }
        }
        return message;
    }

    @Override
    public void dispose() {
        // Removes the deletion listener for the item chosen by the same rule used at registration.
        // It then detaches and disposes the working copy before clearing the fields and calling
        // super.
        if (fWorkingCopy != null) {
            IItem item = null;
            if (fWorkingCopy.isSnapshot()) {
                item = fWorkingCopy.getOriginalSnapshot();
            } else if (fWorkingCopy.getWorkspaceWrapper() != null) {
                item = fWorkingCopy.getWorkspaceWrapper().getWorkspace();
            }
            if (item != null) {
                fWorkingCopy.getRepository().itemManager().removeItemChangeListener(item, getScmItemDeletedListener());
            }
            fWorkingCopy.removeListener(getWorkingCopyChangeListener());
            fWorkingCopy.dispose();
            fWorkingCopy = null;
        }
        fSaveable = null;
        fOverviewPage = null;
        fHeader = null;
        super.dispose();
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#setInput(org.eclipse.ui.IEditorInput)
     */
    @Override
    protected void setInput(IEditorInput input) {
        // Only the two editor input kinds are accepted. Any other input makes Assert.isLegal throw
        // IllegalArgumentException before the input is stored.
        Assert.isLegal((input instanceof TeamPlaceEditorInput) || (input instanceof SnapshotEditorInput));
        super.setInput(input);
    }


    @Override
    public synchronized Saveable[] getSaveables() {
        // Lazy creation under synchronization, so concurrent callers share one saveable. With no
        // working copy, an empty array is returned and nothing is cached.
        if (fSaveable == null) {
            if (fWorkingCopy == null) {
                return new Saveable[] {};
            }

            fSaveable = new TeamPlaceSaveable(fWorkingCopy);
        }

        return new Saveable[] { fSaveable };
    }


    @Override
    public void showEditorInput(IEditorInput editorInput) {
        // Delegates to the overview page, so addPages must already have created it.
        fOverviewPage.showEditorInput(editorInput);
    }

}
