/*
 * Clears the archived flag on the system definitions selected in a view. After the user confirms,
 * run() schedules one user job per selected system definition node. Each job fetches the full
 * definition, saves a working copy with archived set to false, and then updates the node. The
 * repository is taken from a static project area handle that the constructor sets and the static
 * job method reads.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefUIHelper;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class UnArchiveSystemDefinitionAction extends Action {

    /**
     * This field is static, so every instance and unArchiveSystemDefinition share it; each
     * construction overwrites it.
     */
    private static IProjectAreaHandle fProjectAreaHandle;
    private final IWorkbenchPartSite fPartSite;
    private final IStructuredSelection fSelection;


    /**
     * Create a new un-archive action.
     * 
     * @param partSite
     *            workbench part site
     * @param selection
     *            current selection
     */
    public UnArchiveSystemDefinitionAction(IWorkbenchPartSite partSite, IProjectAreaHandle projectAreaHandle, IStructuredSelection selection) {
        super(Messages.UnArchiveLanguageDefinitionAction_0);
        fPartSite = partSite;
        fSelection = selection;
        fProjectAreaHandle = projectAreaHandle;
    }

    @Override
    public boolean isEnabled() {
        // The action is always enabled; selected objects that are not system definition nodes are
        // simply skipped in run().
        return true;
    }

    @Override
    public void run() {
        // The page is used only as a guard: with no window or no active page, no dialog is shown
        // and nothing is changed.
        IWorkbenchPage page = null;
        IWorkbenchWindow window = fPartSite.getWorkbenchWindow();
        if (window != null) {
            page = window.getActivePage();
        }

        if (page != null && SystemDefUIHelper.showQueryDialog(Messages.AbstractRepositoryActionDelegate_0,
				Messages.UnArchiveLanguageDefinitionAction_2)) {
            // Each node gets its own job, so a failure for one definition does not stop the
            // others.
            for (Iterator<?> selectedIterator = fSelection.iterator(); selectedIterator.hasNext();) {
                Object selectedObject = selectedIterator.next();
                if (selectedObject instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
                    unArchiveSystemDefinition(((AbstractEnterpriseExtensionsSystemDefinitionNode) selectedObject).getSystemDefinition(), selectedObject);
                }
            }
        }
    }

    public static void unArchiveSystemDefinition(final ISystemDefinition systemDefinition, final Object object) {
		Job job = new Job(Messages.UnArchiveLanguageDefinitionAction_0) {
			protected IStatus run(IProgressMonitor m) {
				try {
					m.beginTask(Messages.UnArchiveLanguageDefinitionAction_4, 2);

					ITeamRepository repo = (ITeamRepository)fProjectAreaHandle.getOrigin();
					ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repo);

					// The fetch reports to a NullProgressMonitor, so its progress never reaches
					// the job's monitor.
					ISystemDefinition fullSysDef = client.fetchSystemDefinitionComplete(systemDefinition, false, new NullProgressMonitor());

					// A null fetch result means nothing is saved, yet the node is still updated
					// and the job still returns OK.
					if(fullSysDef != null) {
						fullSysDef = (ISystemDefinition)fullSysDef.getWorkingCopy();
						fullSysDef.setArchived(false);
						client.saveSystemDefinition(fullSysDef, new SubProgressMonitor(m, 10));
					}

					// The node is updated from the job's worker thread, after the save has
					// finished.
					if(object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
						AbstractEnterpriseExtensionsSystemDefinitionNode.updateNode((AbstractEnterpriseExtensionsSystemDefinitionNode)object);
					}

					return Status.OK_STATUS;
				} catch(TeamRepositoryException e) {
					// A repository failure ends the job with an ERROR status carrying the
					// un-archive failure message.
					return new Status(IStatus.ERROR, Activator.getUniqueIdentifier(),  Messages.UnArchiveLanguageDefinitionAction_5, e);
				} finally {
					m.done();
				}
			}
		};

		// Marks the job as user-initiated, so its progress is shown to the user.
		job.setUser(true);
		job.schedule();
	}
}
