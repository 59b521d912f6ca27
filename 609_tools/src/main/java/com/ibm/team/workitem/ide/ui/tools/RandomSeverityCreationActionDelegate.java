/*
 * Creates ten synthetic defect work items in a project area the user picks. run asks for the
 * project area on the calling thread and schedules a job. The job loads the area's category values
 * and severities once and then calls createWorkItem ten times. Each item gets a random category
 * and, when severities exist, a random severity, and is saved. It is then, with equal chance, left
 * as is, resolved, resolved and closed, or started, with each workflow step saved separately.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.sql.Timestamp;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RandomSeverityCreationActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Work item type identifier looked up again in the chosen project area for every item created.
	 */
	private static final String DEFECT = "defect";

	/**
	 * Window passed to init; while it is null, run passes a null shell to the project area dialog.
	 */
	private IWorkbenchWindow fWindow;

	/**
	 * Creates one item through the working copy manager: connectNew registers a new working copy,
	 * and the finally block disconnects it even when a save throws. categories must be non-empty
	 * and hold ICategoryHandle values, because one element is picked by random index and cast.
	 */
	private void createWorkItem(IWorkItemClient client, IProjectAreaHandle project, List<ISeverity> severities, Object[] categories, IProgressMonitor monitor) throws TeamRepositoryException {
    	Random rand = new Random();
    	IWorkItemWorkingCopyManager wcm = client.getWorkItemWorkingCopyManager();
		IWorkItemType defectType = client.findWorkItemType(project, DEFECT, monitor);
		IWorkItemHandle wiHandle = wcm.connectNew(defectType, monitor);
		try {
			WorkItemWorkingCopy wc = wcm.getWorkingCopy(wiHandle);
			IWorkItem item = wc.getWorkItem();
			item.setHTMLDescription(XMLString.createFromPlainText("Lorem ipsum dol..."));
			// The random number from 0 to 999 only varies the summaries and can repeat, giving for
			// example "A synthetically produced bug report (417)".
			item.setHTMLSummary(XMLString.createFromPlainText("A synthetically produced bug report (" + rand.nextInt(1000) + ")"));
			item.setCreationDate(new Timestamp(System.currentTimeMillis()));
			item.setCategory((ICategoryHandle) categories[rand.nextInt(categories.length)]);
			item.setCreator(wc.getTeamRepository().loggedInContributor());
			item.setOwner(wc.getTeamRepository().loggedInContributor());

			// When the project area defines no severities, the item keeps its default severity.
			if (!severities.isEmpty()) {
				item.setSeverity(severities.get(rand.nextInt(severities.size())).getIdentifier2());
			}
			// The item is saved in its initial state before any workflow action is applied to it.
			wc.save(null);

			// nextInt(4) gives 0 to 3 with equal chance: 0 leaves the item as created, 1 resolves
			// and then closes it with two saves, 2 resolves it, and 3 starts work on it.
			switch (rand.nextInt(4)) {
			case 0:
				break;
			case 1:
				wc.setWorkflowAction("com.ibm.team.workitem.eclipseWayWorkflow.action.resolve");
				wc.save(null);
				wc.setWorkflowAction("com.ibm.team.workitem.eclipseWayWorkflow.action.close");
				wc.save(null);
				break;
			case 2:
				wc.setWorkflowAction("com.ibm.team.workitem.eclipseWayWorkflow.action.resolve");
				wc.save(null);
				break;
			case 3:
				wc.setWorkflowAction("com.ibm.team.workitem.eclipseWayWorkflow.action.startWorking");
				wc.save(null);
				break;
			}

		} finally {
			wcm.disconnect(wiHandle);
		}
    }

	public void dispose() {
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void init(IWorkbenchWindow window) {
    	fWindow = window;
	}

	public void run(IAction action) {
        Shell shell = null;
        if (fWindow != null) {
            shell = fWindow.getShell();
        }

    	final IProjectAreaHandle projectArea = WorkItemUI.selectProjectArea(shell);
        if (projectArea == null)
            return;

        ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
        final IWorkItemClient client = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        Job job = new FoundationJob("Generating Random Work Items") {
            public IStatus runProtected(IProgressMonitor monitor) {
            	try {
                // Ten work units match the ten loop passes, each reporting worked(1).
                monitor.beginTask("Generating Random Work Items", 10);
                try {
					IAttribute category = client.findAttribute(projectArea, IWorkItem.CATEGORY_PROPERTY, monitor);
	            	// Category values and severities are read once and shared by all ten items.
	            	Object[] categories = category.getValueSet(client.getAuditableCommon(), (IWorkItem) null, monitor);
	            	List<ISeverity> severities = client.findSeverities(projectArea, monitor);
	                // Counting from 1 lets the subtask show how many items have been created so
	                // far.
	                for (int i = 1; i <= 10; i++) {
	                    createWorkItem(client, projectArea, severities, categories, monitor);
	                    monitor.worked(1);
	                    monitor.subTask("Number of Generated Work Items: " + i);
	                }
				} catch (TeamRepositoryException x) {
					// A TeamRepositoryException stops the loop and is printed to standard error;
					// the job then still returns OK unless the monitor was cancelled.
					x.printStackTrace();
				}

                // Cancellation is checked only after the loop and turns the result into a cancel
                // status.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }

                return Status.OK_STATUS;

            	} finally {
            		monitor.done();
            	}
            }
        };

        // A user job, so the platform shows its progress to the user.
        job.setUser(true);
        job.schedule();
    }
}
