/*
 * Runs the source side of a server split, which moves project areas to a target repository, or
 * queues them as tasks when a split is already running. A static atomic flag, shared by every
 * instance in the JVM, lets only one startServerSplit run at a time, and isServerSplitInProgress
 * reports that flag. Each start or queue path first audits the caller as a Jazz admin. It then
 * keeps only project area ids that exist in this repository, asks the handler dispatcher for a
 * pre-split check, and creates tasks through the task service. Purge takes an existing task,
 * switches its operation to purge, saves it and runs it.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ProjectAreaDataBean;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.common.service.IServerSplitSourceService;
import com.ibm.team.serversplit.common.service.IServerSplitTaskService;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * <p>Implementation of the ServerSplitSourceService on the source server.</p>
 */
@Service(
        provides = @ProvidesService(service = IServerSplitSourceService.class),
        requiredServices = {IPermissionService.class, IRepositoryItemService.class, IServerSplitTaskService.class, IServerSplitHelperService.class})
@ServiceName("ServerSplitSourceService")
@ServiceDescription("Helper class for ServerSplitSourceRestService. See <link>repository:com.ibm.team.repository.common.service.IServerSplitSourceService</link>.")
@ServiceMotivation("Helper class")
@Visibility("public")
@Comment("A service to perform ServerSplit operations.")
public class ServerSplitSourceService extends AbstractService implements IServerSplitSourceService {

    private static final Log logger = LogFactory.getLog(ServerSplitSourceService.class);

    // Static, so every instance sees the same value; startServerSplit sets it with compareAndSet
    // and clears it again on its error exits and in its finally block.
    private static AtomicBoolean serverSplitIsInProgress = new AtomicBoolean(false);

    /* (non-Javadoc)
     * @see com.ibm.team.serversplit.common.service.IServerSplitSourceService#isServerSplitInProgress()
     */
    public boolean isServerSplitInProgress() throws TeamRepositoryException {
        // Reads the flag without locking, so the answer can be stale as soon as it is returned; a
        // true result only means some startServerSplit call had claimed the flag at that moment.
        return serverSplitIsInProgress.get();
    }

    // Queues one task without running it. Only a permission denial is thrown; any exception during
    // lookup, pre-check or task creation is logged and returned as null, so callers must expect
    // null.
    public IServerSplitTask addCopyServerSplitTask(ProjectAreaDataBean projectArea, String targetRepositoryURL) throws TeamRepositoryException {
        String sourceRepositoryURL = getPublicRepositoryURL();

        try {
            // The audit runs before any lookup, so a caller without the Jazz admin role fails
            // before the repository is queried; PermissionDeniedException is rewrapped as
            // TeamRepositoryException.
            getService(IPermissionService.class).auditJazzAdmins(getClass().getSimpleName(), "Audit server split", new Object[] {projectArea, sourceRepositoryURL, targetRepositoryURL});
        } catch (PermissionDeniedException e) {
            serverSplitIsInProgress.compareAndSet(true, false);
            throw new TeamRepositoryException("server split require jazz admin role.", e);
        }

        IItemHandle projectAreaHandle = null;
        /** Check if the projectarea belongs to source server
         * */
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        try {
            // Converting the bean's id into a handle can throw for a malformed id; the catch at
            // the end of the method turns that into a null result.
            projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectArea.getProjectAreaId());

            if (itemService.itemExists(projectAreaHandle)) {
                // The dispatcher takes a list, so the single handle is wrapped in a one-element
                // list.
                List<IItemHandle> projectAreasToMove = new ArrayList<IItemHandle>(1);
                projectAreasToMove.add(projectAreaHandle);

                // IStatus.isOK is true only for OK severity, so a warning status from the
                // pre-check also stops the task from being created.
                IStatus preServerSplitOnSourceResult = getDispatcher().preServerSplitOnSource(projectAreasToMove, targetRepositoryURL);
                if (!preServerSplitOnSourceResult.isOK()) {
                    logger.warn("Pre ServerSplit failed on source.");

                    return null;
                }

                IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
                // The task records source URL, target URL, project area id and name; it is stored
                // for later and not run here.
                IServerSplitTask task = taskService.createTask(sourceRepositoryURL, targetRepositoryURL, projectArea.getProjectAreaId(), projectArea.getProjectAreaName());

                return task;
            } else {
                logger.warn("project area id is not found on source server, thus skip it");

                return null;
            }
        } catch (Exception e) {
            logger.warn("invalid projectarea id, thus skip it");

            return null;
        }
    }

    // Returns an empty list for null input, otherwise one entry per input in the same order, with
    // null entries where an area was skipped. For example, three areas with the second unknown
    // give [task, null, task].
    public List<IServerSplitTask> addCopyServerSplitTasks(List<ProjectAreaDataBean> projectAreas, String targetRepositoryURL) throws TeamRepositoryException {
        if (projectAreas == null) {
            return new ArrayList<IServerSplitTask>(0);
        }

        List<IServerSplitTask> tasks = new ArrayList<IServerSplitTask>(projectAreas.size());
        for (ProjectAreaDataBean projectArea : projectAreas) {
            tasks.add(addCopyServerSplitTask(projectArea, targetRepositoryURL));
        }

        return tasks;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.serversplit.common.service.IServerSplitSourceService#startServerSplit(java.util.List, java.lang.String, boolean)
     */
    public void startServerSplit(List<ProjectAreaDataBean> projectAreas, String targetRepositoryURL, boolean doPurge) throws TeamRepositoryException {
        // compareAndSet makes the check and the claim one atomic step, so two concurrent callers
        // cannot both proceed; the one that loses only queues tasks and returns without running
        // anything.
        if (!serverSplitIsInProgress.compareAndSet(false, true)) {
            logger.warn("server split is already in progress, unable to start another one.  will queue only.");

            // The returned task list is dropped, and doPurge plays no part on this queue-only
            // path.
            addCopyServerSplitTasks(projectAreas, targetRepositoryURL);
            return;
        }

        String sourceRepositoryURL = getPublicRepositoryURL();

        try {
            // Denial clears the flag before throwing, so a rejected caller does not leave later
            // starts blocked.
            getService(IPermissionService.class).auditJazzAdmins(getClass().getSimpleName(), "Audit server split", new Object[] {projectAreas, sourceRepositoryURL, targetRepositoryURL});
        } catch (PermissionDeniedException e) {
            serverSplitIsInProgress.compareAndSet(true, false);
            throw new TeamRepositoryException("server split require jazz admin role.", e);
        }

        /** Check if all the projectareas belong to source server
         * */
        List<IItemHandle> projectAreasToMove = new ArrayList<IItemHandle>();
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // Unknown or malformed ids are logged and skipped one by one. For example, three ids with
        // one missing leave two handles to move.
        for (ProjectAreaDataBean projectArea : projectAreas) {
            try {
                IItemHandle projectAreaHandle = ServerSplitUtils.getProjectAreaHandle(projectArea.getProjectAreaId());
                if (itemService.itemExists(projectAreaHandle)){
                    projectAreasToMove.add(projectAreaHandle);
                }
                else{
                    logger.warn("project area id is not found on source server, thus skip it");
                }
            } catch (Exception e) {
                logger.warn("invalid projectarea id, thus skip it");
            }
        }
        /** If none of the input projectareas belongs to the source server, throw exception
         * */
        if (projectAreasToMove.isEmpty()){
            // The flag is released before throwing, so a request with no usable project areas does
            // not lock out later starts.
            serverSplitIsInProgress.compareAndSet(true, false);
            throw new TeamRepositoryException("no valid project area to split.");
        }

        // The dispatcher sees only the filtered handles that exist on this server.
        IStatus preServerSplitOnSourceResult = getDispatcher().preServerSplitOnSource(projectAreasToMove, targetRepositoryURL);
        if (!preServerSplitOnSourceResult.isOK()) {
            serverSplitIsInProgress.compareAndSet(true, false);
            throw new TeamRepositoryException("Pre ServerSplit failed on source.");
        }

        IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);

        IServerSplitTask task = null;
        try {

        	for (ProjectAreaDataBean projectArea : projectAreas){
                 // Each iteration overwrites task, so after the loop the variable holds the task
                 // for the last element of the input list.
                 task = taskService.createTask(sourceRepositoryURL, targetRepositoryURL, projectArea.getProjectAreaId(), projectArea.getProjectAreaName());
             }
        	/* only the last created task is run */
        	 taskService.runTask(task);
        } catch (TeamRepositoryException e) {
            // Errors from task creation or running are logged and not rethrown, so the caller
            // returns normally even when the split failed.
            logger.error("Server Split Task resulted in an error", e);
        } finally {
            // Runs after runTask returns or throws, so the flag is released whatever the outcome.
            serverSplitIsInProgress.compareAndSet(true, false);
        }
    }

    // Does not check or set the in-progress flag. Failures while loading or saving the task
    // propagate to the caller, and only a failure in runTask is logged and swallowed.
    public void purge(UUID serverSplitTaskItemId) throws TeamRepositoryException{
    	IRepositoryItemService itemService = getService(IRepositoryItemService.class);
    	IServerSplitTaskService taskService = getService(IServerSplitTaskService.class);
    	IServerSplitTask serverSplitTask = taskService.getTaskById(serverSplitTaskItemId);
    	// The operation is changed on a working copy, and the copy is saved through the item
    	// service.
    	IServerSplitTask workingCopy = (IServerSplitTask) serverSplitTask.getWorkingCopy();
    	workingCopy.setOperation(ServerSplitOperation.PURGE_LITERAL);
    	// The reference is replaced by the result of saveItem, so runTask receives the stored
    	// version that carries the PURGE operation.
    	serverSplitTask = itemService.saveItem(workingCopy);
    	try {
            taskService.runTask(serverSplitTask);

        } catch (TeamRepositoryException e) {
            logger.error("Server Split Purge Task errored: ", e);

        }
    }

    public void suspendServerSplit(UUID serverSplitTaskItemId) throws TeamRepositoryException {
    }

    public void suspendAllServerSplitTasks() throws TeamRepositoryException {
    }

    public void resumeServerSplit(UUID serverSplitTaskItemId) throws TeamRepositoryException {
    }

    public void resumeAllServerSplitTasks() throws TeamRepositoryException {
    }

    public void cancelServerSplit(UUID serverSplitTaskItemId) throws TeamRepositoryException {
    }

    public void cancelAllServerSplitTasks() throws TeamRepositoryException {
    }

    public IServerSplitTask restartServerSplit(UUID serverSplitTaskItemId) throws TeamRepositoryException {
        return null;
    }

    public List<IServerSplitTask> restartAllServerSplitTasks() throws TeamRepositoryException {
        return new ArrayList<IServerSplitTask>(0);
    }

    public void removeServerSplit(UUID serverSplitTaskItemId) throws TeamRepositoryException {
    }

    public void removeAllServerSplitTasks() throws TeamRepositoryException {
    }

    public IServerSplitTask purgeServerSplit(UUID serverSplitTaskItemId) throws TeamRepositoryException {
        return null;
    }

    public List<IServerSplitTask> purgeAllServerSplitTasks() throws TeamRepositoryException {
        return new ArrayList<IServerSplitTask>(0);
    }

    // Every call hands back the dispatcher returned by ServerSplitHandlerDispatcher.getInstance.
    private ServerSplitHandlerDispatcher getDispatcher() {
        return ServerSplitHandlerDispatcher.getInstance();
    }

}
