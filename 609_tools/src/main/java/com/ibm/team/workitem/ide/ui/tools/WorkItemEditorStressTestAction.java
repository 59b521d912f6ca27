/*
 * Stress-tests the work item editor by repeatedly copying a selected work item. run starts a chain
 * of three rounds; each round, in a background job, resolves the source item, creates a new item
 * of the same type from its data, saves it, then triages the saved item with a workflow action and
 * a stack-trace comment. After triage commits, a UI job flips through the form pages of the active
 * work item editor and starts the next round with one fewer remaining, so rounds run strictly one
 * after another through job scheduling rather than in a loop.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.EMFHelper;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.progress.UIJob;

public class WorkItemEditorStressTestAction implements IObjectActionDelegate {
    
    private ISelection fSelection;
    
    public WorkItemEditorStressTestAction() {
        super();
    }
    
    public void run(IAction action) {
        if (!(fSelection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection)fSelection;
        Object object = selection.getFirstElement();
        if (!(object instanceof IWorkItemHandle)) {
            return;
        }
        IWorkItemHandle workItemHandle = (IWorkItemHandle)object;
        
        
        // Calls with n of 3, 2 and 1 each create one item; the call with 0 stops, so three items
        // are created in total.
        createTestItems(workItemHandle, 3);
        
    }
    
    /**
     * n is the number of rounds still to run; the method is re-entered from the UI job at the end
     * of each round.
     */
    private void createTestItems(final IWorkItemHandle handle, final int n) {
        Job job = new FoundationJob("Work Item Editor Stress Test") {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) {
                try {
                    // End of the chain: n of 0 or less creates nothing.
                    if (n < 1) {
                        return Status.OK_STATUS;
                    }
                    ITeamRepository teamRepository = (ITeamRepository)handle.getOrigin();
                    IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                    IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
                    // The full profile is resolved so every attribute of the source is available
                    // for copying; its project area and type id select the type used for the new
                    // item.
                    final IWorkItem workItem = (IWorkItem)auditableClient.resolveAuditable(handle, IWorkItem.FULL_PROFILE, monitor);
                    IWorkItemType type = workItemClient.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);

                    WorkItemUIOperation create = new WorkItemUIOperation("Create Work Item") {
                        @Override
                        protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
                            
                            // The source's data has its item id replaced by the new working
                            // copy's, its predecessor and state2 cleared, its workflow surrogate
                            // emptied and its id set to -1 before being merged into the new
                            // working copy's EObject.
                            WorkItem workItemData = (WorkItem)workItem.getWorkingCopy();
                            workItemData.setItemId(workingCopy.getWorkItem().getItemId());
                            workItemData.setWorkingCopyPredecessor(null);
                            workItemData.setWorkflowSurrogate("");
                            workItemData.setId(-1);
                            workItemData.setState2(null);
                            EMFHelper.merge((EObject)workingCopy.getWorkItem(), (EObject)workItemData);
                        }

                        @Override
                        protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
                            // With no working copies there is no first element to take the
                            // repository from, so nothing is saved and super.commit is skipped.
                            if (workingCopies.length == 0) {
                                return;
                            }
                            ITeamRepository teamRepository = workingCopies[0].getTeamRepository();
                            IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
                            IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
                            IDetailedStatus status = workingCopyManager.save(workingCopies, monitor);
                            // Only ERROR severity aborts, so warnings fall through to
                            // super.commit. An existing TeamRepositoryException is rethrown
                            // unchanged; any other cause is wrapped with the status message.
                            if (status.getSeverity() == IStatus.ERROR) {
                                if (status.getException() instanceof TeamRepositoryException) {
                                    throw (TeamRepositoryException)status.getException();
                                }
                                throw new TeamRepositoryException(teamRepository, status.getMessage(), status.getException());
                            }
                            super.commit(workingCopies, monitor);
                        }

                        @Override
                        protected void commitInUI(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) {
                            // The superclass step runs first; triage then starts on the handle of
                            // every working copy just saved.
                            super.commitInUI(workingCopies, monitor);
                            WorkItemOperation triage = new WorkItemOperation("Triage", IWorkItem.FULL_PROFILE) {
                                @Override
                                protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
                                    // Each triaged item gets this workflow action, plus a new
                                    // comment holding the stack trace of a fresh Exception printed
                                    // into a string.
                                    workingCopy.setWorkflowAction("com.ibm.team.workitem.eclipseWayWorkflow.action.triage");
                                    IWorkItemUIWorkingCopy uiWorkingCopy = (IWorkItemUIWorkingCopy)workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
                                    StringWriter stringWriter = new StringWriter();
                                    new Exception().printStackTrace(new PrintWriter(stringWriter));
                                    uiWorkingCopy.getNewComment().set(stringWriter.getBuffer().toString());
                                } 

                                @Override
                                protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
                                    // Editor handling and the next round need the UI thread, so
                                    // they go into a UI job scheduled after triage commits.
                                    super.commit(workingCopies, monitor);
                                    
                                    UIJob job = new FoundationUIJob("Close Editors") {
                                        @Override
                                        public IStatus runProtectedInUI(IProgressMonitor monitor) {
                                            // If the active editor is a WorkItemEditor, each
                                            // IFormPage among its pages is activated in list
                                            // order; any other active editor is left alone.
                                            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                                            if (activePage.getActiveEditor() instanceof WorkItemEditor) {
                                                WorkItemEditor activeEditor = (WorkItemEditor)activePage.getActiveEditor();
                                                List pages = activeEditor.getPages();
                                                for (Object object : pages) {
                                                    if (object instanceof IFormPage) {
                                                        activeEditor.setActivePage(((IFormPage)object).getId());
                                                    }
                                                }
                                            }
                                            // The next round uses the handle of the item resolved
                                            // at the start of this round; with n of 1 this passes
                                            // 0 and the chain ends.
                                            createTestItems((IWorkItemHandle)workItem.getItemHandle(), n - 1);
                                            return Status.OK_STATUS;
                                        }
                                    };
                                    job.schedule();
                                }
                            };
                            List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
                            for (WorkItemWorkingCopy workingCopy : workingCopies) {
                                handles.add((IWorkItemHandle)workingCopy.getWorkItem().getItemHandle());
                            }
                            // Triage runs in its own job on the handles collected above.
                            triage.runInJob(handles.toArray(new IWorkItemHandle[handles.size()]));
                        } 
                    };
                    // A TeamRepositoryException thrown to this level, from resolving, finding the
                    // type or running create, becomes an ERROR status with an empty message.
                    create.run(type, monitor);
                    
                    
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, WorkItemIDEUIToolsPlugin.PLUGIN_ID, IStatus.ERROR, "", e);
                }
            }
        };
        job.schedule();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // run acts only when this is a structured selection whose first element is an
        // IWorkItemHandle.
        fSelection = selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart part) {
    }

}
