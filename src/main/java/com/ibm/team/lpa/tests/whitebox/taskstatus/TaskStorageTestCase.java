/*
 * Drives the shared TaskStatusStorage.STORE through two task lifecycles and asserts the status
 * flags, times and results at each step. Each test builds a task with three subtasks via
 * createTaskStatus, starts and finishes subtasks by 1-based step number, then finishes the task,
 * calling a check helper after every transition. The helpers hold the expected state for each
 * phase: not started, running, finished with success, finished with error. Only testSuccessfull
 * resets the static store, so testError counts on the task it left behind.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus;
import com.ibm.team.lpa.automation.taskstorage.TaskStatus;
import com.ibm.team.lpa.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.lpa.tests.util.TestCasePlus;
import com.ibm.team.lpa.tests.util.Timer;

import java.util.Calendar;
import java.util.Iterator;

public class TaskStorageTestCase extends TestCasePlus {
	/**
	 * createTaskStatus appends 1..n to this prefix, and the running, success and failure checks
	 * rebuild the name from the step number to confirm the right subtask is current.
	 */
	static String subtaskPrefix="sub task ";
	
	public void testSuccessfull() throws TaskException{
		int noOfSubtasks=3;
		print("test one");
		// Clearing the static store lets the size check below expect exactly the one task created
		// here.
		TaskStatusStorage.reset();
		print(TaskStatusStorage.STORE);
		String id = createTaskStatus(noOfSubtasks);
		print(TaskStatusStorage.STORE);
		//check newly added task
		assertTrue(TaskStatusStorage.STORE.tasks.size()==1);
		TaskStatus t=TaskStatusStorage.STORE.getTaskStatus(id);
		checkRunningTaskStatus(t, noOfSubtasks);
		//check subtasks are not started
		Iterator it=t.getSubtasks().iterator();
		
		while(it.hasNext()){
			checkInitialSubtaskStatus((SubTaskStatus)it.next());
		}
		
		//activate subtasks 1..n successfull
		for (int j = 0; j < noOfSubtasks; j++) {
			TaskStatusStorage.STORE.startStep(id, j+1,Calendar.getInstance());
			SubTaskStatus s=TaskStatusStorage.STORE.getCurrentRunningSubTask(id);
			checkRunningSubtaskStatus(s, j+1);
			
			TaskStatusStorage.STORE.stepFinishedWithSuccess(id, j+1, now(),"something","finished happily");
			// s was fetched before the step finished, so this check passes only if the store
			// updates that same SubTaskStatus object in place.
			checkSuccessfullSubtaskStatus(s, j+1);
			assertTrue(TaskStatusStorage.STORE.getCurrentRunningSubTask(id)==null);
		}
		
		//finish task with success
		TaskStatusStorage.STORE.updateStatusFinishedWithSuccess(id, Timer.now(), "some sort of result","some sort of result message");
		// t is the reference fetched right after creation, so this check also relies on in-place
		// updates by the store.
		checkFinishedSuccessfulTaskStatus(t, noOfSubtasks);
		
	}
	
	public void testError() throws TaskException{	
		int noOfSubtasks=3;
		print("test two");
		print(TaskStatusStorage.STORE);
		String id = createTaskStatus(noOfSubtasks);
		print(TaskStatusStorage.STORE);
		
		//check newly added task
		assertTrue(TaskStatusStorage.STORE.tasks.size()==2);
		TaskStatus t=TaskStatusStorage.STORE.getTaskStatus(id);
		checkRunningTaskStatus(t, noOfSubtasks);
		//check subtasks are not started
		Iterator it=t.getSubtasks().iterator();
		while(it.hasNext()){
			checkInitialSubtaskStatus((SubTaskStatus)it.next());
		}
		//subtask 1 successfull
		TaskStatusStorage.STORE.startStep(id, 1,Calendar.getInstance());
		SubTaskStatus s=TaskStatusStorage.STORE.getCurrentRunningSubTask(id);
		checkRunningSubtaskStatus(s, 1);
		TaskStatusStorage.STORE.stepFinishedWithSuccess(id, 1, now(),"something","finished happily");
		checkSuccessfullSubtaskStatus(s, 1);
		assertTrue(TaskStatusStorage.STORE.getCurrentRunningSubTask(id)==null);
		
		//subtask 2 throws error
		TaskStatusStorage.STORE.startStep(id, 2,Calendar.getInstance());
		s=TaskStatusStorage.STORE.getCurrentRunningSubTask(id);
		checkRunningSubtaskStatus(s, 2);
		TaskStatusStorage.STORE.stepFinishedWithError(id, 2, now(),"something bad happend","not happy");
		checkFailedSubtaskStatus(s, 2);
		assertTrue(TaskStatusStorage.STORE.getCurrentRunningSubTask(id)==null);
		
		//finish task with error
		TaskStatusStorage.STORE.updateStatusFinishedWithError(id, Timer.now(),"some subtask failed","did not complete");
		checkFinishedWithErrorTaskStatus(t, noOfSubtasks);
	}
	
	/**
	 * For n=3 this adds "sub task 1", "sub task 2" and "sub task 3" in order and returns the id
	 * the store assigned to the new task.
	 */
	private String createTaskStatus(int n){
		//create new task and check it
		String id = TaskStatusStorage.STORE.createNewTask("My Task",Calendar.getInstance());
		
		for (int i = 0; i < n; i++) {
			TaskStatusStorage.STORE.addNewSubTask(id, subtaskPrefix+(i+1));
		}
		
		return id;
	}
	
	/**
	 * A freshly created task already counts as running with a start time, while a duration of -1
	 * and null results mark it unfinished.
	 */
	private void checkRunningTaskStatus(TaskStatus t,int subtasks){
		assertTrue(t!=null);
		assertTrue(t.isResolutionUnresolved());
		assertFalse(t.isResolutionError());
		assertFalse(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertTrue(t.isRunning());
		assertFalse(t.isNotStarted());
		assertFalse(t.isFinished());
		assertTrue(t.getStart()!=null);
		assertTrue(t.getDuration()==-1);
		assertTrue(t.getResult()==null);
		assertTrue(t.getResultMessage()==null);
		assertTrue(t.getSubtasks().size()==subtasks);
	}
	
	/**
	 * After finishing with success, success must be the only resolution flag set, and a real
	 * duration plus result and message must be present.
	 */
	private void checkFinishedSuccessfulTaskStatus(TaskStatus t,int subtasks){
		assertTrue(t!=null);
		assertFalse(t.isResolutionUnresolved());
		assertFalse(t.isResolutionError());
		assertTrue(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertFalse(t.isRunning());
		assertFalse(t.isNotStarted());
		assertTrue(t.isFinished());
		assertTrue(t.getStart()!=null);
		assertTrue(t.getDuration()!=-1);
		assertTrue(t.getResult()!=null);
		assertTrue(t.getResultMessage()!=null);
		assertTrue(t.getSubtasks().size()==subtasks);
	}
	
	/**
	 * Like the success check but with error as the resolution; an error finish still needs a
	 * result and message.
	 */
	private void checkFinishedWithErrorTaskStatus(TaskStatus t,int subtasks){
		assertTrue(t!=null);
		assertFalse(t.isResolutionUnresolved());
		assertTrue(t.isResolutionError());
		assertFalse(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertFalse(t.isRunning());
		assertFalse(t.isNotStarted());
		assertTrue(t.isFinished());
		assertTrue(t.getStart()!=null);
		assertTrue(t.getDuration()!=-1);
		assertTrue(t.getResult()!=null);
		assertTrue(t.getResultMessage()!=null);
		assertTrue(t.getSubtasks().size()==subtasks);
	}

	/**
	 * No name check here, since subtasks are visited by iterator, not step number; a null start
	 * and duration -1 mark a subtask not yet begun.
	 */
	private void checkInitialSubtaskStatus(SubTaskStatus t){
		assertTrue(t.isResolutionUnresolved());
		assertFalse(t.isResolutionError());
		assertFalse(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertTrue(t.isNotStarted());
		assertFalse(t.isRunning());
		assertFalse(t.isFinished());
		assertTrue(t.getStart()==null);
		assertTrue(t.getDuration()==-1);
		assertTrue(t.getResult()==null);
		assertTrue(t.getResultMessage()==null);
	}
	
	/**
	 * The null check comes first because getCurrentRunningSubTask yields null when no step is
	 * running.
	 */
	private void checkRunningSubtaskStatus(SubTaskStatus t,int i){
		assertTrue(t!=null);
		assertTrue(t.getName().equals(subtaskPrefix+i));
		assertTrue(t.isResolutionUnresolved());
		assertFalse(t.isResolutionError());
		assertFalse(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertFalse(t.isNotStarted());
		assertTrue(t.isRunning());
		assertFalse(t.isFinished());
		assertTrue(t.getStart()!=null);
		assertTrue(t.getDuration()==-1);
		assertTrue(t.getResult()==null);
		assertTrue(t.getResultMessage()==null);
	}
	

	/**
	 * A failed step counts as finished, not running, and must carry a duration and both texts
	 * given to stepFinishedWithError.
	 */
	private void checkFailedSubtaskStatus(SubTaskStatus t,int i){
		assertTrue(t.getName().equals(subtaskPrefix+i));
		assertFalse(t.isResolutionUnresolved());
		assertTrue(t.isResolutionError());
		assertFalse(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertFalse(t.isNotStarted());
		assertFalse(t.isRunning());
		assertTrue(t.isFinished());
		assertTrue(t.getStart()!=null);
		assertTrue(t.getDuration()!=-1);
		assertTrue(t.getResult()!=null);
		assertTrue(t.getResultMessage()!=null);
	}
	
	/**
	 * Mirror of the failure check, with success as the only resolution flag set.
	 */
	private void checkSuccessfullSubtaskStatus(SubTaskStatus t,int i){
		assertTrue(t.getName().equals(subtaskPrefix+i));
		assertFalse(t.isResolutionUnresolved());
		assertFalse(t.isResolutionError());
		assertTrue(t.isResolutionSuccess());
		assertFalse(t.isResolutionCanceled());
		assertFalse(t.isNotStarted());
		assertFalse(t.isRunning());
		assertTrue(t.isFinished());
		assertTrue(t.getStart()!=null);
		assertTrue(t.getDuration()!=-1);
		assertTrue(t.getResult()!=null);
		assertTrue(t.getResultMessage()!=null);
	}
}
