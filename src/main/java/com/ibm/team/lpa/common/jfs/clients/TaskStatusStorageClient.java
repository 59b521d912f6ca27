/*
 * Records the progress of an operation and its sub-tasks as a stored task-status resource
 * addressed by URI. createTaskStatus makes that resource once, marked running. Every other method
 * loads the current resource through getTaskStatus, changes fields on the wrapper and writes it
 * back with updateResource, so each call is one fetch followed by one update. Sub-tasks are
 * addressed by an integer id handed straight to the wrapper's setters, and addNewSubTask adds one
 * by name. The finish methods write the finished state, an outcome, a duration, a result and a
 * message together, either for one sub-task or for the whole task.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.jfs.resources.TaskStatusResource;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpException;

public class TaskStatusStorageClient extends AbstractStorageClient {

	/**
	 * The area name is read from LpaConfiguration on each call, so every instance uses whatever
	 * area is configured there.
	 */
	@Override
	public String getStorageAreaName() {
		return LpaConfiguration.getStorageAreaName();
	}
	
	/**
	 * Fetches the task, marks the sub-task finished and successful, fills in its duration, result
	 * and message, then stores everything in one update; if the fetch throws, nothing is written.
	 */
	public void finishSubTaskWithSuccess(String uri, int subTaskStatusId, long duration, String result, String resultMsg) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusToFinished(subTaskStatusId);
		ts.setToSuccess(subTaskStatusId);
		ts.setDuration(subTaskStatusId, duration);
		ts.setResult(subTaskStatusId, result);
		ts.setResultMessage(subTaskStatusId, resultMsg);
		// The storage resource taken from the same wrapper is passed back, so the update targets
		// the resource that was just read.
		updateResource(ts.getStorageResource(), ts);
	}

	/**
	 * Same steps as finishSubTaskWithSuccess, differing only in recording the error outcome.
	 */
	public void finishSubTaskWithError(String uri, int subTaskStatusId, long duration, String result, String resultMsg) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusToFinished(subTaskStatusId);
		ts.setToError(subTaskStatusId);
		ts.setDuration(subTaskStatusId, duration);
		ts.setResult(subTaskStatusId, result);
		ts.setResultMessage(subTaskStatusId, resultMsg);
		updateResource(ts.getStorageResource(), ts);		
	}

	
	/**
	 * Same steps again, recording the canceled outcome.
	 */
	public void finishSubTaskWithCancel(String uri, int subTaskStatusId, long duration, String result, String resultMsg) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusToFinished(subTaskStatusId);
		ts.setToCanceled(subTaskStatusId);
		ts.setDuration(subTaskStatusId, duration);
		ts.setResult(subTaskStatusId, result);
		ts.setResultMessage(subTaskStatusId, resultMsg);
		updateResource(ts.getStorageResource(), ts);		
	}

	/**
	 * Marks a sub-task running and stores its start time; the finish methods later add its
	 * duration and outcome.
	 */
	public void startSubtask(String uri, int subTaskStatusId, Calendar time) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusRunning(subTaskStatusId);
		ts.setStart(subTaskStatusId, time);
		updateResource(ts.getStorageResource(), ts);
	}

	/**
	 * The only method that creates rather than updates a resource: validate runs before
	 * createResource, so anything it rejects is raised before storage is touched.
	 */
	public void createTaskStatus(String uri, String operationName, Calendar start) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = new TaskStatusResource(uri, operationName, start);
		ts.setStatusRunning();
		ts.validate();
		createResource(ts);
	}

	/**
	 * Each call reads afresh from storage and nothing is cached, so changes made on the returned
	 * wrapper persist only when it is passed to updateResource.
	 */
	public TaskStatusResource getTaskStatus(String uri) throws JfsException, HttpException, IOException {
		IResource storageResource = getResource(uri);
		TaskStatusResource aStatus = new TaskStatusResource(storageResource);
		return aStatus;
	}
	
	public void addNewSubTask(String uri, String name) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.addSubtask(name);
		updateResource(ts.getStorageResource(), ts);			
	}

	/**
	 * Only the duration is written here; the sub-task's status and outcome keep whatever values
	 * they already had.
	 */
	public void finishSubTask(String uri, int subTaskStatusId, long duration) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setDuration(subTaskStatusId, duration);
		updateResource(ts.getStorageResource(), ts);				
	}

	/**
	 * Sets the task-level result, whereas updateSubTaskResult sets a single sub-task's result
	 * through the overload that takes an id.
	 */
	public void updateResult(String uri, String result) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setResult(result);
		updateResource(ts.getStorageResource(), ts);					
	}
	
	public void updateResultMessage(String uri, String resultMessage) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setResultMessage(resultMessage);
		updateResource(ts.getStorageResource(), ts);					
		
	}

	public void updateSubTaskResult(String uri, int subTaskStatusId, String result) throws HttpException,
			IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setResult(subTaskStatusId, result);
		updateResource(ts.getStorageResource(), ts);						
	}

	public void updateSubTaskResultMessage(String uri, int subTaskStatusId, String resultMessage) throws HttpException,
			IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setResultMessage(subTaskStatusId, resultMessage);
		updateResource(ts.getStorageResource(), ts);							
	}

	public void updateSubTaskName(String uri, int subTaskStatusId, String subTaskName) throws HttpException,
			IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setName(subTaskStatusId, subTaskName);
		updateResource(ts.getStorageResource(), ts);							
	}

	/**
	 * Whole-task counterpart of finishSubTaskWithError, using the setters that take no sub-task
	 * id.
	 */
	public void updateStatusFinishedWithError(String uri, long duration, String result, String resultMessage) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusToFinished();
		ts.setToError();
		ts.setDuration(duration);
		ts.setResult(result);
		ts.setResultMessage(resultMessage);
		updateResource(ts.getStorageResource(), ts);									
	}

	public void updateStatusFinishedWithSuccess(String uri, long duration, String result, String resultMessage) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusToFinished();
		ts.setToSuccess();
		ts.setDuration(duration);
		ts.setResult(result);
		ts.setResultMessage(resultMessage);
		updateResource(ts.getStorageResource(), ts);											
	}

	/**
	 * Whole-task counterpart of finishSubTaskWithCancel.
	 */
	public void updateStatusFinishedWithCanceled(String uri, long duration, String result, String resultMessage) throws HttpException, IOException, JfsException {
		TaskStatusResource ts = getTaskStatus(uri);
		ts.setStatusToFinished();
		ts.setToCanceled();
		ts.setDuration(duration);
		ts.setResult(result);
		ts.setResultMessage(resultMessage);
		updateResource(ts.getStorageResource(), ts);												
	}
	
}
