/*
 * Puts the task status storage interface on top of a single TaskStatusStorageClient. Most
 * operations pass their arguments straight to the matching client call and rewrap IOException,
 * HttpException and JfsException as TaskException. getTaskAsJSON instead lets the first two
 * through and wraps only JfsException in IOException. One lazily created instance owns the client
 * and is registered with CompositeTask under its store type. Creating a task generates its id
 * here, and reads turn the client's TaskStatusResource into a TaskStatus with numbered subtasks.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.ITaskStatusStorage;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus;
import com.ibm.team.lpa.automation.taskstorage.TaskStatus;
import com.ibm.team.lpa.common.jfs.clients.TaskStatusStorageClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import org.apache.http.HttpException;

/**
 * An implementation of task status storage interface reading and writing to jfs server.
 *
 */
public class JfsTaskStatusStorage implements ITaskStatusStorage {

	/**
	 * Prefix for generated task ids: newJobId appends a random UUID, so an id is this prefix
	 * followed by the 36-character UUID text.
	 */
	static final String JOB = "Job_";
	
	/**
	 * Set only by getInstance and read back through the registered factory, so the factory and
	 * direct callers share one object and one client.
	 */
	private static JfsTaskStatusStorage INSTANCE;
	private TaskStatusStorageClient fClient;
	private static final String STORE_TYPE = "com.ibm.team.lpa.JfsTaskStatusStorage";
	/**
	 * The literal text that getMassagedValue turns into a Java null when status values are read
	 * back.
	 */
	private static final String STRING_NULL = "null";

	/**
	 * Private, so getInstance is the only way to obtain an instance; each construction makes its
	 * own new client.
	 */
	private JfsTaskStatusStorage() {
		setClient(new TaskStatusStorageClient());
	}
	
	/**
	 * Get singleton instance of jfs based status storage implementation. On first use the
	 * instance is registered as a task status storage factory for its store type.
	 * 
	 * @return the singleton instance
	 */
	public static JfsTaskStatusStorage getInstance() {
		// Creation and registration happen together on the first call only; later calls skip
		// registration and return the stored instance.
		if(null == INSTANCE) {
			INSTANCE = new JfsTaskStatusStorage();
			// The factory reads the static field when asked rather than capturing a local, so it
			// returns whatever INSTANCE holds at lookup time.
			CompositeTask.registerTaskStatusStorageFactory(INSTANCE.getStoreType(), 
					new CompositeTask.ITaskStatusStorageFactory() {
				
				@Override
				public ITaskStatusStorage getStore() {
				    return JfsTaskStatusStorage.INSTANCE;
				}
			});
		}
		return INSTANCE;
	}

	private void setClient(TaskStatusStorageClient aClient) {
		fClient = aClient;
	}
	
	private TaskStatusStorageClient getClient() {
		return fClient;
	}

	/**
	 * The same catch pattern is used by the storage methods below: every client failure becomes a
	 * TaskException that keeps the original exception as its cause, so callers handle one checked
	 * type.
	 */
	public void addNewSubTask(String uri, String name) throws TaskException
	{
		try {
			getClient().addNewSubTask(uri, name);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}	
	}

	public String createNewTask(String name, Calendar time) throws TaskException {
		// The id is generated before the remote call; if the client call fails the id is discarded
		// and nothing is returned.
		String newId = newJobId();
		try {
			getClient().createTaskStatus(newId, name, time);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
		return newId;
	}

	public void stepFinishedWithSuccess(String uri, int taskNumber, long duration, String result, String message)
			throws TaskException {
		try {
			getClient().finishSubTaskWithSuccess(uri, taskNumber, duration, result, message);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void stepFinishedWithError(String uri, int taskNumber, long duration, String result, String message)
			throws TaskException {
		try {
			getClient().finishSubTaskWithError(uri, taskNumber, duration, result, message);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void stepFinishedWithCancel(String uri, int taskNumber, long duration, String result, String message)
			throws TaskException {
		try {
			getClient().finishSubTaskWithCancel(uri, taskNumber, duration, result, message);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}

	}

	public void startStep(String uri, int taskNumber, Calendar startTime) throws TaskException {
		try {
			getClient().startSubtask(uri, taskNumber, startTime);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}

	}

	public void updateResult(String uri, String result)	throws TaskException {
		try {
			getClient().updateResult(uri, result);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void updateStatusFinishedWithCancel(String uri, long duration,
			String resolution, String resultMsg) throws TaskException {
		try {
			getClient().updateStatusFinishedWithCanceled(uri, duration, resolution, resultMsg);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}

	}

	public void updateStatusFinishedWithError(String uri, long duration, String resolution,
			String resultMsg) throws TaskException {
		try {
			getClient().updateStatusFinishedWithError(uri, duration, resolution, resultMsg);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void updateStatusFinishedWithSuccess(String uri, long duration, String resolution,
			String resultMsg) throws TaskException {
		try {
			getClient().updateStatusFinishedWithSuccess(uri, duration, resolution, resultMsg);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public TaskStatus getTaskStatus(String uri) throws TaskException {
		try {
			// The conversion runs inside the try, but toTaskStatus throws no checked exceptions,
			// so only client failures reach the catch blocks.
			return toTaskStatus(getClient().getTaskStatus(uri));
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void updateResultMessage(String uri, String result) throws TaskException {
		try {
			getClient().updateResultMessage(uri, result);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void updateStepResult(String uri, int taskNumber, String result) throws TaskException {
		try {
			getClient().updateSubTaskResult(uri, taskNumber, result);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void updateStepResultMessage(String uri, int taskNumber,
			String resultMessage) throws TaskException {
		try {
			getClient().updateSubTaskResultMessage(uri, taskNumber, resultMessage);
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}

	public void updateStepName(String uri, int taskNumber, String updatedName) throws TaskException {
		try {
			// The client is fetched once into a local so that the object locked is the same object
			// called.
			TaskStatusStorageClient client = getClient();
			// updateStepName and getTaskAsJSON both lock the shared client and so exclude each
			// other; the other methods call the client without taking this lock.
			synchronized (client) {
				client.updateSubTaskName(uri, taskNumber, updatedName);
			}
		} catch (IOException e) {
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
		} catch (JfsException e) {
			throw new TaskException(e);
		}
	}


	@Override
	public JSONObject getTaskAsJSON(String uri) throws IOException, HttpException {
		TaskStatusStorageClient client = getClient();
		synchronized (client) {
			try {
				// Both the remote read and the JSON conversion run while holding the client lock.
				return toTaskStatus(client.getTaskStatus(uri)).toJSONObject();
			} catch (JfsException e) {
				// JfsException is not in this method's throws clause, so it is carried out as the
				// cause of an IOException.
				throw new IOException(e);
			}
		}
	}

	private String newJobId() {
		return JOB + UUID.randomUUID();
	}
	
	/**
	 * Copies the task fields and then each subtask from the resource; only the result and result
	 * message strings pass through getMassagedValue, while name, state and resolution are copied
	 * unchanged.
	 */
	private TaskStatus toTaskStatus(TaskStatusResource r){
		TaskStatus ts = new TaskStatus(r.getName());
		ts.setStart(r.getStart());
		ts.setDuration(r.getDuration());
		ts.setUri(r.getUri());
		ts.setResult(getMassagedValue(r.getResult()));
		ts.setResultMessage(getMassagedValue(r.getResultMessage()));
		ts.setState(r.getState());
		ts.setResolution(r.getResolution());
		int n = r.numberOfSubtasks();
		for (int i = 0; i < n; i++){
			// The resource numbers subtasks from 1, so with three subtasks the loop reads numbers
			// 1, 2 and 3. Because they are appended in that order, list index i holds subtask i +
			// 1.
			int taskNumber = i + 1;
			SubTaskStatus s = new SubTaskStatus(r.getName(taskNumber));
			s.setStart(r.getStart(taskNumber));
			s.setDuration(r.getDuration(taskNumber));
			s.setResult(getMassagedValue(r.getResult(taskNumber)));
			s.setResultMessage(getMassagedValue(r.getResultMessage(taskNumber)));
			s.setState(r.getState(taskNumber));
			s.setResolution(r.getResolution(taskNumber));
			ts.getSubtasks().add(s);
		}
		return ts;
	}
	
	/**
	 * Returns <code>null</code> if the value is equal to {@value #STRING_NULL}, otherwise
	 * returns the <code>originalValue</code>.
	 * 
	 * @param originalValue
	 *            Original value for the task storage property
	 * @return <code>originalValue</code> or <code>null</code> if the initial value is equal to
	 *         {@value #STRING_NULL}
	 */
	private String getMassagedValue(String originalValue) {
		// Calling equals on the constant also handles a null originalValue, which falls through
		// and is returned as null.
		if (STRING_NULL.equals(originalValue)) {
			return null;
		}
		else {
			return originalValue;
		}
	}
	
	/**
	 * This is the key under which getInstance registers its factory with CompositeTask.
	 */
	public String getStoreType() {
		return STORE_TYPE ;
	}
}
