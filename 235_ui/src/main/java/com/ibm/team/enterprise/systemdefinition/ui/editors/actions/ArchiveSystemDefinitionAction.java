/*
 * Archives every system definition node in a structured selection after the user confirms, each in
 * its own background job. run checks for an active workbench page and asks for confirmation, then
 * hands each matching node's definition to the static archiveSystemDefinition. That method fetches
 * the complete definition from the repository of the stored project area handle, marks a working
 * copy archived, saves it and refreshes the node.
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

/**
 * Action that archives a system definition
 * 
 */
public class ArchiveSystemDefinitionAction extends Action {

	/**
	 * Static, so it is shared by every instance and by the static archive method; each constructor
	 * call replaces it.
	 */
	private static IProjectAreaHandle fProjectAreaHandle;
	protected final IWorkbenchPartSite fPartSite;
	protected final IStructuredSelection fSelection;

	public ArchiveSystemDefinitionAction(IWorkbenchPartSite partSite, IProjectAreaHandle projectAreaHandle,
			IStructuredSelection selection) {
		super(Messages.ArchiveLanguageDefinitionActionDelegate_1);
		fPartSite = partSite;
		fSelection = selection;
		fProjectAreaHandle = projectAreaHandle;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() { 
		// Without a workbench window or an active page, the action returns before asking the user
		// anything.
		IWorkbenchPage activePage = null;
		IWorkbenchWindow window = fPartSite.getWorkbenchWindow();
		if (window != null) {
			activePage = window.getActivePage();
		}
		if (activePage == null) {
			return;
		}

		boolean queryResult = SystemDefUIHelper.showQueryDialog(Messages.AbstractRepositoryActionDelegate_0,
			Messages.ArchiveLanguageDefinitionActionDelegate_0);
		if (!queryResult) {
			return;
		}

		// Selected items that are not system definition nodes are skipped. Each node gets its own
		// job, so the archives run and fail independently.
		Iterator<?> iterator = fSelection.iterator();

		while (iterator.hasNext()) {
			Object next = iterator.next();
			if (next instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {

				ISystemDefinition systemDefinition = ((AbstractEnterpriseExtensionsSystemDefinitionNode) next)
						.getSystemDefinition();
				archiveSystemDefinition(systemDefinition, next);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#isEnabled()
	 */
	public boolean isEnabled() {
		// Always enabled; a selection with no system definition nodes archives nothing.
		return true;
	}

	/**
	 * Archive a SystemDefinition
	 */
	public static void archiveSystemDefinition(final ISystemDefinition systemDefinition, final Object object) {
		Job job = new Job(Messages.ArchiveAction_ACTION_LABEL) {

			protected IStatus run(IProgressMonitor progressMonitor) {
				try {

					progressMonitor.beginTask(Messages.ArchiveAction_ACTION_LABEL, 2);

					// The repository comes from the project area handle's origin, not from the
					// definition passed in.
					ITeamRepository teamRepository = (ITeamRepository) fProjectAreaHandle.getOrigin();
					ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);

					// The passed definition is fetched again in full, so the saved copy is based
					// on the repository's current state.
					ISystemDefinition sDef = client.fetchSystemDefinitionComplete(systemDefinition, false,
						new NullProgressMonitor());

					// save a working copy of the freshly fetched definition
					if (sDef != null) {
						// Changes are made on a working copy of the fetched definition, which is
						// then saved with the archived flag set.
						sDef = (ISystemDefinition) sDef.getWorkingCopy();
						sDef.setArchived(true);
						client.saveSystemDefinition(sDef, new SubProgressMonitor(progressMonitor, 10));
					}

					// The node is refreshed even when the fetch returned null and nothing was
					// saved.
					if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
						AbstractEnterpriseExtensionsSystemDefinitionNode.updateNode((AbstractEnterpriseExtensionsSystemDefinitionNode) object);
					}

					return Status.OK_STATUS;

				} catch (TeamRepositoryException e) {

					// A repository failure becomes an error status with an empty message, and the
					// node is not refreshed.
					return new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), "", e); //$NON-NLS-1$

				} finally {
					// Runs on both success and failure to close the progress task.
					progressMonitor.done();
				}
			}

		};
		// Marked as a user job, so the platform treats it as started by the user.
		job.setUser(true);
		job.schedule();
	}

}
