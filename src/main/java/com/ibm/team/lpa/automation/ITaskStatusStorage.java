/*
 * Records the progress of a task, addressed by a URI string, and of its numbered steps. A task is
 * created with a name and start time, and subtasks are added to it by name. Each step is then
 * started and finished by integer position. The task itself is closed with a duration plus result
 * and message text. Result, message and name text can also be updated separately.
 */
package com.ibm.team.lpa.automation;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.taskstorage.TaskStatus;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpException;

public interface ITaskStatusStorage {
	String createNewTask (String aName, Calendar aStartTime) throws TaskException;
	TaskStatus getTaskStatus (String taskUri) throws TaskException;
	void addNewSubTask(String taskUri, String aName) throws TaskException;
	void startStep(String taskUri, int position, Calendar aStartTime) throws TaskException;
	/**
	 * The success, error and cancel variants take the same arguments, so callers choose the
	 * recorded outcome by which method they call.
	 */
	void stepFinishedWithSuccess(String taskUri, int position, long duration, String result, String resultMessage) throws TaskException;
	void stepFinishedWithError(String taskUri, int position, long duration, String result, String resultMessage) throws TaskException;
	void stepFinishedWithCancel(String taskUri, int position, long duration, String result, String resultMessage) throws TaskException;
	void updateStepResultMessage(String taskUri, int position, String resultMessage) throws TaskException;
	void updateStepResult(String taskUri, int position, String result) throws TaskException;
	void updateStepName(String taskUri, int position, String name) throws TaskException;
	void updateResultMessage(String taskUri, String resultMessage) throws TaskException;
	void updateResult(String taskUri, String result) throws TaskException;
	void updateStatusFinishedWithError(String taskUri, long duration, String result, String resultMessage) throws TaskException;
	void updateStatusFinishedWithSuccess(String taskUri, long duration, String result, String resultMessage) throws TaskException;
	void updateStatusFinishedWithCancel(String taskUri, long duration, String result, String resultMessage) throws TaskException;

	/**
	 * Unlike the other methods, this one declares IOException and HttpException instead of
	 * TaskException, so callers handle those failures separately.
	 */
	JSONObject getTaskAsJSON(String taskUri) throws IOException, HttpException;
	String getStoreType();
}
