package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * fInstance is protected and not final, so a subclass can replace what getInstance returns.
 */
public class WorkItemHelper {

    // ids of views/editors
    public static final String WORK_ITEMS_VIEW_ID = "com.ibm.magnolia.workItemExplorer"; //$NON-NLS-1$
    public static final String WORK_ITEM_EDITOR_ID = "com.ibm.magnolia.workItemEditor"; //$NON-NLS-1$

    /**
     * Created eagerly when the class loads.
     */
    protected static WorkItemHelper fInstance = new WorkItemHelper();

    public static WorkItemHelper getInstance() {
        return fInstance;
    }

    /**
     * Constructor.
     */
    protected WorkItemHelper() {
    }

    /**
     * Initiates the UI-driven steps to create a work item and link it to the build result.
     * These steps are
     * Opens a work item editor with the summary and description pre-filled
     * When the work item is saved, links it to the build result as a reported work item.
     * Nothing happens if the repository of the project area is not logged in.
     * 
     * @param shell The parent shell.
     * @param summary The summary is used as data for the work item's HTML summary.
     * @param description The description is used as data for the work item's HTML description.
     * @param buildResultHandle The build result to link the resulting work item to.
     * @param projectAreaHandle The new work item is created on this project area.
     */
    public void createAndLinkWorkItem( Shell shell,
                                       String summary,
                                       String description, 
                                       final IBuildResultHandle buildResultHandle, 
                                       IProjectAreaHandle projectAreaHandle) {
        // The repository comes from the project area's origin. When it is logged out the call
        // returns with no message and no editor.
        ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
        if (!teamRepository.loggedIn())
            return;
        
        // Create the operation that pre-fills the new work item.
        WorkItemUIOperation operation = getCreateWorkItemOperation(summary, description, buildResultHandle);

        // Finish the creation operation under user control
        createWorkItem( shell, projectAreaHandle, operation );
    }
    
    /**
     * Helper to create a work item.
     * @param shell The parent shell.
     * @param projectArea The owner of the new work item.
     * @param operation The operation block modifies and saves the work item.
     */
    protected void createWorkItem( Shell shell,
                                   IProjectAreaHandle projectArea,
                                   WorkItemUIOperation operation ) {
        // Opens the work item creation UI. The operation then pre-fills the new working copy
        // without saving it.
        WorkItemUI.createWorkItem(shell, projectArea, operation);
    }
    
    /**
     * Shows the work items related to the given summary and description.
     * Nothing happens if the repository of the project area is not logged in.
     * 
     * @param summary A 'like' substring used to match against the work item summary, plain text. 
     * @param description A 'like' substring used to match against the work item description, plain text. 
     * @param buildResultHandle Not used.
     * @param projectAreaHandle The project area to search in.
     * @param workbenchWindow The window in which to show the results.
     */
    public void showRelatedWorkItems( String summary,
                                       String description,
                                       IBuildResultHandle buildResultHandle,
                                       IProjectAreaHandle projectAreaHandle,
                                       final IWorkbenchWindow workbenchWindow) {
        // When the project area's repository is not logged in, nothing is shown.
        ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
        if (!teamRepository.loggedIn())
            return;
        // An empty query id is passed, and buildResultHandle is not used.
        QueriesUI.showRelatedWorkItems(workbenchWindow, projectAreaHandle, "", summary, description); // TODO Set query ID for Related Work Items query      
    }
    
    /**
     * Returns a UI operation that pre-fills a new Work Item.
     * 
     * When the operation executes, a listener is setup to
     * wait for the work item to be saved by the user.
     * 
     * When the listener detects that the new work item was saved,
     * the rest of the workflow is carried out in 
     * {@link #handleWorkItemSaved(IWorkItemHandle, IBuildResultHandle)}
     * which is called with the new work item.
     * 
     * @param summary The summary is used as data for the work item's HTML summary.
     * @param description The description is used as data for the work item's HTML description.
     * @param buildResultHandle The build result to link the resulting work item to.
     */
    private WorkItemUIOperation getCreateWorkItemOperation( final String summary,
                                                            final String description, 
                                                            final IBuildResultHandle buildResultHandle) {
        // FULL_PROFILE loads every attribute of the working copy, so the editor has a complete
        // item to edit.
        return new WorkItemUIOperation(Messages.WorkItemHelper_JOB_LABEL_CREATING_WORK_ITEM, IWorkItem.FULL_PROFILE) {
            protected void execute(WorkItemWorkingCopy workingCopy,
                                   IProgressMonitor monitor) throws TeamRepositoryException {              
                // set up a listener to wait for the work item to be saved
                workingCopy.addWorkingCopyListener(getWorkingCopyListener(buildResultHandle));
                
                // Prefill the work item summary and description
                IWorkItem workItem = workingCopy.getWorkItem();
                // Summary and description are plain text and are converted to the XMLString form
                // that the HTML setters take.
                workItem.setHTMLSummary(XMLString.createFromPlainText(summary));
                workItem.setHTMLDescription(XMLString.createFromPlainText(description));
            }
            
            // Nothing is saved here. If the user closes the editor without saving, no work item
            // exists and no link is made.
            protected void commit(WorkItemWorkingCopy[] workingCopies,
                                  IProgressMonitor monitor)
                    throws TeamRepositoryException {
                // nothing is saved here; the work item is saved by the user
                // from the work item editor.
            }
        };
    }
    
    /**
     * Returns a work copy listener that can link a work item to a build result when it is saved.
     * 
     * @param buildResultHandle The build result to link to the resulting work item.
     * @return a work copy listener
     */
    protected IWorkingCopyListener getWorkingCopyListener(final IBuildResultHandle buildResultHandle ) {
        // The listener removes itself on the first save or on dispose. A second save of the same
        // working copy therefore never links again. All other event types are ignored.
        return new IWorkingCopyListener() {
            public void workingCopyEvent(WorkingCopyEvent event) {
                WorkItemWorkingCopy workingCopy = event.getSource();
                if (event.getType().equals("saved")) { //$NON-NLS-1$
                    // a new work item was saved
                    handleWorkItemSaved(workingCopy.getWorkItem(), buildResultHandle);
                    // stop listening
                    workingCopy.removeWorkingCopyListener(this);
                }
                else if (event.getType().equals("aboutToBeDisposed")) { //$NON-NLS-1$
                    // a work item edit was closed without saving
                    workingCopy.removeWorkingCopyListener(this);
                }
            }
        };
    }

    /**
     * Launched by getWorkingCopyListener when a work item was saved, this
     * is the default implementation of handling the newly saved work item, which
     * schedules a job that links the work item to this build result as a
     * reported work item.
     * 
     * This method may be overriden.
     * 
     * @param workItemHandle The new and saved work item handle to link.
     * @param buildResultHandle The build result to link to the work item.
     */
    protected void handleWorkItemSaved(final IWorkItemHandle workItemHandle,
            final IBuildResultHandle buildResultHandle) {
        // Linking runs in a background job. The repository comes from the build result's origin,
        // not from the project area.
        Job job = new TeamBuildJob(Messages.WorkItemHelper_JOB_LABEL_LINKING, true) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                ITeamRepository repository = (ITeamRepository)buildResultHandle.getOrigin();
                linkReportedWorkItem(repository,
                        buildResultHandle, workItemHandle, monitor);
                return Status.OK_STATUS;
            }
            
            @Override
            protected void jobFinished(IStatus status) {
                // Every job completion, successful or not, is passed to the handleJobDone hook.
                handleJobDone(status);
            }
        };
        job.schedule();
    }
    
    /**
     * Hook method for post-link job clean up.  Default does nothing.
     * 
     * @param status Job completion status.
     */
    protected void handleJobDone(IStatus status) {
        
    }
    
    /** 
     * Makes the built-in call to link a reported work item to this build.
     * 
     * You may override this method to either pass in a work item handle through
     * other means, or make a different linking call where the work item linked
     * is not reported by the build.
     * 
     * @throws TeamRepositoryException 
     */
    protected void linkReportedWorkItem(ITeamRepository repository, IBuildResultHandle buildResultHandle,
            IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Fully qualified to reach the client-side WorkItemHelper, which has the same simple name
        // as this class.
        com.ibm.team.build.internal.client.workitem.WorkItemHelper.linkReportedWorkItem(repository,
                buildResultHandle, workItemHandle, monitor);
    }
    
}
