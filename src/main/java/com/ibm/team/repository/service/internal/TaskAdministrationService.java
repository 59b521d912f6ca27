package com.ibm.team.repository.service.internal;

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
import java.util.Map.Entry;
import java.util.Set;

/**
 * This service tracks the state of all scheduled task on the local node, and provides them to the administration UI
 *
 */
public class TaskAdministrationService extends AbstractService implements ITaskAdministrationService, ISchedulerAdminListener {

	/**
	 * Store all known post outermost transaction running tasks in the local node
	 */
	private Map<String, STATES> postTransactionTasks;
	
	/**
	 * Store all known scheduled tasks in the local node
	 */
	private Map<String, STATES> scheduledTasksState;

	/**
	 * Keyed by the same qualified id as scheduledTasksState and written together with it in
	 * addScheduledTask, under that map's monitor.
	 */
	private Map<String, Long> scheduledTasksFixedDelay;

	private Map<String, String> scheduledTasksRunAsUser;

	/**
	 * Error text per qualified task id; both fetch methods look messages up here, so one map
	 * serves scheduled and post-transaction tasks.
	 */
	private Map<String, String> errors;

	private Object lock;

	public TaskAdministrationService() {
	}

	@Override
	protected void activate() {
		
		// The lock must exist before anything synchronizes on it; the maps are then built while
		// holding it.
		lock = new Object();
		// Create maps to keep the task states
		synchronized (lock) {
			postTransactionTasks = new HashMap<String, STATES>(19);
			scheduledTasksState = new HashMap<String, STATES>(19);
			scheduledTasksFixedDelay = new HashMap<String, Long>(19);
			scheduledTasksRunAsUser = new HashMap<String, String>(19);
			// Registering as listener only after all maps exist means the first callback never
			// finds a null map.
			errors = new HashMap<String, String>(39);
			
			// Listen on the scheduler service to gather all tasks information
			getAdminService().addAdminListener(this);
		}
	}

	@Override
	protected void deactivate() {
		// Release the resources and stop listening to the app scheduler admin service
		synchronized (lock) {
			// The listener is removed before the maps are cleared so no callback arrives after
			// this point; after deactivate the maps and lock are null until the next activate.
			getAdminService().removeAdminListener(this);
			
			// Delete resources
			errors = null;
			scheduledTasksState = null;
			postTransactionTasks = null;
			scheduledTasksFixedDelay = null;
			scheduledTasksRunAsUser = null;
			
			lock = null;
		}
	}
	
	private IAsynchronousTaskSchedulerAdminService getAdminService() {
		return ((IAsynchronousTaskSchedulerAdminService) getService(IAsynchronousTaskSchedulerAdminService.class));
	}
	
	@Override
	public void addPostOutermostTransactionTask(String componentId, String taskId) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (postTransactionTasks) {
			// A newly added task starts as NOT_SCHEDULED, which the listing shows as CREATED.
			postTransactionTasks.put(fullyQualifiedTaskId, ISchedulerAdminListener.STATES.NOT_SCHEDULED);
		}
	}

	@Override
	public void addScheduledTask(String componentId, String taskId, String runAsUser, long fixedDelay) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (scheduledTasksState) {
			// Adding an id that already exists overwrites its state, delay and run-as user.
			scheduledTasksState.put(fullyQualifiedTaskId, ISchedulerAdminListener.STATES.NOT_SCHEDULED);
			scheduledTasksFixedDelay.put(fullyQualifiedTaskId, fixedDelay);
			scheduledTasksRunAsUser.put(fullyQualifiedTaskId, runAsUser);
		}		
	}

	@Override
	public void postOutermostTransactionTaskUpdate(String componentId, String taskId, STATES state) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (postTransactionTasks) {
			// An update for an id never added simply inserts it with the given state.
			postTransactionTasks.put(fullyQualifiedTaskId, state);
		}
	}

	@Override
	public void removePostOutermostTransactionTask(String componentId, String taskId) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (postTransactionTasks) {
			postTransactionTasks.remove(fullyQualifiedTaskId);
		}
	}

	@Override
	public void removeScheduledTask(String componentId, String taskId) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (scheduledTasksState) {
			// Only the state entry goes; the listing iterates this map, so the task no longer
			// appears even though its delay and user entries remain.
			scheduledTasksState.remove(fullyQualifiedTaskId);
		}		
	}

	@Override
	public void scheduledTaskUpdate(String componentId, String taskId, STATES state) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (scheduledTasksState) {
			scheduledTasksState.put(fullyQualifiedTaskId, state);
		}		
	}

	/**
	 * Sets an error for the given task
	 * @param componentId
	 * @param taskId
	 */
	@Override
	public void setError(String componentId, String taskId, String errorMessage) {
		String fullyQualifiedTaskId = getQualifiedTaskId(componentId, taskId);
		synchronized (lock) {
			// Messages stay until overwritten for the same id or the service is deactivated;
			// nothing here removes them.
			errors.put(fullyQualifiedTaskId, errorMessage);
		}
	}

	private String getQualifiedTaskId(String componentId, String taskId) {
		// String.valueOf and StringBuilder.append render null as "null", so a null id still yields
		// a key, e.g. (null, "t") gives "null.t"; ("comp", "t") gives "comp.t".
		StringBuilder taskIdBuilder = new StringBuilder(String.valueOf(componentId));
		taskIdBuilder.append('.');
		taskIdBuilder.append(taskId);
		return taskIdBuilder.toString();
	}

	@Override
	public TaskAdministrationDTO getTaskAdministrationDTO() throws TeamRepositoryException {
		// Create the DTO of all tasks
		TaskAdministrationDTO taskAdministrationDTO = DtoFactory.eINSTANCE.createTaskAdministrationDTO();

		// Add all scheduled tasks states to the DTO structure
		Collection<ScheduledTaskDTO> scheduledTaskDTOs = fetchAllScheduledTaskDTOs();
		// The DTO is built fresh on each call, so repeated calls never accumulate entries.
		taskAdministrationDTO.getScheduledTaskDTOs().addAll(scheduledTaskDTOs);

		// Add all post outermost transaction tasks to the DTO structure
		Collection<PostOutermostTransactionTaskDTO> postOutermostTransactionTaskDTOs = fetchAllPostOutermostTransactionTaskDTOs();
		taskAdministrationDTO.getPostOutermostTransactionTaskDTOs().addAll(postOutermostTransactionTaskDTOs);

		// Return the task administration DTO
		return taskAdministrationDTO;
	}

	/**
	 * Fetch all the scheduled tasks information.
	 * This method synchronizes access on the scheduledTasksState Map. 
	 * @return Collection of all scheduled tasks DTO.
	 */
	private Collection<ScheduledTaskDTO> fetchAllScheduledTaskDTOs() {
		synchronized (scheduledTasksState) {
			// The list is presized to the map so it never grows while the monitor is held.
			int size = scheduledTasksState.size();

			Collection<ScheduledTaskDTO> scheduledTasks = new ArrayList<ScheduledTaskDTO>(size);

			for(Map.Entry<String, STATES> taskEntry : scheduledTasksState.entrySet()) {
				String taskId = taskEntry.getKey();
				STATES taskState = taskEntry.getValue();
	
				ScheduledTaskDTO dto = DtoFactory.eINSTANCE.createScheduledTaskDTO();
				
				// Set the converted state 
				switch (taskState) {
				
				// NOT_SCHEDULED maps to CREATED; a state outside these cases leaves the DTO state
				// unset.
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
				    break;
				    
				default:
					break;
				}
				dto.setTaskId(taskId);
				
				// The key is the qualified id, the same form setError stores under.
				String errorMessage = errors.get(taskId);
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

	/**
	 * Fetch all the post outermost transaction tasks information.
	 * This method synchronizes on the lock object.
	 * 
	 * @return Collection of all transaction tasks DTO.
	 */
	private Collection<PostOutermostTransactionTaskDTO> fetchAllPostOutermostTransactionTaskDTOs() {
		// Each call returns newly created DTOs, so callers never hold references into the maps.
		synchronized (lock) {
			int size = postTransactionTasks.size();

			Collection<PostOutermostTransactionTaskDTO> postTasks = new ArrayList<PostOutermostTransactionTaskDTO>(size);

			Set<Entry<String, STATES>> entrySet = postTransactionTasks.entrySet();
			for (Entry<String, STATES> thisEntry : entrySet) {
				String taskId = thisEntry.getKey();
				STATES taskState = thisEntry.getValue();
	
				PostOutermostTransactionTaskDTO dto = DtoFactory.eINSTANCE.createPostOutermostTransactionTaskDTO();
				
				// Set the converted state 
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
				    break;
				    
				default:
					break;
				}
				dto.setTaskId(taskId);
				
				String errorMessage = errors.get(taskId);
				if (errorMessage != null) {
					dto.setStackTrace(errorMessage);
				}

				postTasks.add(dto);
			}
			
			return postTasks;
		}
	}
}
