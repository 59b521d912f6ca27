/*
 * Creates and opens workspace projects for external project data inside one
 * WorkspaceModifyOperation run by the given runnable context. Import hooks are told about the
 * projects before creation starts, and told again with the created projects only when every
 * creation succeeded. If any creation fails, the collected statuses are thrown out of the
 * operation, unwrapped and returned, and post-import hooks are not fired. Success is logged and
 * returned as the shared OK status.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.team.projects.ui.ExternalProjectsUIPlugin;
import com.ibm.xtools.projects.IExternalProjectData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.wizards.datatransfer.DataTransferMessages;

public class ExternalProjectsImportUtils {

	public static IStatus importProjects(Collection<IExternalProjectData> projects, IRunnableContext runnableContext,
			Object context, Runnable callback) {
		// The operation forks only when no callback is given and no hook needs a synchronous
		// import; the same flag picks background refresh when each project is opened.
		final boolean bg = callback == null && !ImportHooksRegistry.instance().requiresSyncImport(); 
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException, InterruptedException {

				// One unit of work per project, split off one at a time for createExistingProject.
				SubMonitor subMonitor = SubMonitor.convert(monitor, projects.size());

				List<IProject> imported = new ArrayList<>();
				ImportHooksRegistry.instance().firePreImport(projects);

				MultiStatus status = new MultiStatus(IDEWorkbenchPlugin.IDE_WORKBENCH, 1,
						DataTransferMessages.WizardProjectsImportPage_projectsInWorkspaceAndInvalid, null);
				for (IExternalProjectData projectData : projects) {
					// Failures are collected instead of thrown, so the remaining projects are
					// still attempted.
					status.add(createExistingProject(projectData, bg, imported, subMonitor.split(1)));

				}

				if (!status.isOK()) {
					// Wrapping the multi-status lets the catch below unwrap it and return it
					// unchanged to the caller.
					throw new InvocationTargetException(new CoreException(status));
				}
				
				ImportHooksRegistry.instance().firePostImport(imported, context, callback);
			}
		};

		try {
			runnableContext.run(bg, true, op);
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			String message = DataTransferMessages.WizardExternalProjectImportPage_errorMessage;
			IStatus status;
			// Core failures, including the wrapped multi-status, keep their own status; any other
			// throwable becomes a generic error status carrying it as the cause.
			if (t instanceof CoreException) {
				status = ((CoreException) t).getStatus();
			} else {
				status = new Status(IStatus.ERROR, IDEWorkbenchPlugin.IDE_WORKBENCH, 1, message, t);
			}
			return status;
		}

		// The count is the number of requested projects, all of which were created without
		// problems to reach this point.
		ExternalProjectsUIPlugin.getDefault().getLog().log(new Status(IStatus.INFO,
				ExternalProjectsUIPlugin.PLUGIN_ID, String.format("Successfully imported %d projects", projects.size())));
		
		return Status.OK_STATUS;
	}

	private static IStatus createExistingProject(final IExternalProjectData projectData, boolean backgroundRefresh,
			Collection<IProject> imported, IProgressMonitor mon) throws InterruptedException {
		SubMonitor subMonitor = SubMonitor.convert(mon, 1);

		String projectName = projectData.getName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProject project = workspace.getRoot().getProject(projectName);

		try {
			// The project's single unit is split into 100 ticks: 30 for creating the project and
			// 70 for opening it.
			SubMonitor subTask = subMonitor.split(1).setWorkRemaining(100);
			subTask.setTaskName(DataTransferMessages.WizardProjectsImportPage_CreateProjectsTask);

			// A CoreException from create or open ends this project only; its status is returned
			// for the caller to collect.
			project.create(projectData.getDescription(), subTask.split(30));
			project.open(backgroundRefresh ? IResource.BACKGROUND_REFRESH : IResource.NONE, subTask.split(70));
			// Only projects both created and opened are later passed to the post-import hooks.
			imported.add(project);

			subTask.setTaskName(""); //$NON-NLS-1$
		} catch (CoreException e) {
			return e.getStatus();
		}

		return Status.OK_STATUS;
	}
}
