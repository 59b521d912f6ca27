/*
 * Editor for a single baseline, used both to create a new baseline and to edit an existing one, on
 * top of the shared SCM item editor. One working copy, created once, is shared by the header and
 * the overview page. It also supplies the part name, the error messages and the saveable. Saving
 * goes through the inner saveable: it commits pending edits, validates, then returns a job that
 * saves and, on success, re-points the editor input at the saved baseline. A repository
 * item-change listener on the baseline is registered once a baseline wrapper exists and removed on
 * dispose.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IBaseline;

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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.progress.IJobRunnable;

public class BaselineEditor extends ScmItemEditor  {

    /** The id for this particular editor. */
    public static final String ID= "com.ibm.team.filesystem.ide.ui.BaselineEditor"; //$NON-NLS-1$

    private BaselineEditorWorkingCopy fWorkingCopy;
    private BaselineEditorHeader fHeader;
    private BaselineEditorOverviewPage fOverviewPage;
    private Saveable fSaveable;

    /**
     * An open failure is logged and not rethrown, so callers get no signal that the editor did not
     * open.
     */
    public static void open(IWorkbenchPage page, BaselineEditorInput input) {
        try {
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(BaselineEditor.class, e);
        }
    }

    @Override
    protected void createWorkingCopy() {
        // The null check makes repeated calls reuse the first working copy, which the header and
        // pages are built on.
        if (fWorkingCopy == null) {
            fWorkingCopy = new BaselineEditorWorkingCopy(getEditorInput(), getPartSiteJobRunner(), getSite().getShell());
            fWorkingCopy.addListener(getWorkingCopyChangeListener());

            // When there is no wrapper yet, the deletion listener is registered later by the save
            // job, after a successful save.
            if (fWorkingCopy.getBaselineWrapper() != null) {
                registerBaselineDeletedListener(fWorkingCopy.getBaselineWrapper());
            }
        }
    }

    private void registerBaselineDeletedListener(BaselineWrapper wrapper) {
        ITeamRepository repo= wrapper.getRepository();
        IBaseline baseline= wrapper.getBaseline();
        // The listener comes from the base editor and watches this one baseline item in its
        // repository.
        repo.itemManager().addItemChangeListener(baseline, getScmItemDeletedListener());
    }

    @Override
    public ScmItemWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Exposes the working copy through the adapter mechanism; other adapter types go to the
        // base editor.
        if (adapter == BaselineEditorWorkingCopy.class) {
            return fWorkingCopy;
        }
        return super.getAdapter(adapter);
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        // The header is built only once, even if this method is called again.
        if (fHeader == null) {
            fHeader = new BaselineEditorHeader(this, headerForm, fWorkingCopy);
            headerForm.addPart(fHeader);
        }
    }

    @Override
    public ScmItemEditorHeader getEditorHeader () {
        return fHeader;
    }

    @Override
    protected void addPages() {
        try {
            // The overview page's text fields join global text actions only when the base editor
            // supplies a handler.
            fOverviewPage= new BaselineEditorOverviewPage(this, fWorkingCopy, getPartSiteJobRunner());
            addPage(fOverviewPage);

            TextActionHandler textActionHandler = getTextActionHandler();
            if (textActionHandler != null) {
                fOverviewPage.addTextControls(textActionHandler);
            }
        } catch (PartInitException e) {
            // Page creation failures are logged and not rethrown.
            StatusUtil.log(this, e);
        }
    }

    @Override
    public String getHelpID() {
        return "com.ibm.team.filesystem.ide.ui.editor_baseline"; //$NON-NLS-1$
    }

    @Override
    public void setFocus() {
        if (fOverviewPage != null) {
            fOverviewPage.setFocus();
        } else {
            super.setFocus();
        }
    }

    @Override
    public void updateTitle() {
        // The name stays empty until a working copy exists. Creation mode shows the name being
        // entered; edit mode shows the stored baseline name.
        String name= ""; //$NON-NLS-1$
        if (fWorkingCopy != null) {
            if (fWorkingCopy.getMode().isCreation())
                name= fWorkingCopy.getNewBaselineName();
            else
                name= fWorkingCopy.getBaselineName();
        }

        setPartName(name);
        ResourceManager resourceManager = getResourceManager();
        // Without a resource manager, only the part name is updated.
        if (resourceManager != null) {
            setTitleImage(resourceManager.createImageWithDefault(ImagePool.BASELINE));
        }
    }

    @Override
    public String getItemNotFoundExceptionMessage() {
        // Both message getters return null without a working copy, for example after dispose.
        if (fWorkingCopy != null) {
            return NLS.bind(Messages.BaselineEditor_BaselineDeleted, fWorkingCopy.getBaselineName());
        }
        return null;
    }

    @Override
    public String getLicenseNotGrantedExceptionMessage() {
        if (fWorkingCopy != null) {
            return NLS.bind(Messages.BaselineEditor_MissingRequiredLicense, fWorkingCopy.getBaselineName());
        }
        return null;
    }

    @Override
    public void dispose() {
        // Teardown order: remove the repository and working-copy listeners, dispose the working
        // copy, clear the fields, then let the base class finish.
        if (fWorkingCopy != null) {
            BaselineWrapper wrapper = fWorkingCopy.getBaselineWrapper();
            if (wrapper != null){
                wrapper.getRepository().itemManager().removeItemChangeListener(wrapper.getBaseline(), getScmItemDeletedListener());
            }
            fWorkingCopy.removeListener(getWorkingCopyChangeListener());
            fWorkingCopy.dispose();
            fWorkingCopy= null;
        }

        // With fWorkingCopy also null, a later getSaveables call returns an empty array instead of
        // a stale saveable.
        fSaveable = null;
        fOverviewPage= null;
        fHeader= null;
        super.dispose();
    }

    @Override
    protected void setInput(IEditorInput input) {
        // Any other input type fails this assertion, including the input set again after a save.
        Assert.isLegal(input instanceof BaselineEditorInput);
        super.setInput(input);
    }

    @Override
    public Saveable[] getSaveables() {
        // Created lazily and then reused, so the workbench sees the same saveable on each call.
        // Without a working copy there is nothing to save.
        if (fSaveable == null) {
            if (fWorkingCopy == null) {
                return new Saveable[0];
            }
            fSaveable = new BaselineSaveable(fWorkingCopy);
        }
        return new Saveable[]{fSaveable};
    }

    /**
     * Saveable bound to one working copy. Two instances count as equal when they wrap the same
     * working copy object.
     */
    private class BaselineSaveable  extends Saveable {

        private final BaselineEditorWorkingCopy fWorkingCopy;

        private BaselineSaveable(BaselineEditorWorkingCopy workingCopy) {
            Assert.isNotNull(workingCopy);
            this.fWorkingCopy= workingCopy;
        }

        public BaselineEditorWorkingCopy getWorkingCopy() {
            return fWorkingCopy;
        }

        @Override
        public String getName() {
            // Same name rule as updateTitle, but null becomes the empty string so callers never
            // receive null.
            String name= null;
            BaselineEditorWorkingCopy wc= getWorkingCopy();
            if (wc.getMode().isCreation())
                name= wc.getNewBaselineName();
            else
                name= wc.getBaselineName();
            if (name == null)
                name= ""; //$NON-NLS-1$
            return name;
        }

        @Override
        public String getToolTipText() {
            String toolTip= null;
            BaselineEditorWorkingCopy wc= getWorkingCopy();
            // Creation mode uses the new name as the tooltip; edit mode asks the working copy for
            // its tooltip.
            if (wc.getMode().isCreation()) {
                toolTip= wc.getNewBaselineName();
            } else {
                toolTip= wc.getToolTipText();
            }
            if (toolTip == null) {
                toolTip= ""; //$NON-NLS-1$
            }
            return toolTip;
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return ImagePool.BASELINE;
        }

        @Override
        public boolean isDirty() {
            return getWorkingCopy().isDirty();
        }

        @Override
        public void doSave(IProgressMonitor monitor) throws CoreException {
            // Saving only works through the overload below that returns a job; this one always
            // throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public IJobRunnable doSave(IProgressMonitor monitor, IShellProvider shellProvider) throws CoreException {
            // Pending edits are committed first, so validation checks the latest values.
            commit(monitor);

            IStatus status= fWorkingCopy.validateForSave();
            // A failed validation shows its message in the header, clears the permission-error
            // flag, cancels the monitor and returns null, so no job runs.
            if (!status.isOK()) {
                fHeader.setSaveError(NLS.bind(Messages.BaselineEditor_ErrorDuringSave, status.getMessage()));
                fWorkingCopy.setShowingSavePermissionError(false);
                monitor.setCanceled(true);
                return null;
            } else {
                fHeader.setSaveError(null);
            }

            // The display and baseline name are captured now, on the calling thread, for use
            // inside the job.
            final Display display = shellProvider.getShell().getDisplay();
            final String baselineName= fWorkingCopy.getBaselineName();
            return new IJobRunnable() {
                @Override
                public IStatus run(IProgressMonitor monitor) {
                    try {
                        // Off the UI thread, the save runs directly. On the UI thread, it runs as
                        // a background save operation between saveStarting and saveDone, with any
                        // CoreException rethrown as OperationFailedException as that operation API
                        // requires.
                        if (Display.getCurrent() == null) {
                            fWorkingCopy.save(monitor);
                        } else {
                            fWorkingCopy.saveStarting();
                            WorkbenchUtil.runBackgroundSave(monitor, new Operation() {
                                @Override
                                public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                                    try {
                                        fWorkingCopy.save(monitor);
                                    } catch (CoreException e) {
                                        throw new OperationFailedException(StatusUtil.newStatus(this, e));
                                    }
                                }
                            }, NLS.bind(Messages.BaselineEditor_SaveBaseline, baselineName));
                            fWorkingCopy.saveDone();
                        }
                        // These updates touch the editor, so they are queued onto the UI thread,
                        // and the disposed check covers an editor closed in the meantime. The new
                        // edit input points the editor at the saved baseline wrapper.
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (isDisposed()) {
                                    return;
                                }
                                fWorkingCopy.saveSucceeded();
                                setInput(BaselineEditorInput.newForEdit(fWorkingCopy.getBaselineWrapper()));
                            }
                        });
                        // Once the save has produced a wrapper, the deletion listener is
                        // registered for it.
                        if (fWorkingCopy.getBaselineWrapper() != null){
                            registerBaselineDeletedListener(fWorkingCopy.getBaselineWrapper());
                        }
                        return Status.OK_STATUS;
                    } catch (CoreException e) {
                        final Throwable rootException= e.getStatus().getException();
                        if (rootException instanceof TeamOperationCanceledException) {
                            // A cancelled team operation is not reported as an error
                            return Status.OK_STATUS;
                        }
                        // A permission failure is shown in the header on the UI thread, and the
                        // job returns OK so it reports no error of its own.
                        if(rootException instanceof PermissionDeniedException) {
                            display.asyncExec(new Runnable() {
                                public void run() {
                                    if(!isDisposed()) {
                                        fHeader.setSaveError(NLS.bind(Messages.BaselineEditor_ErrorDuringSave, rootException.getMessage()));
                                        fWorkingCopy.setShowingSavePermissionError(true);
                                    }
                                }
                            });
                            return Status.OK_STATUS;
                        }
                        // A missing baseline returns a status with the "baseline deleted" message,
                        // wrapping the root cause inside a CoreException.
                        if(rootException instanceof ItemNotFoundException) {
                            String message= NLS.bind(Messages.BaselineEditor_BaselineDeleted, baselineName);
                            return StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, rootException)));
                        }
                        // Any other failure returns the original status unchanged.
                        return e.getStatus();
                    } catch (OperationCanceledException e) {
                        // A cancelled save is reported as a cancel status, not an error.
                        return Status.CANCEL_STATUS;
                    }
                }
            };
        }

        @Override
        public void disableUI(IWorkbenchPart[] parts, boolean closing) {
            // While the workbench disables the part's UI for a save, the working copy is marked as
            // saving; enableUI clears the mark.
            fWorkingCopy.saveStarting();
            super.disableUI(parts, closing);
        }

        @Override
        public void enableUI(IWorkbenchPart[] parts) {
            fWorkingCopy.saveDone();
            super.enableUI(parts);
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BaselineSaveable)) {
                return false;
            }
            BaselineSaveable other = (BaselineSaveable) object;
            // Equality is identity of the wrapped working copy, not equality of its contents.
            if (getWorkingCopy() == other.getWorkingCopy()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: saveables that are equal share one working copy and so one
            // hash.
            return getWorkingCopy().hashCode();
        }
    }
}
