/*
 * Keeps an in-memory registry of scheduled tasks and post-outermost-transaction tasks, keyed by a
 * component-qualified id, and turns it into a DTO for administration. activate creates the maps
 * and then registers this object as a listener with the scheduler admin service. deactivate
 * unregisters it and nulls every field, so the other methods may only be called between the two.
 * The add, update, remove and setError methods record what is reported about each task.
 * getTaskAdministrationDTO takes a snapshot of both maps, maps each internal state to a TaskStates
 * literal and attaches any recorded error message.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@ServiceName("Task Administration Service")
@ServiceDescription("The service to manage the Task Administration ")
@ArchitecturalComment("")
@ServiceMotivation("")
@Visibility("private")
@Comment("")
public class TaskAdministrationService extends AbstractService implements ITaskAdministrationService, ISchedulerAdminListener {

    /**
     * Latest reported state of each post-outermost-transaction task, keyed by the id built in
     * getQualifiedTaskId.
     */
    private Map<String, STATES> postTransactionTasks;
    /**
     * The listing of scheduled tasks iterates only this map. The two maps below hold that task's
     * delay and run-as user under the same keys.
     */
    private Map<String, STATES> scheduledTasksState;
    private Map<String, Long> scheduledTasksFixedDelay;
    private Map<String, String> scheduledTasksRunAsUser;
    /**
     * Error text for both kinds of task under one key space, so a scheduled task and a post task
     * with the same component and task id share one entry.
     */
    private Map<String, String> errors;
    private Object lock;

    @Override
    protected void activate() {
        // The lock must exist before anything synchronizes on it; after deactivate sets it to
        // null, synchronizing on it throws NullPointerException.
        lock = new Object();
        synchronized (lock) {
            postTransactionTasks = new HashMap<String, STATES>(19);
            scheduledTasksState = new HashMap<String, STATES>(19);
            scheduledTasksFixedDelay = new HashMap<String, Long>(19);
            scheduledTasksRunAsUser = new HashMap<String, String>(19);
            errors = new HashMap<String, String>(39);
            // Registration comes last, after every map exists, so any callback that arrives finds
            // the maps ready.
            getAdminService().addAdminListener(this);
        }
    }

    @Override
    protected void deactivate() {
        synchronized (lock) {
            // The listener is removed before the maps are cleared, so callbacks stop reaching this
            // object before its state goes away.
            getAdminService().removeAdminListener(this);
            errors = null;
            scheduledTasksState = null;
            postTransactionTasks = null;
            scheduledTasksFixedDelay = null;
            scheduledTasksRunAsUser = null;
            lock = null;
        }
    }

    private IAsynchronousTaskSchedulerAdminService getAdminService() {
        return getService(IAsynchronousTaskSchedulerAdminService.class);
    }

    @Override
    public void addPostOutermostTransactionTask(String componentId, String taskId) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        synchronized (postTransactionTasks) {
            // Registering a task again resets its state to NOT_SCHEDULED, overwriting any state it
            // had.
            postTransactionTasks.put(fullyQualifiedTaskId, STATES.NOT_SCHEDULED);
        }
    }

    @Override
    public void addScheduledTask(String componentId, String taskId, String runAsUser, long fixedDelay) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        // All three scheduled-task maps change under one monitor, and fetchAllScheduledTaskDTOs
        // holds the same monitor, so a listing never sees a state without its delay and user.
        synchronized (scheduledTasksState) {
            scheduledTasksState.put(fullyQualifiedTaskId, STATES.NOT_SCHEDULED);
            scheduledTasksFixedDelay.put(fullyQualifiedTaskId, fixedDelay);
            scheduledTasksRunAsUser.put(fullyQualifiedTaskId, runAsUser);
        }
    }

    @Override
    public void postOutermostTransactionTaskUpdate(String componentId, String taskId, STATES state) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        synchronized (postTransactionTasks) {
            // put also inserts the task if it was never added, so an update alone is enough to
            // make a task appear.
            postTransactionTasks.put(fullyQualifiedTaskId, state);
        }
    }

    @Override
    public void removePostOutermostTransactionTask(String componentId, String taskId) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        synchronized (postTransactionTasks) {
            postTransactionTasks.remove(fullyQualifiedTaskId);
        }
    }

    @Override
    public void removeScheduledTask(String componentId, String taskId) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        synchronized (scheduledTasksState) {
            // Removing the state entry is what drops the task from the listing, because the
            // listing iterates only this map.
            scheduledTasksState.remove(fullyQualifiedTaskId);
        }
    }

    @Override
    public void scheduledTaskUpdate(String componentId, String taskId, STATES state) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        synchronized (scheduledTasksState) {
            scheduledTasksState.put(fullyQualifiedTaskId, state);
        }
    }

    @Override
    public void setError(String componentId, String taskId, String errorMessage) {
        final String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
        synchronized (lock) {
            // A later error for the same qualified id replaces the earlier message.
            errors.put(fullyQualifiedTaskId, errorMessage);
        }
    }

    private String getQualifiedTaskId(String componentId, String taskId) {
        // String.valueOf turns a null component into "null", and append does the same for a null
        // task id. For example, component "core" and task "purge" give "core.purge".
        return new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString();
    }

    @Override
    public TaskAdministrationDTO getTaskAdministrationDTO() throws TeamRepositoryException {
        final TaskAdministrationDTO taskAdministrationDTO = DtoFactory.eINSTANCE.createTaskAdministrationDTO();

        final Collection<ScheduledTaskDTO> scheduledTaskDTOs = fetchAllScheduledTaskDTOs();
        taskAdministrationDTO.getScheduledTaskDTOs().addAll(scheduledTaskDTOs);

        // Each list is built under its own lock, so the two lists are separate snapshots rather
        // than a single atomic view.
        final Collection<PostOutermostTransactionTaskDTO> postOutermostTransactionTaskDTOs = fetchAllPostOutermostTransactionTaskDTOs();
        taskAdministrationDTO.getScheduledTaskDTOs().addAll(postOutermostTransactionTaskDTOs);

        return taskAdministrationDTO;
    }

    private Collection<ScheduledTaskDTO> fetchAllScheduledTaskDTOs() {
        // The monitor is held for the whole loop, so add and remove calls that use the same
        // monitor wait for the loop instead of changing the map while it is iterated.
        synchronized (scheduledTasksState) {
            final int size = scheduledTasksState.size();
            final Collection<ScheduledTaskDTO> scheduledTasks = new ArrayList<ScheduledTaskDTO>(size);
            for (Map.Entry<String, STATES> taskEntry : scheduledTasksState.entrySet()) {
                final String taskId = taskEntry.getKey();
                final STATES taskState = taskEntry.getValue();

                final ScheduledTaskDTO dto = DtoFactory.eINSTANCE.createScheduledTaskDTO();
                // NOT_SCHEDULED is reported as CREATED. ERROR falls through to default, which only
                // breaks. A state with no case leaves the DTO state unset.
                switch (taskState) {
                    case SCHEDULED:
                        dto.setState(TaskStates.SCHEDULED_LITERAL);
                        break;
                    case WAITING:
                        dto.setState(TaskStates.WAITING_TO_RUN_LITERAL);
                        break;
                    case RUNNING:
                        dto.setState(TaskStates.RUNNING_LITERAL);
                        break;
                    case NOT_SCHEDULED:
                        dto.setState(TaskStates.CREATED_LITERAL);
                        break;
                    case CANCELLED:
                        dto.setState(TaskStates.CANCELLED_LITERAL);
                        break;
                    case ERROR:
                        dto.setState(TaskStates.ERROR_LITERAL);
                    default:
                        break;
                }
                dto.setTaskId(taskId);
                // The map key is the qualified id, so this is the same key setError used.
                final String errorMessage = errors.get(taskId);
                if (errorMessage != null) {
                    dto.setStackTrace(errorMessage);
                }
                dto.setFixedDelay(scheduledTasksFixedDelay.get(taskId));
                dto.setRunAsUserId(scheduledTasksRunAsUser.get(taskId));
                scheduledTasks.add(dto);
            }
            return scheduledTasks;
        }
    }

    private Collection<PostOutermostTransactionTaskDTO> fetchAllPostOutermostTransactionTaskDTOs() {
        // The snapshot is built while holding the shared lock object, which setError also holds.
        synchronized (lock) {
            final int size = postTransactionTasks.size();
            final Collection<PostOutermostTransactionTaskDTO> postTasks = new ArrayList<PostOutermostTransactionTaskDTO>(size);
            for (Map.Entry<String, STATES> thisEntry : postTransactionTasks.entrySet()) {
                final String taskId = thisEntry.getKey();
                final STATES taskState = thisEntry.getValue();
                final PostOutermostTransactionTaskDTO dto = DtoFactory.eINSTANCE.createPostOutermostTransactionTaskDTO();
                switch (taskState) {
                    case SCHEDULED:
                        dto.setState(TaskStates.SCHEDULED_LITERAL);
                        break;
                    case WAITING:
                        dto.setState(TaskStates.WAITING_TO_RUN_LITERAL);
                        break;
                    case RUNNING:
                        dto.setState(TaskStates.RUNNING_LITERAL);
                        break;
                    case NOT_SCHEDULED:
                        dto.setState(TaskStates.CREATED_LITERAL);
                        break;
                    case CANCELLED:
                        dto.setState(TaskStates.CANCELLED_LITERAL);
                        break;
                    case ERROR:
                        dto.setState(TaskStates.ERROR_LITERAL);
                    default:
                        break;
                }
                dto.setTaskId(taskId);
                final String errorMessage = errors.get(taskId);
                if (errorMessage != null) {
                    dto.setStackTrace(errorMessage);
                }
                postTasks.add(dto);
            }
            return postTasks;
        }
    }
}
