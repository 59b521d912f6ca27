/*
 * Runs a multi-page load wizard and picks page order, finish readiness and finish behaviour from
 * the input's numeric load type and the current page. When the user finishes from a selection
 * page, it evaluates the load requests inside the container's progress runner and checks the
 * problems found. If there are collisions or shares to remove, it routes to the incoming-handler
 * or remove-handler page and keeps the wizard open. The needsEvaluation flag is shared by
 * getNextPage, handlePageChanging and evaluate, so the load requests are evaluated before the
 * incoming page is shown. It also listens to the overlaps-on-disk status and shows each new value
 * in an error dialog.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;

/**
 * The wizard to complete a load operation
 */
public class LoadWizard extends Wizard implements IPageChangingListener, IValueChangeListener {

    /**
     * Status code that evaluate gives for load type 5 when no folders are selected; performFinish2
     * treats it like OK, so the wizard closes even though the status has ERROR severity.
     */
    private static final int CLOSE_WIZARD_CODE = 1476;

    private BlindLoadPage blindLoadPage;
    private SelectFoldersToLoadPage foldersToLoadPage;
    private SelectProjectsToLoadPage projectsToLoadPage;
    private LoadRulePage loadRulePage;
    private LoadHandlerIncomingPage loadHandlerIncomingPage;
    private LoadHandlerRemovePage loadHandlerRemovePage;
    /**
     * Set true by getNextPage when it routes to the incoming page, and cleared after a successful
     * evaluation or when a selection page has no next page; handlePageChanging evaluates only
     * while it is true.
     */
    boolean needsEvaluation;
    LoadWizardInput loadOp;

    /**
     * Formats a {checked, total} pair, such as the one getSelectionCount returns.
     */
    static String selectionString(int[] selection) {
        return NLS.bind(Messages.CheckoutSelectedWizard_6, selection[0], selection[1]);
    }

    /**
     * The overlaps listener registered here is removed in dispose.
     */
    public LoadWizard(LoadWizardInput loadOp) {
        this.loadOp = loadOp;
        setWindowTitle(Messages.CheckoutSelectedWizard_7);
        setNeedsProgressMonitor(true);
        setForcePreviousAndNextButtons(true);
        loadOp.getOverlapsOnDiskStatus().addValueChangeListener(this);
    }
    
    public void dispose() {
        super.dispose();
        loadOp.getOverlapsOnDiskStatus().removeValueChangeListener(this);
    }

    /**
     * The order of the addPage calls defines what super.getNextPage returns for pages that
     * getNextPage does not route itself.
     */
    public void addPages() {
        setDefaultPageImageDescriptor(ImagePool.CHECKOUT_SELECTED_WIZBAN);
        blindLoadPage = new BlindLoadPage(loadOp);
        foldersToLoadPage = new SelectFoldersToLoadPage(loadOp);
        projectsToLoadPage = new SelectProjectsToLoadPage(loadOp);
        loadRulePage = new LoadRulePage(loadOp);
        loadHandlerIncomingPage = new LoadHandlerIncomingPage(loadOp);
        loadHandlerRemovePage = new LoadHandlerRemovePage(loadOp);
        addPage(blindLoadPage);
        addPage(foldersToLoadPage);
        addPage(projectsToLoadPage);
        addPage(loadRulePage);
        addPage(loadHandlerIncomingPage);
        addPage(loadHandlerRemovePage);
    }
    
    /**
     * On the blind page, load types 3, 6 and 7 can never finish; type 5 needs a sandbox path; any
     * other type finishes only when the sandbox storage id is the hfs id. On a selection page,
     * finishing needs that page complete and last. Elsewhere, type 7 defers to the extra wizard,
     * and other types need their selection satisfied, both handler pages complete, and the current
     * page last.
     */
    public boolean canFinish() {
        IWizardPage currentPage = getContainer().getCurrentPage();
        
        int loadType = loadOp.getLoadType();
        
        IExtraLoadWizard extraLoadWizard = loadOp.getCurrentExtraLoadWizard();
        if (currentPage == blindLoadPage) {
            if (loadType == 3)
                return false;
            if (loadType == 6)
                return false;
            if (loadType == 7) {
                return false;
            }
            if (loadType == 5) {
                if (loadOp.getSandboxPath() != null)
                     return true;
                return false;
            }
            
            if (loadOp.getSandboxPath() != null && "com.ibm.team.filesystem.hfs".equals(loadOp.getSandboxPath().getStorageId())) { //$NON-NLS-1$
                return true;
            }
            return false;
        }
        
        if (currentPage == foldersToLoadPage) {
            
            if (foldersToLoadPage.isPageComplete() && foldersToLoadPage.getNextPage() == null)
                return true;
            return false;
        }
        if (currentPage == projectsToLoadPage) {
            if (projectsToLoadPage.isPageComplete() && projectsToLoadPage.getNextPage() == null)
                return true;
            return false;
        }
        if (currentPage == loadRulePage) {
            if (loadRulePage.isPageComplete() && loadRulePage.getNextPage() == null)
                return true;
            return false;
        }

        if (loadType == 7) {
            if (extraLoadWizard != null) {
                return extraLoadWizard.canFinish();
            }
            return false;
        }
        // For example, load type 2 with a sandbox path set is satisfied here, while type 1 needs
        // the projects page complete and type 6 needs the load rule page complete.
        boolean allComplete =
            (loadType == 1 && projectsToLoadPage.isPageComplete()) ||
                (loadType == 6 && loadRulePage.isPageComplete()) ||
                (loadType != 1 &&
                 loadType != 6 &&
                 loadOp.getSandboxPath() != null);
                 
        allComplete = allComplete &&
            loadHandlerIncomingPage.isPageComplete() &&
            loadHandlerRemovePage.isPageComplete();
        
        if (allComplete && currentPage.getNextPage() == null) {
            return true;
        }
        return false;
    }

    /**
     * With an initial selection, the blind page is skipped unless the load type is 7.
     */
    public IWizardPage getStartingPage() {
        if (loadOp.hasInitialSelection() && loadOp.getLoadType() != 7)
            return foldersToLoadPage;
        return super.getStartingPage();
    }

    /**
     * Load type 7 closes without evaluating or calling finished; for other types, finished runs
     * only when performFinish2 agrees to close.
     */
    public boolean performFinish() {
        if (loadOp.getLoadType() != 7) {
            boolean finish = performFinish2();
            if (finish) {
                loadOp.finished();
            }
            return finish;
        }
        return true;
    }

    /**
     * Finishing from the blind page with load type 4, or from any page that is not the blind page
     * or a selection page (such as the handler pages), closes immediately; every other case
     * evaluates first.
     */
    private boolean performFinish2() {
        IWizardPage currentPage = getContainer().getCurrentPage();
        
        if (currentPage == blindLoadPage) {
            if (loadOp.getLoadType() == 4) {
                return true;
            }
        }
        else if (currentPage != foldersToLoadPage && currentPage != projectsToLoadPage && currentPage != loadRulePage)
            return true;

        IStatus status = evaluate(currentPage);
        // Problems were reported, so the user is sent back to the projects page for type 1 or the
        // folders page otherwise, while type 6 stays put; the final check then returns false.
        if (status == Status.CANCEL_STATUS) {
            if (loadOp.getLoadType() == 1)
                getContainer().showPage(projectsToLoadPage);
            else if (loadOp.getLoadType() != 6)
                    getContainer().showPage(foldersToLoadPage);
        } else if (status.isOK()) {
            IWizardPage nextPage = null;
            String message = null;
            // Load type 5 never detours to the handler pages. Collisions take precedence over
            // removals, and the remove page is still reached afterwards through getNextPage from
            // the incoming page.
            if (loadOp.getLoadType() != 5) {
                if (loadOp.getCollisions().size() > 0) {
                    nextPage = loadHandlerIncomingPage;
                    message = Messages.CheckoutSelectedWizard_14;
                } else if (loadOp.getSharesToBeRemoved().size() > 0) {
                    nextPage = loadHandlerRemovePage;
                    message = Messages.CheckoutSelectedWizard_15;
                }
            }
            if (nextPage != null) {
                getContainer().showPage(nextPage);
                IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
                boolean prompt = store.getBoolean("info_load_problems"); //$NON-NLS-1$
                // The notice appears only while the preference is on; ticking the toggle and
                // pressing OK switches it off.
                if (prompt) {
                    MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(
                            getShell(),
                            Messages.CheckoutSelectedWizard_13,
                            message,
                            Messages.CheckoutSelectedWizard_18,
                            false,
                            null,
                            null);
                    if (dialog.getReturnCode() == Window.OK) {
                        store.setValue("info_load_problems", !dialog.getToggleState()); //$NON-NLS-1$
                    }
                }
                // Keeps the wizard open on the handler page so the user can resolve the problems.
                return false;
            } else {
                
                // no problems with the load 
                if (loadOp.getEclipseSpecificOptions() == 0 || 
                 loadOp.getEclipseSpecificOptions() == 8) {
                    IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
                    boolean prompt = store.getBoolean("prompt_load_without_project_creation"); //$NON-NLS-1$
                    if (prompt) {
                        MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(
                                getShell(),
                                Messages.LoadWizard_ConfirmNoProjectsTitle,
                                Messages.LoadWizard_ConfirmNoProjectsMessage,
                                Messages.CheckoutSelectedWizard_18,
                                false,
                                null,
                                null);
                        if (dialog.getReturnCode() == Window.OK) {
                            store.setValue("prompt_load_without_project_creation", !dialog.getToggleState()); //$NON-NLS-1$
                        } else {
                            return false;
                        }
                    }
                }
            }
            
        }
        
        // The CLOSE_WIZARD_CODE status is not OK but still closes the wizard.
        if (status.isOK() || status.getCode() == CLOSE_WIZARD_CODE)
            return true; 
        return false;
    }

    /**
     * Runs forked and cancellable with 3 units of work; the folder refresh happens only from the
     * blind page, and setWorkRemaining(1) makes the final evaluation fill the rest whether or not
     * it ran. Checked exceptions are wrapped because the runnable may only throw
     * InvocationTargetException, and needsEvaluation is cleared only when every step succeeds.
     * Invalid requests are prompted afterwards, outside the runnable.
     */
    private IStatus evaluate(final IWizardPage currentPage) {
        try {
            getContainer().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor sub = SubMonitor.convert(monitor, Messages.CheckoutSelectedWizard_17, 3);
                    try {
                        loadOp.storeSandboxSubfolder(sub);
                        
                        if (currentPage == blindLoadPage) {
                            loadOp.refreshSelectedFolders(sub.newChild(1));
                        }
                        
                        sub.setWorkRemaining(1);
                        
                        loadOp.evaluateLoadRequests(sub.newChild(1));
                    
                        
                        needsEvaluation = false;
                    } catch (FileSystemException e) {
                        throw new InvocationTargetException(e);
                    } catch (TeamRepositoryException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
            loadOp.promptInvalidLoadRequests(getShell());
        } catch (InvocationTargetException e) {

            // Shows the failure and returns its status; callers block the page change or the
            // finish when the status is not OK.
            Throwable cause = e.getCause();
            IStatus status = ((cause != null) ? FileSystemStatusUtil.getStatusFor(cause) : FileSystemStatusUtil.getStatusFor(e));
            ErrorDialog.openError(getShell(), Messages.SelectFromRepoPart_0, null, status);
            return status;
        } catch (InterruptedException e) {
            // Returns a status built from the interruption without showing a dialog.
            Throwable cause = e.getCause();
            IStatus status = ((cause != null) ? FileSystemStatusUtil.getStatusFor(cause) : FileSystemStatusUtil.getStatusFor(e));
            return status;
        }
        
        // Reported problems are shown as information and turned into CANCEL_STATUS, which
        // performFinish2 uses to go back to the selection page.
        String message = loadOp.getProblems().getErrorMessage();
        if (message != null) {
            String description =
                (loadOp.getLoadType() == 6) ? Messages.CheckoutSelectedWizard_22
                : Messages.CheckoutSelectedWizard_19;
            ErrorDialog.openError(getShell(), Messages.CheckoutSelectedWizard_13, description, FileSystemStatusUtil
                    .getStatusFor(IStatus.INFO, message, null));
            return Status.CANCEL_STATUS;
        }
        
        // A type 5 load with nothing selected has nothing to do, so the user is told why and the
        // CLOSE_WIZARD_CODE status lets the wizard close.
        if (loadOp.getLoadType() == 5 && loadOp.getSelectedFolders().isEmpty()) {
            IStatus status = StatusUtil.newStatus(this, IStatus.ERROR, CLOSE_WIZARD_CODE, Messages.LoadWizard_NoOutOfSyncMessage);
            MessageDialog
                    .openInformation(getShell(), Messages.LoadWizard_NoOutOfSyncTitle, status.getMessage());
            return status;
        }
        

        return Status.OK_STATUS;
    }

    /**
     * Selection pages need up-to-date folders before they are shown. Entering the incoming page
     * evaluates only if an evaluation is pending and the user is not coming back from the remove
     * page, and a failed evaluation vetoes the move.
     */
    public void handlePageChanging(PageChangingEvent event) {
        Object targetPage = event.getTargetPage();
        IWizardPage currentPage = (IWizardPage) event.getCurrentPage();
        if (targetPage == foldersToLoadPage || targetPage == projectsToLoadPage || targetPage == loadRulePage) {
            event.doit = ensureSelectionAvailable();
        }
        else if (targetPage == loadHandlerIncomingPage) {
            if (currentPage != loadHandlerRemovePage && needsEvaluation) {
                IStatus status = evaluate(currentPage);
                event.doit = status.isOK();
            }
        }
        else if (currentPage == blindLoadPage && loadOp.getLoadType() == 7) {
            event.doit = ensureSelectionAvailable();
        }
    }

    /**
     * Refreshes only when the selected folders are stale. A refresh failure shows a dialog and
     * returns false, a cancellation returns false silently, and in both cases the page change is
     * vetoed.
     */
    private boolean ensureSelectionAvailable() {
        if (loadOp.getSelectedFolders().isStale()) {
            try {
                getContainer().run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            loadOp.refreshSelectedFolders(monitor);
                        } catch (TeamRepositoryException e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                });
                return true;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                IStatus status = ((cause != null) ? FileSystemStatusUtil.getStatusFor(cause) : FileSystemStatusUtil.getStatusFor(e));
                ErrorDialog.openError(getShell(), Messages.SelectFromRepoPart_0, null, status);  
            } catch (InterruptedException e) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * From the blind page, the route depends on the load type; for example, type 5 goes straight
     * to the incoming page with needsEvaluation set, so handlePageChanging evaluates before
     * showing it. A selection page leads to the incoming page only on project collisions, and the
     * incoming page leads to the remove page only when there are shares to remove. Load type 7
     * delegates unknown pages to the extra wizard.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        int loadType = loadOp.getLoadType();
        if (page == blindLoadPage) {
            if (loadType == 4)
                return null;
            else if (loadType == 1) {
                return projectsToLoadPage;
            } else if (loadType == 5) {
                needsEvaluation = true;
                return loadHandlerIncomingPage;
            } else if (loadType == 6) {
                return loadRulePage;
            } else if (loadType == 7 &&
                loadOp.getCurrentExtraLoadWizard() != null) {
                return loadOp.getCurrentExtraLoadWizard().getStartingPage();
            }
            return foldersToLoadPage;
        } else if (page == foldersToLoadPage || page == projectsToLoadPage) {
            if (!page.isPageComplete())
                return null;
            if (loadOp.getProblems().hasProjectCollisions()) {
                needsEvaluation = true;
                return loadHandlerIncomingPage;
            } else {
                needsEvaluation = false; // track whether we last evaluated the selected folders
                return null;
            }
        } else if (page == loadRulePage) {
            return null;
        } else if (page == loadHandlerIncomingPage) {
            if (loadOp.getSharesToBeRemoved().size() == 0) {
                return null;
            }
            return loadHandlerRemovePage;
        } else if (loadType == 7 &&
            loadOp.getCurrentExtraLoadWizard() != null) {
            return loadOp.getCurrentExtraLoadWizard().getNextPage(page);
        }
        return super.getNextPage(page);
    }
    
    private void showOverlapsOnDiskError(IStatus status) {
        ErrorDialog.openError(getShell(), Messages.SelectFromRepoPart_19, Messages.SelectFromRepoPart_20, status);  
    }
    
    /**
     * Every value change opens a dialog, whatever the status severity; the cast requires the
     * observable to hold an IStatus.
     */
    public void handleValueChange(ValueChangeEvent event) {
        showOverlapsOnDiskError((IStatus) event.getObservableValue().getValue());
    }
}
