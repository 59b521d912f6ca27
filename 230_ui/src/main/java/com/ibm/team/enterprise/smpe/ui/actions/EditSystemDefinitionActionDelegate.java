/*
 * Opens system definitions in an editor, either from the first element selected in a workbench
 * view or through static entry points that other handlers call. The instance run takes the
 * selected definition and the target part's page. The five-argument overload resolves the complete
 * definition in one background job and then, from its finally block, calls the four-argument
 * overload. That overload starts a second job that builds the editor input and posts the editor
 * opening to the display thread. The two-argument overload passes a null project area and asks for
 * resolution, so the definition is fetched again and its project area handle is rebuilt from its
 * UUID.
 */
package com.ibm.team.enterprise.smpe.ui.actions;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.editors.SystemDefinitionEditorInputFactory;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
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

public class EditSystemDefinitionActionDelegate extends ActionDelegate implements IObjectActionDelegate
{
    /**
     * Null until a structured selection arrives in selectionChanged.
     */
    private IStructuredSelection selection;
    /**
     * Set by setActivePart; run takes the workbench page from its site.
     */
    private IWorkbenchPart       targetPart;

    public void run(IAction action)
    {
        // Only the first selected element is opened; the rest are ignored, as is a first element
        // that is not a system definition.
        if (this.selection.getFirstElement() instanceof ISystemDefinition)
        {
            ISystemDefinition systemDefinition = (ISystemDefinition) this.selection.getFirstElement();
            run(systemDefinition, targetPart.getSite().getPage());
        }
    }

    /**
     * Null project area and repository with isFullyResolved false, so the complete definition is
     * fetched from its origin and the project area handle is derived from it.
     */
    public static void run(final ISystemDefinition systemDefinition, IWorkbenchPage workbenchPage)
    {
        run(systemDefinition, null, null, workbenchPage, false);
    }

    /**
     * Builds the editor input in a user job and opens the editor on the display thread; a null
     * definition ends the job with OK status and opens nothing.
     */
    public static void run(final ISystemDefinition systemDefinition, final IProjectAreaHandle projectAreaHandle,
            final IWorkbenchPage workbenchPage, final boolean isLatest)
    {
        Job job = new Job(Messages.EditSystemDefinitionActionDelegate_Label_Job)
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                monitor.beginTask("", 2);
                try
                {
                    IItemHandle itemHandle = null;
                    // With no handle given, a fresh project area handle is created from the UUID
                    // of the definition's project area with a null state id; if both values are
                    // null the handle stays null.
                    if (projectAreaHandle == null && systemDefinition != null)
                    {
                        // Create a handle to the project area again from its UUID
                        String projectAreaUUID = systemDefinition.getProjectArea().getItemId().getUuidValue();
                        itemHandle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
                    }
                    else
                    {
                        itemHandle = projectAreaHandle;
                    }
                    if (systemDefinition != null)
                    {
                        AbstractEditorInput input = null;
                        try
                        {
                            input = SystemDefinitionEditorInputFactory.getSystemDefinitionEditorInput(systemDefinition,
                                    (IProjectAreaHandle) itemHandle);
                        }
                        catch (TeamRepositoryException e)
                        {
                            // A failure to build the input is logged and returned as an error
                            // status, and no editor is opened.
                            SmpeUIPlugin.log(e);
                            return new Status(
                                    IStatus.ERROR,
                                    SmpeUIPlugin.getUniqueIdentifier(),
                                    Messages.EditSystemDefinitionActionDelegate_Error_ProjectArea,
                                    e);
                        }
                        final AbstractEditorInput localInput = input;
                        // The latest flag is set before the input is handed to the display thread.
                        localInput.setLatest(isLatest);
                        // openEditor has to run on the display thread; asyncExec lets the job
                        // finish without waiting, and a PartInitException is only logged.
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
                                    SmpeUIPlugin.log(exception);
                                }
                            }
                        });
                    }
                    return Status.OK_STATUS;
                }
                finally
                {
                    monitor.done();
                }
            }
        };
        // A user job is one the user started, so Eclipse shows its progress to the user.
        job.setUser(true);
        job.schedule();
    }

    /**
     * Resolves the definition if needed, then hands it to the four-argument overload to open.
     */
    public static void run(final ISystemDefinition systemDefinitionHandle, final IProjectAreaHandle projectAreaHandle,
            final ITeamRepository repository, final IWorkbenchPage workbenchPage, final boolean isFullyResolved)
    {
        Job job = new Job(Messages.EditSystemDefinitionActionDelegate_Label_Job)
        {
            protected IStatus run(IProgressMonitor monitor)
            {
            	monitor.beginTask("", 2);
                ISystemDefinition systemDefinition = null;
                try
                {
                    // Splits the work into 100 units and gives 80 of them to the fetch.
                    SubMonitor sm = SubMonitor.convert(monitor, 100);
                    // Other handle types leave systemDefinition null, so the later open step shows
                    // nothing.
                    if (systemDefinitionHandle instanceof IFunctionDefinition
                            || systemDefinitionHandle instanceof IVersionDefinition)
                    {
                        if (!isFullyResolved)
                        {
                        	// The client comes from the repository the handle was loaded from, its
                        	// origin.
                        	ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient((ITeamRepository) systemDefinitionHandle.getOrigin());
                            // Looks up the complete definition by UUID string and item type.
                            systemDefinition = client.findSystemDefinitionComplete(
                                    systemDefinitionHandle.getItemId().getUuidValue(), null, systemDefinitionHandle.getItemType(), sm.newChild(80));
                        }
                        else
                        {
                            systemDefinition = systemDefinitionHandle;
                        }
                    }
                    return Status.OK_STATUS;
                }
                catch (TeamRepositoryException e)
                {
                    SmpeUIPlugin.log(e);
                    return new Status(IStatus.ERROR, SmpeUIPlugin.getUniqueIdentifier(),
                            Messages.EditSystemDefinitionActionDelegate_Error_SystemDefinition, e);
                }
                finally
                {
                    // In finally, so the open step runs after both success and failure; after a
                    // failed fetch it receives null and opens nothing, and isLatest is always true
                    // here.
                    EditSystemDefinitionActionDelegate.run(systemDefinition, projectAreaHandle, workbenchPage, true);
                    monitor.done();

                }
            }
        };
        job.setUser(true);
        job.schedule();
    }
    
    /**
     * Non-structured selections are ignored and the previous selection is kept.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            this.selection = (IStructuredSelection) selection;
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        this.targetPart = targetPart;
    }

}
