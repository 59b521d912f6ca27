/*
 * Implements the delete menu action for process definitions. The selection is filtered down to
 * definitions, and the user confirms by a dialog that names the single definition or gives the
 * count of several. A user job then deletes each definition through its own repository's process
 * item service. Failures go into one multi-status, shown in an error dialog posted to the UI
 * thread once every deletion has been tried.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchSite;

public class ProcessDefinitionMenuOperationTarget implements IMenuOperationTarget
{

	public boolean canDoOperation(String action, IStructuredSelection selection)
	{
		// Delete is enabled for any selection, even one without definitions; in that case
		// doOperation returns at once.
		if (action.equals(IMenuOperationTarget.DELETE)) {
			return true;
		}
		return false;
	}

	public void doOperation(String action, final IWorkbenchSite site, IStructuredSelection selection)
	{
		if (action.equals(IMenuOperationTarget.DELETE)) {
			final List processDefinitions = getSelectedProcessDefinitions(selection);
			if (processDefinitions.isEmpty())
				return;

			if (processDefinitions.size() == 1) {
				// Assumes the selected definition is the internal implementation, which offers
				// translated names.
				ProcessDefinition processDefinition = (ProcessDefinition) processDefinitions.get(0);
				// The name falls back from the default locale's translation to the null-locale
				// translation, then to the plain name.
				String name = processDefinition.getTranslatedName(Locale.getDefault().toString());
				if (name == null)
					name = processDefinition.getTranslatedName(null);
				if (name == null)
					name = processDefinition.getName();

				final boolean yes = MessageDialog.openConfirm(site.getShell(),
						Messages.ProcessDefinitionMenuOperationTarget_0, NLS.bind(Messages.ProcessDefinitionMenuOperationTarget_1, name));
				if (!yes)
					return;
			} else {
				final boolean yes = MessageDialog.openConfirm(site.getShell(),
						Messages.ProcessDefinitionMenuOperationTarget_2,
						NLS.bind(Messages.ProcessDefinitionMenuOperationTarget_3, Integer.toString(processDefinitions.size())));

				if (!yes)
					return;
			}

			// The job runs off the UI thread, so the list and site are captured as finals.
			Job job = new Job(Messages.ProcessDefinitionMenuOperationTarget_4) {
				protected IStatus run(IProgressMonitor monitor)
				{
					// Each definition gets 1000 units, all handed to its delete call; three
					// definitions give 3000 units.
					monitor.beginTask(Messages.ProcessDefinitionMenuOperationTarget_5, 1000 * processDefinitions.size());
					final MultiStatus status = new MultiStatus(
							"com.ibm.team.process.ide.ui", 0, Messages.ProcessDefinitionMenuOperationTarget_6, null); //$NON-NLS-1$

					try {
						for (Iterator iter = processDefinitions.iterator(); iter.hasNext();) {
							IProcessDefinition processDescriptor = (IProcessDefinition) iter.next();
							try {
								IProcessItemService processService = getProcessService(processDescriptor);
								processService.delete(processDescriptor, true, new SubProgressMonitor(monitor, 1000));
							} catch (TeamRepositoryException e) {
								// A failed delete is recorded and the loop goes on with the next
								// definition.
								status.merge(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessDefinitionMenuOperationTarget_7, e)); //$NON-NLS-1$
							}
						}
					} finally {
						monitor.done();
					}

					// The dialog reports failures and the job then returns OK. Only when the
					// display is already disposed is the error status returned instead.
					if (!status.isOK()) {
						final Display display = site.getWorkbenchWindow().getWorkbench().getDisplay();
						if (display.isDisposed())
							return status;

						// The dialog must open on the UI thread; the display is checked again
						// because it may be disposed before the runnable runs.
						display.asyncExec(new Runnable() {
							public void run()
							{
								if (display.isDisposed())
									return;
								
								ErrorDialog.openError(site.getShell(), Messages.ProcessDefinitionMenuOperationTarget_8, null, status);
							}
						});
					}
					return Status.OK_STATUS;
				}

				private IProcessItemService getProcessService(IProcessDefinition processDescriptor)
				{
					// Each definition is deleted through its own origin repository's service, so a
					// selection can span repositories.
					ITeamRepository repository = (ITeamRepository) processDescriptor.getOrigin();
					IProcessItemService processService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
					return processService;
				}
			};

			job.setUser(true);
			job.schedule();
		}
	}

	public String getLabel(String action)
	{
		return null;
	}

	private List getSelectedProcessDefinitions(IStructuredSelection selection)
	{
		// Keeps only the definitions, in selection order; other selected elements are dropped.
		List processDefinitions = new ArrayList(selection.size());
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object selected = iter.next();
			if (selected instanceof IProcessDefinition)
				processDefinitions.add(selected);
		}
		return processDefinitions;
	}
}
