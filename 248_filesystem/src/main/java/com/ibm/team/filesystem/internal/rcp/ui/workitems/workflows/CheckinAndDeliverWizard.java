/*
 * Wizard that collects the comment, the work item to link and, optionally, a new work item for a
 * check-in-and-deliver. Pages come in order: comment page, pick-work-item page, then a creation
 * page unless creation was disabled first. getNextPage drives the branching: a picked item ends
 * the path, no pick leads to the creation page. On finish the comment goes to the recent-comments
 * list and, if the creation page was reached, the new item is saved. The caller reads the results
 * afterwards through getWorkItemToAssign and getChangeSetComment.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class CheckinAndDeliverWizard extends Wizard {
    private ITeamRepository repo;
    private IProjectAreaHandle projectArea;
    private WorkItemCreationPage newWorkItemPage;
    private PickWorkItemPage pickWorkItemPage;
    private CheckinAndDeliverPage deliverPage;
    private IWorkItemHandle workItem;
    private boolean createNewWorkItem;
    private boolean multipleWorkItems = false;
    private List<IChangeSet> outgoingChangeSets;
    
    private ILightWeightWorkItemCreator creator;
	/**
	 * Must be set before addPages runs; disableWorkItemCreation enforces this by asserting that no
	 * container exists yet.
	 */
	private boolean disableWorkItemCreation = false;

    public CheckinAndDeliverWizard(ITeamRepository repo, String title, IProjectAreaHandle projectArea, List<IChangeSet> outgoingChangeSets, ILightWeightWorkItemCreator creator) {
        this.repo = repo;
        this.projectArea = projectArea;
        this.outgoingChangeSets = outgoingChangeSets;
        this.creator = creator;
        setDefaultPageImageDescriptor(ImagePool.DELIVER_AND_FIX_WIZBAN);
        setWindowTitle(title);
        setForcePreviousAndNextButtons(true);
        setNeedsProgressMonitor(true);
    }

    protected ITeamRepository getTeamRepository() {
        return repo;
    }

    protected boolean getResolvingMultipleWorkItems() {
        return multipleWorkItems;
    }

    public void addPages() {
        deliverPage = new CheckinAndDeliverPage(outgoingChangeSets);
        addPage(deliverPage);
        // The pick page is told whether creating a new item is allowed.
        pickWorkItemPage = new PickWorkItemPage(this, projectArea, !disableWorkItemCreation);
        addPage(pickWorkItemPage);
        
        // With creation disabled the field stays null, so with no pick getNextPage returns null
        // and the pick page becomes the last page.
        if (!disableWorkItemCreation) {
	        newWorkItemPage = new WorkItemCreationPage(creator);
	        addPage(newWorkItemPage);
        }		
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_checkin_and_deliver"); //$NON-NLS-1$
    }
    
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
    }
    
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == pickWorkItemPage) {
            // Re-read each time navigation is asked from the pick page, which also clears any
            // earlier choice to create a new item.
            workItem = pickWorkItemPage.getWorkItem();
            createNewWorkItem = false;
            if(workItem == null)
                return newWorkItemPage;
            return null;
        } else if (page == newWorkItemPage) {
            if(page != null) {
                // Set when the container asks for the page after the creation page, which happens
                // while that page is shown, so reaching it selects the create path.
                createNewWorkItem = true;
            }
        }
        return super.getNextPage(page);
    }
    
    /**
     * On the pick page finishing needs a chosen item; on the comment page it is always allowed,
     * leaving workItem null so the action falls back to the active work item.
     */
    public boolean canFinish() {
        if (getContainer().getCurrentPage() == pickWorkItemPage) {
            if (pickWorkItemPage.getWorkItem() != null)
                return true;
            else
                return false;
        }
        else if (getContainer().getCurrentPage() == deliverPage)
            return true;
        else
            return super.canFinish();
    }
    
    public boolean performFinish() {
    	// The comment is stored in the recent list before the save, so it is kept even if saving
    	// then fails.
    	RenameChangeSetUtil.updateMruComments(getChangeSetComment());
        if(createNewWorkItem && newWorkItemPage != null) {
            try {
                // Runs on the UI thread (fork false) and can be cancelled; either exception
                // returns false, so the dialog stays open.
                getContainer().run(false, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // The saved new item replaces any earlier pick as the item to assign.
                        workItem = newWorkItemPage.save();
                    }
                });
            } catch(InvocationTargetException e) {
                return false;
            } catch(InterruptedException e) {
                return false;
            }
        }
        return true;
    }
    
    public IWorkItemHandle getWorkItemToAssign(){
        return workItem;
    }

    public String getChangeSetComment() {
        return deliverPage.getComment();
    }

	public void disableWorkItemCreation() {
		// Throws an assertion failure if the wizard is already in a dialog, since the pages were
		// built by then.
		Assert.isTrue(getContainer() == null);
		disableWorkItemCreation = true;
	}
}
