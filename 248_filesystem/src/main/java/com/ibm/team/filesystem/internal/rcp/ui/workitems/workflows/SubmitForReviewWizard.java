/*
 * Adds a step to the submit-for-review wizard that refreshes the code review section of the review
 * page whenever the user arrives at that page. A page-change listener compares the page shown last
 * with the work item picked or being created there. Only when that work item, or for a new item
 * its project area, differs from the one last seen does it reload the shared CodeReviewPartInput
 * in a forked, cancelable container operation. Every widget refresh is then queued on the UI
 * thread, and the container's message and buttons are refreshed last.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SubmitForReviewWizard extends CommonReviewWizard {

    /**
     * Created lazily by getReviewPage; the accessors below dereference it, so they must only be
     * called after that page exists.
     */
    private SubmitForReviewPage reviewPage;
    /**
     * Workspace given to the input loader as the flow target each time the review data is
     * reloaded.
     */
    private IWorkspace fOutgoingFlowTarget;
    /**
     * Shared with the review page it is handed to at creation, and rewritten by the page listener;
     * when null the listener does nothing.
     */
    private SubmitForReviewPage.CodeReviewPartInput fCodeReviewPartInput;
    /**
     * Page that was selected at the previous page change, used to tell which page the user arrived
     * from.
     */
    private Object fPrevousPage;
    /**
     * Work item the review input was last loaded for; a repeat visit with the same item id skips
     * the reload.
     */
    private IWorkItemHandle fPreviouslyPickedWorkItem;
    private IProjectAreaHandle fPreviouslyPickedProjectArea;

    public SubmitForReviewWizard(ITeamRepository repo, IProjectAreaHandle projectArea, IWorkspace sourceWorkspace, IWorkspace outgoingFlowTarget, List<ChangeSetWithLinksWrapper> changeSets, ILightWeightWorkItemCreator creator) {
        super(repo, Messages.SubmitForReviewWizard_0, ImagePool.SUBMIT_FOR_REVIEW_WIZBAN, projectArea, changeSets, creator);
        fOutgoingFlowTarget = outgoingFlowTarget;
    }

    /**
     * Requires the review page to have been created by getReviewPage.
     */
    public boolean isSuspendChanges() {
        return reviewPage.getSuspendChanges();
    }

    public TeamPlaceWrapper getCodeReviewTargetStream() {
        return reviewPage.getCodeReviewTargetStream();
    }

    public void setCodeReviewPartInput(SubmitForReviewPage.CodeReviewPartInput codeReviewPartInput) {
        fCodeReviewPartInput = codeReviewPartInput;
    }

    /**
     * The input is passed to the page only at creation, so setCodeReviewPartInput must run before
     * the first call for the page to receive it.
     */
    protected CommonReviewPage getReviewPage() {
        if (reviewPage == null) {
            reviewPage = new SubmitForReviewPage(getTeamRepository(), getResolvingMultipleWorkItems(), fCodeReviewPartInput);
        }

        return reviewPage;
    }

    /**
     * Ties this wizard's help context to its shell after the inherited pages are added.
     */
    public void addPages() {
        super.addPages();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_submit_for_review");
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);

        // Without a page-change provider no listener is added and the code review input is never
        // refreshed from page changes.
        if (getContainer() instanceof IPageChangeProvider) {
            IPageChangeProvider pageChangeProvider = (IPageChangeProvider) getContainer();
            final Shell shell = getShell();
            pageChangeProvider.addPageChangedListener(new IPageChangedListener() {
                public void pageChanged(PageChangedEvent event) {
                    // Returning here also leaves fPrevousPage unchanged.
                    if (fCodeReviewPartInput == null) {
                        return;
                    }

                    Object page = event.getSelectedPage();
                    if (page instanceof SubmitForReviewPage) {
                        final SubmitForReviewPage submitForReviewPage = (SubmitForReviewPage) page;
                        // Coming from the pick page: for example, picking item A and moving on
                        // loads A, going back and forth with A again skips the reload, and then
                        // picking B loads B.
                        if (fPrevousPage instanceof PickWorkItemPage) {
                            PickWorkItemPage pickWorkItemPage = (PickWorkItemPage) fPrevousPage;
                            final IWorkItemHandle selectedWorkItem = pickWorkItemPage.getWorkItem();
                            final boolean shouldRunInWizard = true;
                            // The id is recorded before the load, so if the load fails or is
                            // canceled it is not retried until a different item is picked.
                            if (selectedWorkItem != null && !selectedWorkItem.sameItemId(fPreviouslyPickedWorkItem)) {
                                fPreviouslyPickedWorkItem = selectedWorkItem;
                                try {
                                    // Forked and cancelable, so the load runs off the UI thread
                                    // with a progress monitor.
                                    getContainer().run(shouldRunInWizard, true, new IRunnableWithProgress() {
                                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                            // The single picked item goes in as a one-entry map
                                            // keyed by its item id.
                                            fCodeReviewPartInput.updateInput(getTeamRepository(), fOutgoingFlowTarget, Collections.singletonMap(selectedWorkItem.getItemId(), selectedWorkItem), monitor);
                                            updateCodeReviewPart(shell, submitForReviewPage);
                                        }
                                    });
                                } catch (InvocationTargetException e) {
                                    StatusUtil.log(this, e);
                                } catch (InterruptedException e) {
                                }
                            }
                        } else if (fPrevousPage instanceof WorkItemCreationPage) {
                            // the current page is either WorkItemCreationPage or SubmitForReviewPage
                            final WorkItemCreationPage workItemCreationPage = getWorkItemCreationPage();
                            // Passed as the container's fork flag, so the load below also runs off
                            // the UI thread.
                            final boolean shouldRunInWizard = true;
                            // A working copy must exist before its id and project area can be
                            // compared.
                            if (workItemCreationPage != null &&
                                (workItemCreationPage == null || workItemCreationPage.getLightWeightWorkItemCreator().getWorkItemWorkingCopy() != null)) {
                                    final IWorkItem workItem = workItemCreationPage.getLightWeightWorkItemCreator().getWorkItemWorkingCopy();
                                    // A reload is needed when either the item or its project area
                                    // changed, since a new item can be moved to another project
                                    // area with the same id.
                                    if (!workItem.sameItemId(fPreviouslyPickedWorkItem) || !workItem.getProjectArea().sameItemId(fPreviouslyPickedProjectArea)) {
                                        fPreviouslyPickedWorkItem = workItem;
                                        fPreviouslyPickedProjectArea = workItem.getProjectArea();
                                        try {
                                            getContainer().run(shouldRunInWizard, true, new IRunnableWithProgress() {
                                                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                                    fCodeReviewPartInput.updateInput(getTeamRepository(), getCodeReviewTargetStream(), fOutgoingFlowTarget, workItem, monitor);
                                                    updateCodeReviewPart(shell, submitForReviewPage);
                                                }
                                            });
                                        } catch (InvocationTargetException e) {
                                            StatusUtil.log(this, e);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                            } else {
                                // With no work item to base it on, the code review section is
                                // hidden and its target stream, multiple-stream flag and enabled
                                // items are reset.
                                fCodeReviewPartInput.setShouldShowWidgets(false);
                                fCodeReviewPartInput.setCodeReviewTargetStream(null);
                                fCodeReviewPartInput.setContainsMultipleTargetStreams(false);
                                fCodeReviewPartInput.setCodeReviewEnabledWorkItems(new HashMap<>());
                            }
                        }
                        // Queued even when nothing was reloaded, so the page reflects the current
                        // input on every arrival.
                        updateCodeReviewPart(shell, submitForReviewPage);
                    }
                    // Recorded for every page change, not only arrivals at the review page, so the
                    // next arrival can tell where the user came from.
                    fPrevousPage = page;
                }
            });
        }
    }

    /**
     * Callable from the forked load as well as the UI thread, because the work is queued to the
     * shell's display.
     */
    private void updateCodeReviewPart(Shell shell, final SubmitForReviewPage submitForReviewPage) {
        DisplayHelper.asyncExec(shell, new Runnable() {
            public void run() {
                // Page status is computed after widgets and the code review part are refreshed,
                // and the container then reads that status for its message and buttons.
                submitForReviewPage.updateWidgets();
                submitForReviewPage.updateCodeReviewPart();
                submitForReviewPage.updatePageStatus();
                // The container can be null once the wizard has closed before this queued runnable
                // runs.
                IWizardContainer container = getContainer();
                if (container != null) {
                    container.updateMessage();
                    container.updateButtons();
                }
            }
        });
    }
}
