/*
 * Variant of the review wizard for a work item that already exists: it starts with no change sets,
 * project area or creator and shows only the review page. No work item creation page is offered,
 * suspend options are hidden and always off, and the wizard can finish only on a complete review
 * page with a target stream chosen.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;

import org.eclipse.ui.PlatformUI;

public class SubmitWorkItemForReviewWizard extends CommonReviewWizard {

    private SubmitForReviewPage reviewPage;
    private SubmitForReviewPage.CodeReviewPartInput fCodeReviewPartInput;
    private IWorkItemHandle fWorkItem;

    public SubmitWorkItemForReviewWizard(ITeamRepository repo, IWorkItemHandle workItem) {
        super(repo, Messages.SubmitForReviewPage_0, ImagePool.SUBMIT_FOR_REVIEW_WIZBAN, null, new ArrayList<>(), null);
        fWorkItem = workItem;
    }

    /**
     * Suspending changes is never offered here, matching the hidden suspend widgets.
     */
    public boolean isSuspendChanges() {
        return false;
    }

    public TeamPlaceWrapper getCodeReviewTargetStream() {
        return reviewPage.getCodeReviewTargetStream();
    }

    public void setCodeReviewPartInput(SubmitForReviewPage.CodeReviewPartInput codeReviewPartInput) {
        fCodeReviewPartInput = codeReviewPartInput;
    }

    /**
     * The code review input must be set before the first call for the page to receive it.
     */
    @Override
    protected CommonReviewPage getReviewPage() {
        if (reviewPage == null) {
            reviewPage = new SubmitForReviewPage(getTeamRepository(), getResolvingMultipleWorkItems(), fCodeReviewPartInput);
            reviewPage.setShouldShowSuspendWidgets(false);
        }

        return reviewPage;
    }

    @Override
    protected WorkItemCreationPage getWorkItemCreationPage() {
        return null;
    }
    @Override
    public void addPages() {
        // The review page is added directly in place of the inherited set of pages.
        addPage(getReviewPage());
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_submit_for_review");
    }

    @Override
    public IWorkItemHandle getWorkItemToAssign() {
        return fWorkItem;
    }

    @Override
    public boolean canFinish() {
        CommonReviewPage reviewPage = getReviewPage();
        return getContainer().getCurrentPage() == reviewPage && reviewPage != null && reviewPage.isPageComplete() && getCodeReviewTargetStream() != null;
    }

    @Override
    public boolean isHelpAvailable() {
        return false;
    }
}
