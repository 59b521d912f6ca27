/*
 * Lets the user open a system definition in its editor, either from a workbench selection or from
 * other callers through the static run overloads. The workbench records the current selection and
 * target part through selectionChanged and setActivePart, and run(IAction) later uses both. Every
 * path ends in the five-argument run, which schedules a background job. The job loads the full
 * definition when needed, picks the project area and builds the editor input. It then passes the
 * editor opening to the display thread.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.SystemDefinitionEditorInputFactory;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

/***
 * Performs the "Edit" on a System Definition
 */


public class EditSystemDefinitionActionDelegate extends ActionDelegate implements IObjectActionDelegate
{

    /**
     * Current structured selection.
     */
    private IStructuredSelection fSelection;

    /**
     * Part whose site supplies the workbench page for editors opened through run(IAction).
     */
    private IWorkbenchPart fTargetPart;
    

    /**
     * Default constructor
     */
    public EditSystemDefinitionActionDelegate()
    {    
    }


    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {

        if (selection instanceof IStructuredSelection)
        {
            fSelection = (IStructuredSelection)selection;
        }

    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {        
        fTargetPart = targetPart;

    }

    @Override
    public void run(IAction action)
    {        
        
        // Only the first selected element is used, and nothing happens unless it is a system
        // definition.
        if (fSelection.getFirstElement() instanceof ISystemDefinition)
        {
            ISystemDefinition systemDefinition = (ISystemDefinition) fSelection.getFirstElement();
            
            run(systemDefinition, fTargetPart.getSite().getPage());   
        }


    }
    
    /**
     * Runs the work in a job so the repository fetch stays off the UI thread. A null
     * projectAreaHandle means the definition's own project area is used. isLatestSysDef is copied
     * onto the editor input, and isFullyResolved skips the fetch when the caller already holds a
     * complete definition.
     */
    public static void run(final ISystemDefinition systemDefinition, final IProjectAreaHandle projectAreaHandle,
        final IWorkbenchPage workbenchPage, final boolean isLatestSysDef, final boolean isFullyResolved)
    {
        Job job = new Job(Messages.EditSystemDefinitionActionDelegate_JOB_LABEL)
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                monitor.beginTask("", 2); //$NON-NLS-1$
                try
                {
                    ISystemDefinition fullSystemDefinition;
                    // A partial definition is reloaded by its UUID and item type, using the
                    // repository it came from as its origin.
                    if (!isFullyResolved)
                    {
                        ISystemDefinitionModelClient client = ClientFactory
                            .getSystemDefinitionModelClient((ITeamRepository)((systemDefinition).getOrigin()));
                        fullSystemDefinition = client.findSystemDefinitionComplete(
                            systemDefinition.getItemId().getUuidValue(), null, systemDefinition.getItemType(),
                            new NullProgressMonitor());
                    }
                    else
                    {
                        fullSystemDefinition = systemDefinition;
                    }

                    IProjectAreaHandle paHandle = null;
                    if (projectAreaHandle == null)
                    {
                        paHandle = fullSystemDefinition.getProjectArea();
                    }
                    else
                    {
                        paHandle = projectAreaHandle;
                    }

                    if (fullSystemDefinition != null)
                    {
                        AbstractEditorInput input = null;
                        // A TeamRepositoryException while building the input is logged and
                        // reported as a project-area error, without reaching the outer catch.
                        try
                        {
                            input = SystemDefinitionEditorInputFactory.getSystemDefinitionEditorInput((fullSystemDefinition), paHandle);
                        }
                        catch (TeamRepositoryException e)
                        {
                            ZDefUIPlugin.log(e);
                            return new Status(IStatus.ERROR, ZDefUIPlugin.getUniqueIdentifier(), Messages.SystemDefinition_PROJECTAREA_ERROR,
                                e);
                        }
                        final AbstractEditorInput localInput = input;
                        localInput.setLatest(isLatestSysDef);

                        // openEditor must run on the display thread, so it is queued with
                        // asyncExec. The job has already returned by the time the editor opens.
                        Display.getDefault().asyncExec(new Runnable()
                        {

                            public void run()
                            {
                                try
                                {
                                    workbenchPage.openEditor(localInput, localInput.getEditorId());
                                }
                                catch (PartInitException exception)
                                {
                                    ZDefUIPlugin.log(exception);
                                }
                            }
                        });
                    }
                    return Status.OK_STATUS;
                }
                catch (TeamRepositoryException e)
                {
                    return new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.systemdefinition.ui", //$NON-NLS-1$
                        e.getLocalizedMessage(), e);
                }
                finally
                {
                    // Ends the monitor on every path, including the early error return.
                    monitor.done();
                }
            }
        };
        // Marks the job as user-initiated so its progress is shown to the user.
        job.setUser(true);
        job.schedule();
    }


    /**
     * Takes the project area from the loaded definition, treats the definition as the latest one,
     * and always reloads it.
     */
    public static void run(final ISystemDefinition systemDefinition, final IWorkbenchPage workbenchPage) 
    {
        run(systemDefinition, null, workbenchPage, true, false);
    }
    
    /**
     * Like the two-argument form, but the caller's project area is used instead of the
     * definition's own.
     */
    public static void run(final ISystemDefinition systemDefinition, final IProjectAreaHandle projectAreaHandle, final ITeamRepository repository, final IWorkbenchPage workbenchPage) 
    {
        run(systemDefinition, projectAreaHandle, workbenchPage, true, false);
    }

}
