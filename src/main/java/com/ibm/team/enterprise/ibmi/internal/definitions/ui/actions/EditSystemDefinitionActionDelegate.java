package com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.SystemDefinitionEditorInputFactory;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The open action delegate for the SystemDefinitionHandle.
 */
public class EditSystemDefinitionActionDelegate extends ActionDelegate
		implements IObjectActionDelegate {

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

	/**
	 * Includes a common implementation of the open action.
	 * 
	 * @param systemDefinition system definition to be opened.
	 * @param projectAreaHandle project area handle
	 * @param workbenchPage the workbench page to open the editor on
	 * @param isLatestSysDef whether the user wants the latest system definition
	 * @param isFullyResolved whether the System Definition represents the latest and is fully resolved
	 */
	public static void run(final ISystemDefinition systemDefinition, final IProjectAreaHandle projectAreaHandle,
			final IWorkbenchPage workbenchPage, final boolean isLatestSysDef, final boolean isFullyResolved) {
		Job job = new Job(Messages.EditSystemDefinitionActionDelegate_JOB_LABEL) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The message is empty, so the job label from the constructor is what shows.
				monitor.beginTask("", 2);
				try {
					
					ISystemDefinition fullSystemDefinition;
					
					// A definition that is not fully resolved is fetched again by its UUID and
					// item type, using the repository it came from.
					if (!isFullyResolved) {
						ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) ClientFactory.getSystemDefinitionModelClient((ITeamRepository) systemDefinition.getOrigin());
						fullSystemDefinition = client.findSystemDefinitionComplete(systemDefinition.getItemId().getUuidValue(), null,
								systemDefinition.getItemType(), new NullProgressMonitor());
						
					} else {
						fullSystemDefinition = systemDefinition;
					}
					
					IProjectAreaHandle paHandle = null;
					// A null project area handle means the definition's own project area is used.
					if (projectAreaHandle == null) {
						paHandle = fullSystemDefinition.getProjectArea();
					} else {
						paHandle = projectAreaHandle;
					}
					
					if(fullSystemDefinition != null) {
						AbstractEditorInput input = null;
						try {
							input = SystemDefinitionEditorInputFactory.getSystemDefinitionEditorInput(fullSystemDefinition, paHandle);
						} catch (TeamRepositoryException e1) {
							DefUIPlugin.log(e1);
							
							IStatus status = new Status(
									IStatus.ERROR,
									DefUIPlugin.getUniqueIdentifier(),
								com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.Messages.SystemDefinition_PROJECTAREA_ERROR, e1);
						// The finally block still runs, so the monitor is closed on this early
						// return.
						return status;
						}
						
						final AbstractEditorInput localInput = input;
						
						// Marks whether the editor shows the latest version of the definition.
						localInput.setLatest(isLatestSysDef);
						
						

						// openEditor must run on the UI thread, and this job runs off it, so the
						// open is posted to the display. The job then returns OK before the editor
						// has actually opened.
						Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										try {
											workbenchPage.openEditor(localInput, localInput.getEditorId());
										} catch (PartInitException exception) {
						// just log the error, the editor won't be opened
						DefUIPlugin.log(exception);
					}
				}
			});

					}
				} catch (TeamRepositoryException e) {
					// Any other repository failure, such as the complete fetch, becomes an error
					// status carrying the exception's localized message.
					return new Status( IStatus.ERROR,
								DefUIPlugin.PLUGIN_ID,
				    			e.getLocalizedMessage(), e );
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
			
		};
		// A user job shows its progress to the user instead of running silently in the background.
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Includes a common implementation of the open action.
	 * 
	 * @param systemDefinition system definition to be opened
	 * @param projectAreaHandle project area handle
	 * @param repository the team repository (unused)
	 * @param workbenchPage the workbench page to open the editor on
	 */
	public static void run(final ISystemDefinition systemDefinition, IProjectAreaHandle projectAreaHandle,
			ITeamRepository repository, final IWorkbenchPage workbenchPage) {
		
		// The repository argument is ignored, since the fetch uses the definition's origin. The
		// definition is always treated as latest and re-fetched as not fully resolved.
		run(systemDefinition, projectAreaHandle, workbenchPage, true, false);

	}
	
	/**
	 * Includes a common implementation of the open action.
	 * 
	 * @param systemDefinition system definition to be opened
	 * @param workbenchPage the workbench page to open the editor on
	 */
	public static void run(final ISystemDefinition systemDefinition, final IWorkbenchPage workbenchPage) {

		// The null project area means the project area is taken from the fetched definition.
		run(systemDefinition, null, null, workbenchPage);

	}
	
}
