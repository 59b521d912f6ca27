/*
 * Collects the inputs for a review-style workflow over a list of change sets and holds them for
 * the caller to read once the wizard closes. The constructor sorts change sets by whether they
 * have links; when any have none, a work item picking page and a work item creation page go before
 * the subclass's review page. getNextPage records whether the user picked an existing work item or
 * went on to create one, and performFinish copies the review page's values into fields, saving a
 * new work item first if needed. The getters are meant to be read after performFinish returns
 * true.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

public abstract class CommonReviewWizard extends Wizard {

	private ITeamRepository repo;
	private IProjectAreaHandle projectArea;
	private final List<ChangeSetWithLinksWrapper> changeSets;
	/**
	 * Change sets with no links at all; when this list is non-empty, addPages adds the pick and
	 * creation pages, and getWorkItemCreationPage builds its page.
	 */
	private List<IChangeSet> changeSetsMissingWorkItems = new ArrayList<IChangeSet>();
	private String comment;
	private IContributorHandle[] pickedReviewers;
	private WorkItemCreationPage newWorkItemPage;
	private PickWorkItemPage pickWorkItemPage;
	/**
	 * Set from the pick page in getNextPage or by saving the creation page in performFinish; null
	 * when neither gave a work item.
	 */
	private IWorkItemHandle workItem;
	/**
	 * True only once the user has moved on from the creation page; moving on from the pick page
	 * resets it to false, so going back and picking an existing item cancels the save.
	 */
	private boolean createNewWorkItem;
	private String subject;
	private boolean addReview;
	private boolean multipleWorkItems = false;
	private ILightWeightWorkItemCreator creator;
	private Timestamp dueDate;
	
	public CommonReviewWizard(ITeamRepository repo, String title, ImageDescriptor imageDescriptor,
								IProjectAreaHandle projectArea, List<ChangeSetWithLinksWrapper> changeSets, ILightWeightWorkItemCreator creator) {
        this.repo = repo;
        this.projectArea = projectArea;
        this.changeSets = changeSets;
        this.creator = creator;
        setWindowTitle(title);
        setDefaultPageImageDescriptor(imageDescriptor);
        setForcePreviousAndNextButtons(true);
        setNeedsProgressMonitor(true);
        // A set of item IDs, so several change sets linked to the same work item count it once.
        Set<UUID> workItems = new HashSet<UUID>();
        for (ChangeSetWithLinksWrapper changeSet: changeSets) {
        	List<ILink> links = changeSet.getLinks();
        	if (links.size() == 0) {
        		changeSetsMissingWorkItems.add(changeSet.getChangeSet());
        	} else {
        		for (ILink link: links) {
        			IReference targetRef = link.getTargetRef();
        			// Only item references are counted; links that target other kinds of reference
        			// are ignored.
        			if (targetRef.isItemReference()) {
        				workItems.add(((IItemReference)targetRef).getReferencedItem().getItemId());
        			}
        		}
        	}
        }
        if (workItems.size()>0) {
        	// Worked example: two change sets both linked to the same work item give a set of one
        	// ID, so this stays false; links to two distinct items make it true.
        	multipleWorkItems = workItems.size() > 1 || (changeSetsMissingWorkItems.size()>1 && workItems.size() > 1);
        }
	}
	
	protected ITeamRepository getTeamRepository() {
		return repo;
	}

	protected List<ChangeSetWithLinksWrapper> getChangeSets() {
		return changeSets;
	}
	
	protected abstract CommonReviewPage getReviewPage();
	
	protected boolean getResolvingMultipleWorkItems() {
		return multipleWorkItems;
	}
	
	/**
	 * Built lazily and only when some change set has no links, so the result is null otherwise;
	 * addPages relies on this to create the page once.
	 */
	protected WorkItemCreationPage getWorkItemCreationPage() {
		if (newWorkItemPage == null && changeSetsMissingWorkItems.size() > 0) {
			newWorkItemPage = new WorkItemCreationPage(creator);
		}
		return newWorkItemPage;
	}
	
	@Override
	public void addPages() {
		// Without unlinked change sets the wizard has only the review page.
		if (changeSetsMissingWorkItems.size()>0) {
			pickWorkItemPage = new PickWorkItemPage(this, projectArea, true);
			addPage(pickWorkItemPage);
			newWorkItemPage = getWorkItemCreationPage();
	        addPage(newWorkItemPage);
		}
        addPage(getReviewPage());
    }
	
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
	}
	
	@Override
	public boolean canFinish() {
		CommonReviewPage reviewPage = getReviewPage();
		// Finish is enabled only on the review page, and only once that page reports itself
		// complete, so earlier pages cannot finish the wizard directly.
		if (getContainer().getCurrentPage() == reviewPage) {
			if (reviewPage != null && reviewPage.isPageComplete()) {
				return true;
			}
		}
		// don't let the finish button be enabled
		return false;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Picking an existing work item skips the creation page and goes straight to the review
		// page; picking none leads to the creation page.
		if (page == pickWorkItemPage) {
			workItem = pickWorkItemPage.getWorkItem();
			createNewWorkItem = false;
			if (workItem==null) {
				return newWorkItemPage;
			} else {
				return getReviewPage();
			}
		} else if (page == newWorkItemPage) {
			createNewWorkItem = true;
		}
		return super.getNextPage(page);
	}
	
	protected boolean requireReview() {
		return false;
	}
	
	@Override
	public boolean performFinish() {
		CommonReviewPage reviewPage = getReviewPage();
		// All values are copied from the review page before any save, so the getters reflect the
		// page even if saving the work item then fails.
		dueDate = reviewPage.getDueDate();
		comment = reviewPage.getComment();
		subject = reviewPage.getSubject();
		addReview = reviewPage.getAddReview();
		pickedReviewers = reviewPage.getReviewers();
		if (createNewWorkItem) {
			try {
				// Runs in the UI thread (fork false) and can be cancelled; the save result becomes
				// the work item to assign.
				getContainer().run(false, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						workItem = newWorkItemPage.save();
					}
				});
			} catch (InvocationTargetException e) {
				// Returning false keeps the wizard open after a failed or cancelled save.
				return false;
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
	
	public String getComment() {
		return comment;
	}
	
	public String getSubject() {
		// Never returns null, so callers can pass the subject on without a check.
		return (subject==null) ? "" : subject; //$NON-NLS-1$
	}
	
	public boolean getAddReview() {
		return addReview;
	}
	
	public Timestamp getDueDate() {
		return dueDate;
	}
	
	public IContributorHandle[] getPickedReviewers() {
		return pickedReviewers;
	}
	
	public IWorkItemHandle getWorkItemToAssign() {
		return workItem;
	}
}
