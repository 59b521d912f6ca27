/*
 * Base for form editors over an SCM item held in a working copy that subclasses create and supply.
 * It builds a resource manager and a job runner whose failures appear as error dialogs, with
 * subclass messages for missing items or ungranted licenses. It then creates the working copy and
 * the pages. Two listeners exposed to subclasses keep the editor in step with the item: one
 * forwards dirty changes, clears a stale save error and refreshes the title, and the other closes
 * the editor when the item is deleted. Saving goes through commit, because doSave and doSaveAs are
 * refused.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ScmItemEditor extends TeamFormEditor implements ISaveablesSource {

    private TextActionHandler fTextActionHandler;
    private ResourceManager fResourceManager;
    private PartSiteJobRunner fPartSiteJobRunner;

    /**
     * Fires the editor's dirty notification only for the working copy's PROP_DIRTY property,
     * compared by identity, but re-checks the save error and the title on every change.
     */
    private IChangeListener fWorkingCopyChangeListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            if (property == ScmItemWorkingCopy.PROP_DIRTY) {
                ScmItemEditor.this.firePropertyChange(PROP_DIRTY);
            }
            removeSaveErrorIfValid();
            updateTitle();
        }
    };

    private ISharedItemChangeListener fScmItemDeletedListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            for (Object changeEvent : events) {
                if (changeEvent instanceof ISharedItemChangeEvent) {
                    ISharedItemChangeEvent event = (ISharedItemChangeEvent) changeEvent;
                    // A null after-state marks a deleted item. The editor is then closed without
                    // saving through asyncExec on the display, and only when the window had an
                    // active page when the event arrived.
                    if (event.getAfterState() == null) {
                        // item was deleted, close the editor
                        if (getSite().getWorkbenchWindow().getActivePage() != null) {
                            getSite().getShell().getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    getSite().getWorkbenchWindow().getActivePage().closeEditor(ScmItemEditor.this, false);
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    protected abstract void createWorkingCopy();

    public abstract ScmItemWorkingCopy getWorkingCopy();

    public abstract ScmItemEditorHeader getEditorHeader();

    public abstract String getHelpID();

    public abstract void updateTitle();

    public abstract String getItemNotFoundExceptionMessage();

    public abstract String getLicenseNotGrantedExceptionMessage();

    @Override
    protected Composite createPageContainer(Composite parent) {
        // The resource manager is tied to parent, so its resources are released when that control
        // is disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        final Display display = parent.getDisplay();
        // Problems from jobs run through this runner are shown asynchronously, and reportProblem
        // returns false right after scheduling the dialog.
        fPartSiteJobRunner = new PartSiteJobRunner(getSite(), false) {
            @Override
            protected boolean reportProblem(String opName, Operation op, IStatus reason) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        // The dialog is skipped if the editor's controls were disposed before the
                        // runnable ran.
                        if (!parent.isDisposed()) {
                            IStatus adjustedReason = reason;
                            // For a missing item or an ungranted license, a non-null subclass
                            // message replaces the original one, and a null message keeps the
                            // original status. The original exception stays nested inside a
                            // CoreException, so the dialog details still show it.
                            if (reason.getException() instanceof ItemNotFoundException) {
                                String message = getItemNotFoundExceptionMessage();
                                if (message != null) {
                                    adjustedReason = StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, reason
                                            .getException())));
                                }
                            }
                            if (reason.getException() instanceof LicenseNotGrantedException) {
                                String message = getLicenseNotGrantedExceptionMessage();
                                if (message != null) {
                                    adjustedReason = StatusUtil.newStatus(this, message, new CoreException(StatusUtil.newStatus(this, message, reason
                                            .getException())));
                                }
                            }

                            ErrorDialog.openError(ScmItemEditor.this.getSite().getShell(),
                                    NLS.bind(Messages.ScmItemEditor_ErrorDuringMessage, opName), null, adjustedReason);
                        }
                    }
                });
                return false;
            }
        };

        // The working copy is created before the title is updated and before the base class builds
        // the page container.
        createWorkingCopy();
        updateTitle();

        String helpID = getHelpID();
        if (helpID != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpID);
        }

        return super.createPageContainer(parent);
    }

    protected FormToolkit createToolkit(Display display) {
        return new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(display));
    }

    @Override
    protected void createPages() {
        // A tab height of 0 hides the tab strip of the page container.
        if (getContainer() instanceof CTabFolder) {
            CTabFolder tabFolder = (CTabFolder) getContainer();
            tabFolder.setTabHeight(0);
        }
        super.createPages();
        // Created after super.createPages has built the pages; the header then registers its text
        // controls so the editor's global edit actions apply to them.
        fTextActionHandler = new TextActionHandler(getEditorSite().getActionBars());
        getEditorHeader().addTextControls(fTextActionHandler);
    }

    public void doSaveAs() {
        throw new UnsupportedOperationException();
    }

    /**
     * Direct saving is refused; subclasses save through commit, which delegates to the base class
     * doSave.
     */
    public void doSave(IProgressMonitor monitor) {
        throw new UnsupportedOperationException();
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public boolean isDirty() {
        // The editor is dirty if the working copy reports changes or the base editor does; a null
        // working copy counts as clean.
        if ((getWorkingCopy() != null && getWorkingCopy().isDirty()) || super.isDirty()) {
            return true;
        }
        return false;
    }

    public Saveable[] getActiveSaveables() {
        return getSaveables();
    }

    /**
     * Releases the job runner and drops the references to helpers and listeners; after this the
     * getters below return null.
     */
    public void dispose() {
        fTextActionHandler = null;
        fResourceManager = null;
        fPartSiteJobRunner.dispose();
        fPartSiteJobRunner = null;
        fWorkingCopyChangeListener = null;
        fScmItemDeletedListener = null;
    }

    /**
     * The editor counts as disposed whenever getWorkingCopy returns null.
     */
    protected boolean isDisposed() {
        if (getWorkingCopy() == null) {
            return true;
        }
        return false;
    }

    protected TextActionHandler getTextActionHandler() {
        return fTextActionHandler;
    }

    protected ResourceManager getResourceManager() {
        return fResourceManager;
    }

    protected PartSiteJobRunner getPartSiteJobRunner() {
        return fPartSiteJobRunner;
    }

    protected IChangeListener getWorkingCopyChangeListener() {
        return fWorkingCopyChangeListener;
    }

    protected ISharedItemChangeListener getScmItemDeletedListener() {
        return fScmItemDeletedListener;
    }

    protected void commit(IProgressMonitor monitor) {
        super.doSave(monitor);
    }

    /**
     * Remove save error message if it is now valid.
     */
    private void removeSaveErrorIfValid() {
        ScmItemWorkingCopy wc = getWorkingCopy();
        ScmItemEditorHeader header = getEditorHeader();
        // Clears the header's save error only when no save-permission error is showing and
        // validation now returns an OK status; a null or non-OK status leaves the message in
        // place.
        if (wc != null && header != null && !wc.isShowingSavePermissionError()) {
            IStatus validationStatus = wc.validateForSave();
            if (validationStatus != null) {
                if (validationStatus.isOK()) {
                    header.setSaveError(null);
                }
            }
        }
    }
}
