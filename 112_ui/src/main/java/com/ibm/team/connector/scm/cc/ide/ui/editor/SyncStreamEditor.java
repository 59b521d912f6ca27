/*
 * Provides the multi-page form editor for one sync stream. createPageContainer builds a single
 * SyncStreamWorkingCopy and its job runner, and that working copy is then shared by the three
 * pages, the header part and a lazily created Saveable. A save goes through SyncStreamSaveable: it
 * commits the pages, runs a quick validation on the calling thread, then returns a job that runs a
 * longer validation and the save. When that job finishes, it resets the editor input on the
 * display thread. Validation failures cancel the monitor and appear in the header's message
 * manager, keyed by ERROR_CLASS, and a change listener forwards the working copy's dirty changes
 * to the workbench.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.ui.editor.TeamFormEditor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IJobRunnable;

/**
 * Main editor for Sync Stream (SC-SCM Connector) under CC
 * 
 */
public class SyncStreamEditor extends TeamFormEditor implements ISaveablesSource, IShowEditorInput {
    /**
     * Id passed to IWorkbenchPage.openEditor by open().
     */
    public static final String EDITOR_ID = "com.ibm.team.connector.scm.cc.ide.ui.SyncStreamEditor"; //$NON-NLS-1$
    private SyncStreamGeneralPage m_generalPage;
    private SyncStreamClearCasePage m_ccPage;
    private SyncStreamJazzPage m_jazzPage;
    /**
     * Created on the first getSaveables call that finds a working copy, then returned on every
     * later call.
     */
    private Saveable m_saveable;
    private SyncStreamEditorHeader m_headerPart;
    /**
     * Built in createPageContainer and handed to the working copy; its reportProblem turns
     * operation failures into error dialogs.
     */
    private PartSiteJobRunner m_runner;
    /**
     * Null before createPageContainer runs and again after dispose; isDisposed, isDirty and
     * getSaveables all test for that.
     */
    private SyncStreamWorkingCopy m_workingCopy;
    /**
     * Taken from the header form in createHeaderContents; addErrorMsg, removeErrorMsg and
     * removeAllMessages use it.
     */
    private IMessageManager m_msgMgr;

    /**
     * Used as message keys, so adding a second message of the same class replaces the first in the
     * message manager.
     */
    public enum ERROR_CLASS {
        SAVE, INVALID_INSTALL_LOCATION
    };

    /**
     * The ordinals must match the order in which addPages adds pages, because getOurCurrentPage
     * compares them to the active page index; for example, index 1 maps to CLEARCASE_PAGE and so
     * to m_ccPage.
     */
    private enum Pages {
        GENERAL_PAGE, CLEARCASE_PAGE, JAZZ_PAGE
    }

    private class SyncStreamSaveable extends Saveable {

        private final SyncStreamWorkingCopy m_workingCopy;

        private SyncStreamSaveable(SyncStreamWorkingCopy workingCopy) {
            Assert.isNotNull(workingCopy);
            m_workingCopy = workingCopy;
        }

        SyncStreamWorkingCopy getWorkingCopy() {
            return m_workingCopy;
        }

        @Override
        public void doSave(IProgressMonitor monitor) throws CoreException {
            throw new UnsupportedOperationException();
        }

        @Override
        public IJobRunnable doSave(final IProgressMonitor monitor, final IShellProvider shellProvider) {
            // Runs the editor superclass's doSave before validation reads the working copy.
            commit(monitor);

            // Do some sanity checks before the back-ground save.  Errors in these paths need to
            // be reported in the same way as background save errors
            IStatus status = m_workingCopy.validateForSave();
            // On a failed quick check, handleStatus has already cancelled the monitor and queued
            // the message, and returning null schedules no background job.
            if (!handleStatus(status, monitor))
                return null;

            // Runs only after the quick check passes, so messages left over from an earlier failed
            // save are cleared here.
            removeAllMessages();

            // Captured now, on the thread that calls doSave, because the returned runnable uses
            // both later.
            final Display display = shellProvider.getShell().getDisplay();
            final String name = m_workingCopy.getName();

            return
                new IJobRunnable() {

                    public IStatus run(final IProgressMonitor monitor) {
                        try {
                            // Off the UI thread the long validation runs and then the save runs
                            // directly; on the UI thread the save is handed to
                            // WorkbenchUtil.runBackgroundSave with a task name built from the
                            // stream name, and the long validation is not run.
                            if (!InteropPlugin.isUIThread()) {
                                IStatus status = m_workingCopy.longValidateForSave();
                                if (!handleStatus(status, monitor))
                                    return Status.CANCEL_STATUS;

                                m_workingCopy.save(monitor);

                            } else {
                                WorkbenchUtil.runBackgroundSave(monitor, new Operation() {
                                    @Override
                                    public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                                        m_workingCopy.save(monitor);
                                    }
                                }, NLS.bind(Messages.SyncStreamEditor_SAVING_SYNC_STREAM_TASK, name));
                            }

                            // Editor state is updated on the display thread; the isDisposed check
                            // skips the update if the editor was closed meanwhile, since
                            // m_workingCopy is null then.
                            display.asyncExec(new Runnable() {
                                public void run() {
                                    if (isDisposed())
                                        return;

                                    m_workingCopy.saveSucceeded();
                                    // The new input wraps the saved stream, so it passes the
                                    // SyncStreamEditorInput check in setInput.
                                    SyncStreamEditor.this.setInput(new SyncStreamEditorInput(m_workingCopy.getSyncStream()));
                                }
                            });

                        } catch (CoreException ex) {

                        } catch (OperationCanceledException ex) {
                            return Status.CANCEL_STATUS;
                        }

                        return Status.OK_STATUS;
                    }
                };
        }

        /**
         * Returns true for an OK status. Otherwise it cancels the monitor, queues an
         * ERROR_CLASS.SAVE message through asyncExec (it may run on a job thread), and returns
         * false. The message severity follows the status, so a WARNING status shows as a warning
         * even though the save stops.
         */
        private boolean handleStatus(final IStatus status, IProgressMonitor monitor) {
            if (!status.isOK()) {
                monitor.setCanceled(true);
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        addErrorMsg(SyncStreamEditor.ERROR_CLASS.SAVE,
                                NLS.bind(Messages.SyncStreamEditor_SAVE_OPERATION_ERROR, status.getMessage()), status);
                    }
                });
                return false;
            }

            return true;
        }

        @Override
        public void disableUI(IWorkbenchPart[] parts, boolean closing) {
            // saveStarting and saveDone bracket the period in which the workbench has the parts
            // disabled for the save.
            m_workingCopy.saveStarting();
            super.disableUI(parts, closing);
        }

        @Override
        public void enableUI(IWorkbenchPart[] parts) {
            m_workingCopy.saveDone();
            super.enableUI(parts);
        }

        /**
         * Two saveables are equal only when they hold the same working-copy instance; hashCode
         * delegates to the same object to stay consistent.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof SyncStreamSaveable))
                return false;
            SyncStreamSaveable other = (SyncStreamSaveable) object;
            if (getWorkingCopy() == other.getWorkingCopy())
                return true;
            return false;
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return getWorkingCopy().getImage();
        }

        @Override
        public String getName() {
            return getWorkingCopy().getName();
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
    }

    /**
     * Every property change refreshes the title; only PROP_DIRTY also fires the editor's
     * PROP_DIRTY so the workbench re-reads isDirty.
     */
    private IChangeListener<Object, Object> m_changeListener = new IChangeListener<Object, Object>() {
        public void changed(Object source, Object property) {
            if (property == SyncStreamWorkingCopy.PROP_DIRTY)
                firePropertyChange(PROP_DIRTY);
            updateTitle();
        }
    };

    @Override
    protected FormToolkit createToolkit(Display display) {
        // Create a toolkit that shares colors between editors.
        return new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(display));
    }

    private void commit(IProgressMonitor monitor) {
        super.doSave(monitor);
    }

    /**
     * Unlike the Saveable path, this saves the working copy synchronously on the calling thread
     * after the superclass's doSave.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        super.doSave(monitor);
        m_workingCopy.save(monitor);
    }

    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
    }

    /**
     * Maps the active page index through the Pages ordinals; an index that matches none, such as
     * -1, falls back to the general page.
     */
    private SyncStreamAbstractPage getOurCurrentPage() {
        int nCurrPage = getActivePage();

        if (nCurrPage == Pages.GENERAL_PAGE.ordinal())
            return m_generalPage;

        if (nCurrPage == Pages.CLEARCASE_PAGE.ordinal())
            return m_ccPage;

        if (nCurrPage == Pages.JAZZ_PAGE.ordinal())
            return m_jazzPage;

        return m_generalPage;
    }

    @Override
    public void setFocus() {
        // pass focus to our own pages
        getOurCurrentPage().setFocus();

        super.setFocus();
    }

    /**
     * A PartInitException is shown to the user through MessageController and is not rethrown.
     */
    public static void open(IWorkbenchPage page, SyncStreamEditorInput input) {
        try {
            page.openEditor(input, EDITOR_ID);
        } catch (PartInitException except) {
            MessageController.showError(NLS.bind(Messages.SyncStreamEditor_CANT_OPEN_EDITOR_FOR_INPUT_ERROR, input.getName()), except);
        }
    }

    /**
     * The add order fixes the page indices used by Pages. If a page constructor throws, the pages
     * after it are not added and the exception is only logged.
     */
    @Override
    protected void addPages() {
        try {
            addPage(m_generalPage = new SyncStreamGeneralPage(this, m_workingCopy));
            addPage(m_ccPage = new SyncStreamClearCasePage(this, m_workingCopy));
            addPage(m_jazzPage = new SyncStreamJazzPage(this, m_workingCopy));
        } catch (PartInitException e) {
            StatusUtil.log(this, e);
        }
    }

    @Override
    public void doSaveAs() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reports dirty when the working copy is dirty; with no working copy it depends on the
     * superclass alone.
     */
    @Override
    public boolean isDirty() {
        if (m_workingCopy != null && m_workingCopy.isDirty())
            return true;

        if (super.isDirty())
            return true;

        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        // We do not allow Save As for sync streams
        return false;
    }

    public Saveable[] getActiveSaveables() {
        return getSaveables();
    }

    /**
     * Before the working copy exists this returns an empty array without caching anything, so a
     * later call can still create the saveable.
     */
    public Saveable[] getSaveables() {
        if (m_saveable == null) {
            if (m_workingCopy == null)
                return new Saveable[0];

            m_saveable = new SyncStreamSaveable(m_workingCopy);
        }
        return new Saveable[] { m_saveable };
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Exposes the working copy to adapter callers; after dispose this returns null.
        if (adapter == SyncStreamWorkingCopy.class)
            return m_workingCopy;

        return super.getAdapter(adapter);
    }

    public void showEditorInput(IEditorInput editorInput) {
        getOurCurrentPage().showEditorInput(editorInput);
    }

    @Override
    public void dispose() {
        // Clearing m_workingCopy makes isDisposed return true, which a pending save callback
        // checks before touching the editor.
        if (m_workingCopy != null) {
            m_workingCopy.removeListener(m_changeListener);
            m_workingCopy.dispose();
            m_workingCopy = null;
        }

        if (m_runner != null)
            m_runner.dispose();

        super.dispose();
    }

    @Override
    protected void setInput(IEditorInput input) {
        // Assert.isLegal throws IllegalArgumentException for any other input type.
        Assert.isLegal(input instanceof SyncStreamEditorInput);
        super.setInput(input);
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        // The header receives the same working copy that createPageContainer created.
        m_headerPart = new SyncStreamEditorHeader(this, headerForm, m_workingCopy);
        headerForm.addPart(m_headerPart);
        m_msgMgr = headerForm.getMessageManager();
        updateTitle();
    }

    /**
     * OK and INFO map to INFORMATION, WARNING maps to WARNING, and ERROR, CANCEL or any other
     * value map to ERROR.
     */
    private int convertStatusSevToMessageSev(int statusSeverity) {
        int nSeverity = IMessageProvider.ERROR;
        switch (statusSeverity) {
        case IStatus.OK:
        case IStatus.INFO:
            nSeverity = IMessageProvider.INFORMATION;
            break;
        case IStatus.WARNING:
            nSeverity = IMessageProvider.WARNING;
            break;
        case IStatus.ERROR:
        case IStatus.CANCEL:
            nSeverity = IMessageProvider.ERROR;
            break;
        default:
            break;
        }

        return nSeverity;
    }

    /**
     * Severity comes from the first status only; with no status given, the message is an ERROR.
     */
    public void addErrorMsg(ERROR_CLASS type, String messageText, IStatus... status) {
        m_msgMgr.addMessage(type, messageText, null, status != null && status.length > 0 ? convertStatusSevToMessageSev(status[0].getSeverity()) : IMessageProvider.ERROR);
    }

    public void removeErrorMsg(ERROR_CLASS type) {
        m_msgMgr.removeMessage(type);
    }

    public void removeAllMessages() {
        m_msgMgr.removeAllMessages();
    }

    private void updateTitle() {
        setPartName(getEditorInput().getName());
        setTitleImage(getEditorInput().getImageDescriptor().createImage());
    }

    @Override
    protected Composite createPageContainer(Composite parent) {
        final Display display = parent.getDisplay();    // (Must capture now; display will be null later if disposed concurrently.)
        // reportProblem shows an error dialog asynchronously unless the parent composite is
        // already disposed, and returns false.
        m_runner = new PartSiteJobRunner(getSite(), false) {
            @Override
            protected boolean reportProblem(final String opName, Operation op, final IStatus reason) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (!parent.isDisposed()) {
                            // fix up the error description
                            IStatus adjustedReason = reason;
                            // An ItemNotFoundException is wrapped in a status holding a nested
                            // CoreException status before it is shown.
                            if (reason.getException() instanceof ItemNotFoundException) {
                                String message = InteropConstants.EMPTY_STRING;
                                adjustedReason = StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, reason.getException())));
                            }
                            ErrorDialog.openError(SyncStreamEditor.this.getSite().getShell(), NLS.bind(Messages.SyncStreamEditor_ERROR_DURING_ERROR, opName), null, adjustedReason);
                        }
                    }
                });
                return false; // no need to rethrow
            }
        };
        // Created before super.createPageContainer returns, so the working copy exists before the
        // pages are added and receive it.
        m_workingCopy = new SyncStreamWorkingCopy(getEditorInput(), m_runner, getSite().getShell());
        m_workingCopy.addListener(m_changeListener);
        updateTitle();
        return super.createPageContainer(parent);
    }

    /**
     * True when the working copy is null, which is before createPageContainer runs and after
     * dispose.
     */
    boolean isDisposed() {
        if (m_workingCopy == null)
            return true;

        return false;
    }
}
