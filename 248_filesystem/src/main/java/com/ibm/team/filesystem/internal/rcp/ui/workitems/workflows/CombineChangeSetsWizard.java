/*
 * Collects the user's choices for combining or duplicating a set of outgoing change sets: whether
 * to discard the old ones, the new comment, and a work item to link, either picked or newly
 * created. The pages run in a fixed chain: combine page, info page, pick page, then an optional
 * creation page. getNextPage both routes between them and records the chosen work item and whether
 * one must be created, and canFinish mirrors that routing. performFinish saves a new work item
 * only when the creation page was reached. disableWorkItemCreation and setInitialComment only take
 * effect if called before addPages reads them.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.workitems.internal.operations.CombineChangeSetsOperation.SquashMode;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSetNode;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class CombineChangeSetsWizard extends Wizard {

    private final ITeamRepository repo;
    private final IProjectAreaHandle projectArea;

    private CombineChangeSetsPage combineChangeSetsPage;
    private CombineChangeSetsInfoPage combineChangeSetsInfoPage;
    private PickWorkItemPage pickWorkItemPage;
    private WorkItemCreationPage newWorkItemPage;

    /**
     * Set only as a side effect of getNextPage or by saving the creation page in performFinish, so
     * it stays null until one of those runs.
     */
    private IWorkItemHandle workItem = null;
    /**
     * Becomes true only when getNextPage is asked about the creation page; asking about the info
     * or pick page resets it to false.
     */
    private boolean createNewWorkItem;
	private final List<IChangeSetHandle> outgoingChangeSets;
	private final List<OutgoingChangeSetNode> outgoingNodes;
	private final ILightWeightWorkItemCreator creator;
    private boolean disableWorkItemCreation = false;
    
    private final String wizardPageTitle;
    private final SquashMode squashMode;

    /**
     * Passed to the info page in addPages, so a comment set after the pages exist never reaches
     * that page.
     */
    private String initialComment = ""; //$NON-NLS-1$

    // When building a wizard, give it the wizard page title, window title and the team repository
    public CombineChangeSetsWizard(ITeamRepository repo, String title, IProjectAreaHandle projectArea, List<IChangeSetHandle> outgoingChangeSets, List<OutgoingChangeSetNode> outgoingNodes, ILightWeightWorkItemCreator creator, SquashMode squashMode) {
        this.repo = repo;
        this.wizardPageTitle = title;
        this.projectArea = projectArea;
        this.outgoingChangeSets = outgoingChangeSets;
        this.outgoingNodes = outgoingNodes;
        this.creator = creator;
        this.squashMode = squashMode;
        setWindowTitle(title);
        setForcePreviousAndNextButtons(true);
        setNeedsProgressMonitor(true);
        // Only DUPLICATE and COMBINE are accepted; any other mode, null included, fails both
        // comparisons and throws.
        if (squashMode == SquashMode.DUPLICATE)
            setDefaultPageImageDescriptor(ImagePool.EMPTY);
        else if (squashMode == SquashMode.COMBINE)
            setDefaultPageImageDescriptor(ImagePool.COMBINE_CHANGES_WIZBAN);
        else
            throw new InvalidParameterException("Invalid squash mode"); //$NON-NLS-1$
    }
    
    protected ITeamRepository getTeamRepository() {
        return repo;
    }

    public void addPages()
    {
    	// The pages appear in the order added
    	combineChangeSetsPage = new CombineChangeSetsPage(wizardPageTitle, squashMode, outgoingChangeSets, outgoingNodes);
    	this.addPage(combineChangeSetsPage);

        combineChangeSetsInfoPage = new CombineChangeSetsInfoPage(wizardPageTitle, initialComment, squashMode);
        this.addPage(combineChangeSetsInfoPage);

        // The last argument tells the pick page whether creating a new work item is offered.
        pickWorkItemPage = new PickWorkItemPage(this, projectArea, !disableWorkItemCreation);
        this.addPage(pickWorkItemPage);

        // With creation disabled newWorkItemPage stays null, so the pick page's fallback in
        // getNextPage yields no next page.
        if (!disableWorkItemCreation) {
	        newWorkItemPage = new WorkItemCreationPage(creator);
	        this.addPage(newWorkItemPage);
        }

		// The help context follows the mode, so duplicate and combine runs show different help.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), squashMode == SquashMode.DUPLICATE ? 
	        "com.ibm.team.filesystem.ide.ui.wizard_duplicate_change_set" : "com.ibm.team.filesystem.ide.ui.wizard_combine_change_sets"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
    }

    /**
     * Routing depends on the current page's answers, and the workItem and createNewWorkItem fields
     * end up reflecting the last page this was asked about. For example, an info page without
     * "select work item" takes its current work item and ends the chain with null.
     */
    public IWizardPage getNextPage(IWizardPage page) {
		if (page == null)
			return super.getNextPage(page);
		else if (page == combineChangeSetsPage)
			return combineChangeSetsInfoPage;
		else if (page == combineChangeSetsInfoPage) {
			createNewWorkItem = false;
			// Choosing to select a work item defers the decision to the pick page; otherwise the
			// info page's own work item is final.
			if (combineChangeSetsInfoPage.getSelectWorkItem())
				return pickWorkItemPage;
			else {
				workItem = combineChangeSetsInfoPage.getCurrentWorkItem();
				return null;
			}
		} else if (page == pickWorkItemPage) {
			workItem = pickWorkItemPage.getWorkItem();
			createNewWorkItem = false;
			// No picked work item means the user wants a new one, so the creation page follows.
			if (workItem == null)
				return newWorkItemPage;
			else
				return null;
        } else if (page == newWorkItemPage) {
            // Reaching the creation page is what tells performFinish to save a new work item.
            createNewWorkItem = true;
        }
        return super.getNextPage(page);
    }

    /**
     * Allow finish on the page that selects the work item.
     */
    @Override
    public boolean canFinish() {
        // The pick page can finish only once a work item is chosen; the info page only when the
        // user does not want to pick one; the first page never.
        if (getContainer().getCurrentPage() == pickWorkItemPage) {
        	if (pickWorkItemPage.getWorkItem() != null)
        		return true;
        	else
				return false;
        }
        if (getContainer().getCurrentPage() == combineChangeSetsInfoPage) {
        	if (combineChangeSetsInfoPage.getSelectWorkItem())
        		return false;
        	else
        		return true;
        }
        if (getContainer().getCurrentPage() == combineChangeSetsPage)
        	return false;
        // Remaining pages, such as the creation page, fall back to the default check that every
        // page is complete.
        return super.canFinish();
    }

    @Override
    public boolean performFinish(){
        // The comment goes into the recent-comments list before any save, so it is recorded even
        // if saving the work item then fails.
        RenameChangeSetUtil.updateMruComments(getChangeSetComment());
		// The null check covers wizards whose creation page was never added.
		if (createNewWorkItem && newWorkItemPage != null) {
			try {
				// The save runs in the UI thread (fork false) and can be cancelled.
				getContainer().run(false, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						workItem = newWorkItemPage.save();
					}
				});
			} catch (InvocationTargetException e) {
				// Returning false on failure or cancel keeps the wizard open.
				return false;
			} catch (InterruptedException e) {
				return false;
			}
		}
        return true;
    }

    /**
     * The work item selected or created in this wizard.
     */
    public IWorkItemHandle getSelectedWorkItem() {
        // May be null if no page routing set it and no work item was saved.
        return workItem;
    }

    public String getChangeSetComment() {
    	return combineChangeSetsInfoPage.getChangeSetComment();
    }

    public boolean isDiscardChangeSets() {
    	return combineChangeSetsPage.getDiscardOldChangeSets();
    }

    public boolean isRemoveOldChangeSetsFromWorkItem() {
    	return combineChangeSetsInfoPage.getRemoveOldChangeSetsFromWorkItem();
    }

	public void disableWorkItemCreation() {
		// Must be called before the wizard is put into a dialog, because addPages reads the flag.
		Assert.isTrue(this.getContainer() == null);
		disableWorkItemCreation = true;
	}


	public List<IChangeSetHandle> getOldChangeSets() {
		return outgoingChangeSets;
	}

	/**
	 * Only effective before addPages hands the comment to the info page.
	 */
	public void setInitialComment(String comment) {
		this.initialComment  = comment;
	}
	
}
