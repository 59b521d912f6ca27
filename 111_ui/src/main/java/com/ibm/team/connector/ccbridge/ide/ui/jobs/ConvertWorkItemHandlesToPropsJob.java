package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This job converts work item handles into task properties, providing a place for the progress work.
 * The handles are either passed in directly or taken from the result of an input job.
 * <p>
 * If the input job has no successful result, this job returns a cancel status.
 * </p>
 * <p>If the {@link FindJobBase} is passed in, then {@link #tasks} gets set; it may be empty but not null</p>
 */
public class ConvertWorkItemHandlesToPropsJob extends Job
{
    /** Only one of these will ever be set by construction */
    FindJobBase linksInput;
    /** Only one of these will ever be set by construction */
    AbstractFindWorkItemJob workItemsInput;

    /** The clearcase task fields */
    List<Properties> tasks;

    /**
     * The plugin id which contains the icon used to overlay the work item icon when the work item is the current task.
     */
    private static final String PLUGIN_FOR_CUR_TASK = "com.ibm.team.workitem.rcp.ui";

    /**
     * The path of the icon used to overlay the work item icon when the work item is the current task.
     */
    private static final String ICON_PATH_FOR_CUR_TASK = "icons/ovr16/current_ovr.gif";

    /**
     * The plugin id which contains the icons used to overlay the work item icon for its workflow state.
     */
    private static final String PLUGIN_FOR_WI_FLOW_STATE = "com.ibm.team.workitem.common";

    /**
     * The path of the icon used to overlay the work item icon when the work item is at the closed state.
     */
    private static final String ICON_PATH_FOR_CLOSED = "icons/ovr16/wi_complete_ovr.gif";

    /**
     * The path of the icon used to overlay the work item icon when the work item is at the in progress state.
     */
    private static final String ICON_PATH_FOR_IN_PROGRESS = "icons/ovr16/wi_in_progress_ovr.gif";

    /**
     * Set directly by the first constructor, or rebuilt in run from whichever input job was given.
     */
    List<IWorkItemHandle> workItemHandles;
    
    /**
     * Convert the task handles into the properties with all the needed data
     */
    public ConvertWorkItemHandlesToPropsJob(String name, List<IWorkItemHandle> workItemHandles)
    {
        super(name);
        this.workItemHandles = workItemHandles;
        this.tasks = new ArrayList<Properties>();
    }

    /**
     * Convert the task handles into the properties with all the needed data.
     * If there is no result in the passed input, this whole job will just return immediately.
     */
    public ConvertWorkItemHandlesToPropsJob(String name, FindJobBase input, List<Properties> tasks)
    {
        super(name);
        this.linksInput = input;
        // The caller's list is adopted, not copied, so run appends its tasks into it.
        if (tasks != null) {
            this.tasks = tasks;
        } else {
            this.tasks = new ArrayList<Properties>();
        }
    }

    /**
     * Convert the task handles into the properties with all the needed data.
     * If there is no result in the passed input, this whole job will just return immediately.
     */
    public ConvertWorkItemHandlesToPropsJob(String name, AbstractFindWorkItemJob input, List<Properties> tasks)
    {
        super(name);
        this.workItemsInput = input;
        if (tasks != null) {
            this.tasks = tasks;
        } else {
            this.tasks = new ArrayList<Properties>();
        }
    }
    
    /**
     * @return the task properties built from the work item handles
     */
    public List<Properties> getTasks()
    {
        // A read-only view over the live list, so tasks added later by run show through it.
        return Collections.unmodifiableList(this.tasks);
    }

    @Override
    protected IStatus run(IProgressMonitor pm)
    {
        // Gather the inputs, which may be a job
        if (linksInput != null) {

            workItemHandles = new ArrayList<IWorkItemHandle>();

            Collection<ILink> links = new ArrayList<ILink>();
            IStatus inputStatus = linksInput.getFindResult(links);
            if (inputStatus == null || !inputStatus.isOK()) {
                return Status.CANCEL_STATUS;
            }
            
            for (ILink link : links) {
                // Only targets that are item references are kept. The cast assumes every
                // referenced item is a work item.
                if (link.getTargetRef().isItemReference()) {
                    IItemHandle handle = ((IItemReference) link.getTargetRef()).getReferencedItem();
                    workItemHandles.add((IWorkItemHandle) handle);
                }
            }
            
        } else if (workItemsInput != null) {
            
            // We will get handles as the input
            workItemHandles = new ArrayList<IWorkItemHandle>();
            IStatus inputStatus = workItemsInput.getFindResult(workItemHandles);
            if (inputStatus == null || !inputStatus.isOK()) {
                return Status.CANCEL_STATUS;
            }
        }

        // Only the first handle's origin selects the repository and client, and all handles go
        // through that one client. An empty list, or an origin that is not a repository, returns
        // OK with no tasks added.
        if (workItemHandles.size() > 0) {
            Object origin = workItemHandles.get(0).getOrigin();
            if (origin instanceof ITeamRepository) {
            IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) origin).getClientLibrary(IWorkItemClient.class);
            if(client != null)
            {
                // A fresh manager for each run, disposed in the finally block below.
                IWorkItemWorkingCopyManager manager = client.createWorkingCopyManager("com.ibm.team.connector.ccbridge.ide.ui", false);
                IWorkItemHandle currentWorkItem =  ClearCaseWorkItemOps.getCurrentWorkItemHandle();
                // Work is four units per handle: one for connecting, then up to three per item for
                // the repository URI and for type and workflow lookups on cache misses. For
                // example, 5 handles give 20 units: 5 for connecting and up to 15 for lookups.
                pm.beginTask(getName(), workItemHandles.size() * 4);
                try
                {
                    // Connect working copies for all the handles
                    manager.connectCurrent(workItemHandles, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(pm, workItemHandles.size()));

                    for(IWorkItemHandle handle : workItemHandles)
                    {
                        WorkItemWorkingCopy copy = manager.getWorkingCopy(handle);
                        IWorkItem workItem = copy.getWorkItem();
                        // Handles whose work item did not load are skipped, so tasks can end up
                        // shorter than workItemHandles.
                        if(workItem != null)
                        {
                            Properties task = new Properties();

                            String repoURI = ClearCaseWorkItemOps.getRepoUri(workItem, new SubProgressMonitor(pm, 1));
                            
                            task.setProperty("HEADLINE", workItem.getHTMLSummary().getPlainText());
                            // The absolute URI built here is the URI property that
                            // ConvertPropsToWorkItemHandlesJob reads back into a handle.
                            Location location = Location.namedLocation(workItem, repoURI);
                            task.setProperty("URI", location.toAbsoluteUri().toString());
                            task.setProperty("ID", Integer.toString(workItem.getId()));
                            task.setProperty("REPOSITORY_URI", repoURI);
                            // Stored as a relative item location without a repository part.
                            // Together with REPOSITORY_URI it forms the pair that
                            // lookupProjectAreaHandle resolves.
                            task.setProperty("PROJECT_AREA", Location.itemLocation(workItem.getProjectArea(), null).toRelativeUri().toString());
                            boolean isCurrentWI = workItem.sameItemId(currentWorkItem);
                            task.setProperty("IS_CURRENT_TASK", String.valueOf(isCurrentWI));
                            // For any other work item the overlay properties are absent, not
                            // empty.
                            if(isCurrentWI)
                            {
                                task.setProperty("CURRENT_TASK_OVERLAY_ICON_PLUGIN", PLUGIN_FOR_CUR_TASK);
                                task.setProperty("CURRENT_TASK_OVERLAY_ICON_PATH", ICON_PATH_FOR_CUR_TASK);
                            }
                            // Look up the work item type, from the cache first
                            IWorkItemType workItemType = client.findCachedWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType());
                            if(workItemType == null)
                                workItemType = client.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), new SubProgressMonitor(pm, 1));
                            if(workItemType != null && workItemType.getIconURL()!= null)
                            {
                                task.setProperty("ICON_URL", workItemType.getIconURL().toString());
                            }
                            IWorkflowInfo wfi = client.findCachedWorkflowInfo(workItem);
                            if (wfi == null) {
                                wfi = client.findWorkflowInfo(workItem, new SubProgressMonitor(pm, 1));
                            }
                            if(wfi != null)
                            {
                                // Only groups 2 and 4 get an overlay. Every other group, including
                                // unknown ones, is reported as open with no icon.
                                int stateGroup = wfi.getStateGroup(workItem.getState2());
                                String state = null;
                                String overlayPath = null;
                                switch(stateGroup)
                                {
                                    case 2:
                                        // closed state group
                                        state = "closed";
                                        overlayPath = ICON_PATH_FOR_CLOSED;
                                        break;
                                    case 4:
                                        // in progress state group
                                        state = "inprogress";
                                        overlayPath = ICON_PATH_FOR_IN_PROGRESS;
                                        break;
                                    default:
                                        state = "open";
                                        break;
                                }
                                // When no workflow info is found, WORKFLOW_STATE is not set at
                                // all.
                                task.setProperty("WORKFLOW_STATE", state);
                                if(overlayPath!=null)
                                {
                                    task.setProperty("WORKFLOW_STATE_OVERLAY_ICON_PLUGIN", PLUGIN_FOR_WI_FLOW_STATE);
                                    task.setProperty("WORKFLOW_STATE_OVERLAY_ICON_PATH", overlayPath);
                                }
                            }
                            tasks.add(task);
                        }
                    }
                }
                catch(TeamRepositoryException tre)
                {
                    // Tasks already added before the failure stay in the list.
                    return new Status(IStatus.ERROR,
                                      "com.ibm.team.connector.ccbridge.ide.ui",
                                      Messages.TaskProviderHandler_ERROR_CREATE_WORK_ITEM_COPY_JOB,
                                      tre);
                }
                finally
                {
                    // Every handle is disconnected and the manager disposed on every way out,
                    // including the error return.
                    for(IWorkItemHandle handle : workItemHandles)
                    {
                        manager.disconnect(handle);
                    }
                    manager.dispose();
                }
            }
            }
        }

        return Status.OK_STATUS;
    }
}
