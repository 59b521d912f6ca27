package com.ibm.team.lpa.automation;

import com.ibm.team.lpa.automation.taskstorage.Timer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs child tasks in insertion order and stops at the first TaskException. Once monitoring is set
 * up, it records overall and per-step outcomes in an ITaskStatusStorage.
 */
public class CompositeTask implements ITask {
	/**
	 * Both maps are static. Any setStore replaces STORE for every instance, while STORE_MAP keeps
	 * each status URI bound to the store that created it.
	 */
	private static Map<String, ITaskStatusStorage> STORE_MAP = new HashMap<String, ITaskStatusStorage>();
	private static ITaskStatusStorage STORE;
	/**
	 * Factories by store type (ITaskStatusStorage.getStoreType); a later registration for the same
	 * type replaces the earlier one.
	 */
	private static Map<String, ITaskStatusStorageFactory> STORE_FACTORIES = new HashMap<String, ITaskStatusStorageFactory>();

	/**
	 * Hands out the task status store of one store type.
	 */
	public interface ITaskStatusStorageFactory {
		ITaskStatusStorage getStore();
	}

	/**
	 * Reports one step's start and outcome at its 1-based position under the parent's status URI.
	 */
	private class MonitoredSubTask implements ITask {
		private ITask fTask;
		private String fName;
		private int fPosition;
		private IMonitoredTaskResultHandler fResultHandler;

		public MonitoredSubTask(int pos, String aName, ITask aTask,
				IMonitoredTaskResultHandler aHandler) {
			setTask(aTask);
			setName(aName);
			setPosition(pos);

			if (aHandler == null) {
				setResultHandler(new MonitoredTaskResultHandler());
			} else {
				setResultHandler(aHandler);
			}
		}

		public IMonitoredTaskResultHandler getResultHandler() {
			return this.fResultHandler;
		}

		private void setResultHandler(IMonitoredTaskResultHandler aHandler) {
			this.fResultHandler = aHandler;
		}

		public String getName() {
			return this.fName;
		}

		public void setName(String aName) {
			this.fName = aName;
		}

		public ITask getTask() {
			return this.fTask;
		}

		public void setTask(ITask aTask) {
			this.fTask = aTask;
		}

		public void setPosition(int i) {
			this.fPosition = i;
		}

		public int getPosition() {
			return this.fPosition;
		}

		private void initResultHandler(IExecutionContext c) {
			getResultHandler().setContext(c);
			getResultHandler().setTask(getTask());
		}

		public void run(IExecutionContext context) throws TaskException {
			// Each step is recorded against the parent's status URI, so setupMonitoring must have
			// run.
			long start = now();

			initResultHandler(context);

			try {
				String taskUri = getTaskStatusUri();

				getStore(taskUri).startStep(taskUri, getPosition(),
						Timer.toCalendar(start));

				getTask().run(context);

				finishWithSuccess(start);

			} catch (Exception e) {
				// The error is recorded before rethrowing. Other exceptions are wrapped, so
				// callers only see TaskException.
				finishWithError(start, e);

				if (e instanceof TaskException) {
					throw (TaskException) e;
				}

				throw new TaskException(e);
			}
		}

		private void finishWithSuccess(long start) throws TaskException {
			String taskUri = getTaskStatusUri();
			getStore(taskUri).stepFinishedWithSuccess(
					taskUri,
					getPosition(),
					now() - start,
					getResultHandler().result(),
					getResultHandler().resultMessage());
		}

		private void finishWithError(long start, Exception e)
				throws TaskException {
			getResultHandler().setException(e);
			String taskUri = getTaskStatusUri();
			getStore(taskUri).stepFinishedWithError(
					taskUri,
					getPosition(),
					now() - start,
					getResultHandler().resultOnError(),
					getResultHandler().resultMessageOnError());
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(getClass().getSimpleName());
			b.append("(").append(getName()).append(", ").append(getPosition())
					.append(")");
			return b.toString();
		}
	}

	private List<ITask> fTasks = new ArrayList<ITask>(7);
	private String fTaskStatusUri;
	private String fName;
	private ITask fStep;

	private IMonitoredTaskResultHandler fResultHandler;

	public CompositeTask() {
	}

	public CompositeTask(ITaskStatusStorage aStore) {
		setStore(aStore);
	}

	public CompositeTask(ITaskStatusStorage aStore, String aName) {
		setStore(aStore);
		setName(aName);
	}

	public void addTask(ITask task) {
		this.fTasks.add(task);
	}

	/**
	 * Adds a {@link MonitoredSubTask} with the given name and the default
	 * result handler for the given {@link ITask}.
	 * 
	 * @param aName
	 *            the name of the subtask
	 * @param task
	 *            the given {@link ITask}
	 * @throws TaskException
	 */
	public void addMonitoredTask(String aName, ITask task) throws TaskException {
		this.addMonitoredTask(aName, task, null);
	}

	/**
	 * Adds a {@link MonitoredSubTask} created with the specified result handler
	 * for the given {@link ITask} and a name equal to the one based on the task
	 * position.
	 * 
	 * @param task
	 *            the given {@link ITask}
	 * @param aHandler
	 *            the given result handler
	 * @throws TaskException
	 */
	public void addMonitoredTask(ITask task, IMonitoredTaskResultHandler aHandler)
			throws TaskException {
		this.addMonitoredTask(null, task, aHandler);
	}

	/**
	 * The user can specify a name for the task. If none is specified, this
	 * method will use a Integer based on the order of the added tasks For
	 * example, if three tasks are added without a name, they will be named 1, 2
	 * and 3.
	 */
	public void addMonitoredTask(String aName, ITask task,
			IMonitoredTaskResultHandler aHandler) throws TaskException {
		setupMonitoring();

		String n = null;
		if (aName == null) {
			// The count is taken before adding. With two monitored subtasks already present, the
			// default name is "3", and plain addTask entries are not counted.
			n = (new Integer(monitoredSubTasksCount() + 1)).toString();
		} else {
			n = aName;
		}

		// setupMonitoring above guarantees this URI exists. The store entry is added before the
		// subtask joins the list.
		String taskUri = getTaskStatusUri();
		getStore(taskUri).addNewSubTask(taskUri, n);

		// The position counts monitored subtasks only and starts at 1. It matches the default name
		// unless a custom name was given.
		this.fTasks.add(new MonitoredSubTask(monitoredSubTasksCount() + 1, n,
				task, aHandler));
	}

	/**
	 * Add an {@link MonitoredSubTask} as per
	 * {@link CompositeTask#addMonitoredTask(String, ITask, IMonitoredTaskResultHandler)}
	 * with a name based on the task position and the default result handler.
	 * 
	 * @throws TaskException
	 */
	public void addMonitoredTask(ITask task) throws TaskException {
		this.addMonitoredTask(null, task, null);
	}

	/**
	 * Counts the subtasks added through addMonitoredTask; plain addTask entries are not counted.
	 */
	public int monitoredSubTasksCount() {
		int i = 0;
		for (ITask each : this.fTasks) {
			if (each instanceof MonitoredSubTask)
				i++;
		}
		return i;
	}

	/**
	 * Creates a new task entry in the status store unless this task is
	 * already monitored.
	 * 
	 * @return the task status URI
	 * @throws TaskException
	 */
	public String setupMonitoring() throws TaskException {
		// Creates the status entry only once, and later calls return the same URI. It throws
		// RuntimeException if no store was set.
		if (!hasMonitor()) {

			ITaskStatusStorage store = getStore();

			setTaskStatusUri(store.createNewTask(getName(), Calendar
					.getInstance()));
			STORE_MAP.put(getTaskStatusUri(), store);
		}
		return getTaskStatusUri();
	}

	/**
	 * The handler here receives getStep(), which is still the last step of any earlier run, or
	 * null on the first run.
	 */
	public void run(IExecutionContext context) throws TaskException {
		long start = now();

		initResultHandler(context);

		for (ITask task : this.fTasks) {
			try {
				setStep(task);

				task.run(context);

			} catch (TaskException e) {
				// Only a TaskException is recorded here. Other exceptions leave the loop with no
				// error entry.
				if (hasMonitor()) {
					finishWithError(start, e);
				}

				throw e;
			}
		}

		// Success is recorded only after every step has finished.
		if (hasMonitor()) {
			finishWithSuccess(start);
		}
	}

	public String getTaskStatusUri() {
		return fTaskStatusUri;
	}

	private void setTaskStatusUri(String uri) {
		fTaskStatusUri = uri;
	}

	private boolean hasMonitor() {

		if (getTaskStatusUri() != null) {
			return true;
		}
		return false;
	}

	private long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns null for any URI that did not come from setupMonitoring, including null.
	 */
	public static ITaskStatusStorage getStore(String taskUri) {
		return STORE_MAP.get(taskUri);
	}

	protected ITaskStatusStorage getStore() {
		if (STORE == null) {
			throw new RuntimeException(
					"must have an implementation of ITaskStatusStorage to run");
		}
		return STORE;
	}

	public String getName() {
		return fName;
	}

	public void setName(String aName) {
		fName = aName;
	}

	private void setStep(ITask aStep) {
		fStep = aStep;
	}

	protected ITask getStep() {
		return fStep;
	}

	/**
	 * Set the message for when the current step fails. Has no effect if called
	 * from within a 'silent' step
	 * 
	 * @param aMsg
	 * @throws TaskException
	 */
	public void setStepResultMessageOnError(String aMsg) throws TaskException {

		// A 'silent' step is one added through addTask rather than addMonitoredTask.
		if (getStep() instanceof MonitoredSubTask) {

			int i = ((MonitoredSubTask) getStep()).getPosition();
			String taskUri = getTaskStatusUri();

			getStore(taskUri).updateStepResultMessage(taskUri, i, aMsg);
		}
	}

	/**
	 * Set the result for when the current step fails. Has no effect if called
	 * from within a 'silent' step
	 * 
	 * @param aResult
	 * @throws TaskException
	 */
	public void setStepResultOnError(String aResult) throws TaskException {

		if (getStep() instanceof MonitoredSubTask) {

			int i = ((MonitoredSubTask) getStep()).getPosition();
			String taskUri = getTaskStatusUri();

			getStore(taskUri).updateStepResult(taskUri, i, aResult);
		}

	}

	/**
	 * Set the result message on successfully running this task.
	 * 
	 * @param aMsg
	 * @throws TaskException
	 */
	public void setResultMessage(String aMsg) throws TaskException {

		// Needs setupMonitoring to have run. Otherwise getStore(taskUri) yields null.
		String taskUri = getTaskStatusUri();

		getStore(taskUri).updateResultMessage(taskUri, aMsg);
	}

	/**
	 * Set the result on successfully running this task.
	 * 
	 * @param aResult
	 * @throws TaskException
	 */
	public void setResult(String aResult) throws TaskException {

		String taskUri = getTaskStatusUri();

		getStore(taskUri).updateResult(taskUri, aResult);
	}

	/**
	 * Static, so the store is replaced for all CompositeTask instances.
	 */
	public static void setStore(ITaskStatusStorage aStore) {
		STORE = aStore;
	}

	public static void registerTaskStatusStorageFactory(String storeType, ITaskStatusStorageFactory factory) {
		synchronized (STORE_FACTORIES) {
			STORE_FACTORIES.put(storeType, factory);
		}
	}

	/**
	 * Returns the result handler, creating a default one if none was set.
	 * 
	 * @return the result handler
	 */
	public IMonitoredTaskResultHandler getResultHandler() {
		if (fResultHandler == null) {
			fResultHandler = new MonitoredTaskResultHandler();
		}
		return fResultHandler;
	}

	public void setResultHandler(IMonitoredTaskResultHandler aHandler) {
		fResultHandler = aHandler;
	}

	private void finishWithSuccess(long start) throws TaskException {

		String taskUri = getTaskStatusUri();

		getStore(taskUri).updateStatusFinishedWithSuccess(
				taskUri,
				now() - start,
				getResultHandler().result(),
				getResultHandler().resultMessage());
	}

	private void finishWithError(long start, Exception e) throws TaskException {

		getResultHandler().setException(e);

		String taskUri = getTaskStatusUri();

		getStore(taskUri).updateStatusFinishedWithError(
				taskUri,
				now() - start,
				getResultHandler().resultOnError(),
				getResultHandler().resultMessageOnError());
	}

	/**
	 * Points the handler at the step currently running.
	 */
	private void initResultHandler(IExecutionContext c) {
		getResultHandler().setContext(c);
		getResultHandler().setTask(getStep());
	}
}
