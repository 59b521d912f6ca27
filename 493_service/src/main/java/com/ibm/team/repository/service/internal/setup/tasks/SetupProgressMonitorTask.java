/*
 * Tracks the progress of a setup run as a flat, ordered list of named sub-tasks, each one also
 * stored in the task status store. The setup callbacks drive it. stepsAcquired registers a
 * wizard's group entry and one entry for each step. setupStarted and stepAboutToExecute push the
 * matching sub-task onto a stack and record its start in the store. stepCompleted and
 * setupComplete finish the top entry with success and remember it as the last executed one. run
 * calls the configured callable, records overall success or error with the elapsed time, and on
 * error marks the current step as failed. Sub-tasks must be added by id before they can be
 * started.
 */
package com.ibm.team.repository.service.internal.setup.tasks;

import com.ibm.team.jfs.app.automation.CompositeTask;
import com.ibm.team.jfs.app.automation.IExecutionContext;
import com.ibm.team.jfs.app.automation.IMonitoredTaskResultHandler;
import com.ibm.team.jfs.app.automation.ITask;
import com.ibm.team.jfs.app.automation.ITaskStatusStorage;
import com.ibm.team.jfs.app.automation.TaskException;
import com.ibm.team.jfs.app.automation.taskstorage.Timer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Callable;

public class SetupProgressMonitorTask extends CompositeTask implements IScriptableSetupCallback.ISetupProgressMonitor {

	/**
	 * Main work for run. It returns a Throwable instead of throwing one, and any non-null result
	 * counts as failure.
	 */
	private Callable<? extends Throwable> process = null;
	/**
	 * Sentinel meaning "work out the position automatically". No real list index is -1.
	 */
	private static int INSERT_LAST = -1;

	/**
	 * Sub-tasks that have been started but not yet ended, each with its start time. The top entry
	 * is the current step, and starting a group and then a step nests them.
	 */
	private Stack<TaskHolder> taskStack = new Stack<TaskHolder>();
	/**
	 * Sub-tasks that ended successfully, most recent on top. stepsAcquired uses the top entry to
	 * decide where a new group goes.
	 */
	private Stack<ITask> executedTasks = new Stack<ITask>();

	/**
	 * Taken from a SetupExecutionContext in run. When it is null, the default message lookup is
	 * used.
	 */
	private List<Locale> contextLocales = null;

	public SetupProgressMonitorTask() {
		setName(Messages.getClientString("SetupProgressMonitorTask.Name")); //$NON-NLS-1$
	}

	/**
	 * Set the main processing callable for the task.
	 * 
	 * @param c
	 *            the main processing callable
	 */
	public void setCallable(Callable<? extends Throwable> c) {
		process = c;
	}

	public void addMonitoredTask(String name, String id) throws TaskException {
		addMonitoredTask(name, id, null, INSERT_LAST);
	}

	public void addMonitoredTask(String name, String id, int insertPosition) throws TaskException {
		addMonitoredTask(name, id, null, insertPosition);
	}

	public void addMonitoredTask(String name, String id, String parentId) throws TaskException {
		addMonitoredTask(name, id, parentId, INSERT_LAST);
	}

	/**
	 * Add a new monitored sub-task at the specified position. If the position is INSERT_LAST and a parentId is given, the
	 * sub-task is added after the parent and the contiguous tasks with the same parentId, otherwise it is added to the end
	 * of the tasks list.
	 * 
	 * @param aName
	 *            the name of the sub-task.
	 * @param id
	 *            the sub-task unique identifier.
	 * @param parentId
	 *            the group/parent task identifier the sub-task belongs to.
	 * @param insertPosition
	 *            the position in the task collection where the sub-task will be added.
	 * @throws TaskException
	 *             when there is a problem adding the sub-task.
	 */
	private void addMonitoredTask(final String aName, String id, String parentId, int insertPosition) throws TaskException {

		// Placeholder so the composite holds an ITask. Progress is carried only by the
		// MonitoredSubTask wrapper.
		ITask task = new UnexecutableTask();

		// If last position, determine the actual correct position
		if (insertPosition == INSERT_LAST) {
			// Example: a parent at index 2 with children at 3 and 4, and a different parent at 5,
			// gives index 5. An unknown parent gives -1 and is rejected.
			if (parentId != null) {
				insertPosition = findInsertIdxRelativeToParent(parentId);
				if (insertPosition == -1) {
					throw new IllegalArgumentException(String.format("The insert position could not be determined for id: '%s' with parentId: '%s'", id, parentId));
				}
			} else {
				insertPosition = monitoredSubTasksCount();
			}
		}

		setupMonitoring();
		String taskUri = getTaskStatusUri();
		// The store receives the 0-based index, while the sub-task below keeps a 1-based position.
		getStore(taskUri).addNewSubTask(taskUri, parentId, id, aName, insertPosition);

		// Inserting at index 0 gives position 1, so position always equals index+1.
		fTasks.add(insertPosition, new MonitoredSubTask(this, insertPosition + 1, aName, id, parentId, task, null));

		// Update positions
		for (int i = insertPosition + 1; i < fTasks.size(); i++) {
			MonitoredSubTask sub = (MonitoredSubTask) fTasks.get(i);
			sub.setPosition(sub.getPosition() + 1);
		}

	}

	/**
	 * Returns the index of the first entry with this id, or -1 if there is none. The cast holds
	 * because the public add overloads reject plain tasks.
	 */
	private int indexOf(String id) {
		int i = 0;
		for (ITask task : fTasks) {
			MonitoredSubTask sub = (MonitoredSubTask) task;
			if (sub.getId().equals(id)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Skips only the contiguous run of children right after the parent. If the children reach the
	 * end of the list, the list size is returned, which appends.
	 */
	private int findInsertIdxRelativeToParent(String parentId) {
		int parentIdx = indexOf(parentId);
		if (parentIdx > -1) {
			int i;
			for (i = parentIdx + 1; i < fTasks.size(); i++) {
				MonitoredSubTask sub = (MonitoredSubTask) fTasks.get(i);
				if (!parentId.equals(sub.getParentId())) {
					return i;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Every way of adding a task without an id throws the one shared UNSUPPORTED exception, so
	 * fTasks only ever holds MonitoredSubTask entries.
	 */
	public void addMonitoredTask(String aName, ITask task, IMonitoredTaskResultHandler aHandler) throws TaskException {
		throw UNSUPPORTED;
	}

	public void addMonitoredTask(String aName, ITask task) throws TaskException {
		throw UNSUPPORTED;
	}

	public void addTask(ITask task) {
		throw UNSUPPORTED;
	}

	public void addMonitoredTask(ITask task, IMonitoredTaskResultHandler aHandler) throws TaskException {
		throw UNSUPPORTED;
	}

	public void addMonitoredTask(ITask task) throws TaskException {
		throw UNSUPPORTED;
	}

	/**
	 * Finds the sub-task, pushes it with the current time, makes it the current step and records
	 * its start at its 1-based position. An unknown id throws IllegalStateException.
	 */
	public void startTask(String id) throws TaskException {
		MonitoredSubTask sTask = getMonitoredTask(id);
		if (sTask != null) {
			long locStartTime = now();
			taskStack.push(new TaskHolder(sTask, locStartTime));
			setStep(sTask);
			String taskUri = getTaskStatusUri();
			ITaskStatusStorage storage = getStore(taskUri);
			storage.startStep(taskUri, sTask.getPosition(), Timer.toCalendar(locStartTime));
		} else {
			throw new IllegalStateException(String.format("Could not find task with id '%s'", id));
		}
	}

	/**
	 * Finishes the top entry with success using its own start time, then moves it to
	 * executedTasks. With an empty stack, getStep is null and nothing happens.
	 */
	public void endTask() throws TaskException {
		ITask task = getStep();
		if (task instanceof MonitoredSubTask) {
			MonitoredSubTask sTask = (MonitoredSubTask) task;
			sTask.finishWithSuccess(getCurrentStepStartTime());
			TaskHolder holder = taskStack.pop();

			executedTasks.push(holder.task);

		}
	}

	/**
	 * Marks the current step as failed but leaves it on the stack.
	 */
	protected void stepFinishedWithError(Exception ex) throws TaskException {
		ITask task = getStep();
		if (task instanceof MonitoredSubTask) {
			MonitoredSubTask sTask = (MonitoredSubTask) task;
			sTask.finishWithError(getCurrentStepStartTime(), ex);
		}
	}

	protected ITask getStep() {
		TaskHolder holder = taskStack.isEmpty() ? null : taskStack.peek();
		return holder != null ? holder.task : null;
	}

	/**
	 * Returns -1 when no step is running.
	 */
	private long getCurrentStepStartTime() {
		TaskHolder holder = taskStack.isEmpty() ? null : taskStack.peek();
		return holder != null ? holder.start : -1;
	}

	private ITask getLastExecutedTask() {
		return executedTasks.isEmpty() ? null : executedTasks.peek();
	}

	/**
	 * Linear search that returns the first match or null. Entries with a null id are skipped.
	 */
	protected MonitoredSubTask getMonitoredTask(String id) {
		for (ITask task : fTasks) {
			if (task instanceof MonitoredSubTask) {
				MonitoredSubTask monTask = (MonitoredSubTask) task;
				String taskId = monTask.getId();
				if ((taskId != null) && taskId.equals(id)) {
					return monTask;
				}
			}
		}
		return null;
	}

	/**
	 * Set at the start of run. It is used to report the elapsed time to the store.
	 */
	private long startTime = 0L;
	private static final UnsupportedOperationException UNSUPPORTED = new UnsupportedOperationException("Adding a task without an identifier not supported"); //$NON-NLS-1$

	public void run(IExecutionContext context) throws TaskException {
		if (context instanceof SetupExecutionContext) {
			SetupExecutionContext setupCtx = (SetupExecutionContext) context;
			// The locales are captured before the callable runs, so callback messages can use
			// them.
			contextLocales = setupCtx.getLocales();
		}
		startTime = now();
		if (process == null) {
			throw new IllegalStateException("There is no main task to run"); //$NON-NLS-1$
		}
		try {
			Throwable t = process.call();
			// Rethrowing the returned Throwable sends it through the same error path as a thrown
			// one.
			if (t != null)
				throw t;

			getStore().updateStatusFinishedWithSuccess(getTaskStatusUri(), now() - startTime, null, null);

		} catch (Throwable t) {
			TaskException e = new TaskException(t);

			// The current step is marked failed first, then the overall status records the
			// original message. The error is then rethrown, wrapped again.
			stepFinishedWithError(e);
			getStore().updateStatusFinishedWithError(getTaskStatusUri(), now() - startTime, null, t.getMessage());

			throw new TaskException(e);
		}
	}

	/**
	 * Builds ids such as "w:s" for wizard "w" and step "s". A null wizard id becomes "null". Ids
	 * must match between stepsAcquired and stepAboutToExecute.
	 */
	private String createId(ISetupStep step, String wizardId) {
		return new StringBuilder(String.valueOf(wizardId)).append(":").append(step.getId()).toString(); //$NON-NLS-1$
	}

	public void stepAboutToExecute(IScriptableSetupCallback.StepExecutionEvent event) throws TeamRepositoryException {
		try {
			ISetupStep step = event.step;
			startTask(createId(step, event.wizardId));
		} catch (TaskException e) {
			throw new TeamRepositoryException(e);
		}

	}

	/**
	 * Intentionally ignored. Progress is reported only through start and end events.
	 */
	public void performingTask(String taskName) {
	}

	public void progress(String msg) {
	}

	public void stepCompleted(IScriptableSetupCallback.StepExecutionEvent event) throws TeamRepositoryException {
		try {
			endTask();
		} catch (TaskException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Used only as a placeholder, since setup steps are run by the callable, not by this
	 * composite.
	 */
	class UnexecutableTask implements ITask {
		public void run(IExecutionContext context) throws TaskException {
			// intentionally empty
		}
	}

	/**
	 * By default the new group is appended with no parent. After a successful task with position p
	 * (index p-1), insertPos is p, which is the index just after it, and that task's parent
	 * becomes the group's parent. If that parent is already this wizard, no second group entry is
	 * added.
	 */
	public void stepsAcquired(IScriptableSetupCallback.StepsAcquiredEvent event) throws TeamRepositoryException {

		String parentId = event.wizardId;
		int insertPos = INSERT_LAST;
		ITask task = getLastExecutedTask();
		String owner = null;
		if (task instanceof MonitoredSubTask) {
			MonitoredSubTask sTask = (MonitoredSubTask) task;
			insertPos = sTask.getPosition();
			owner = sTask.getParentId();
		}

		try {
			if (owner == null || !parentId.equals(owner)) {
				String rootName = NLS.bind(getLocalizedMessage("SetupProgressMonitorTask.SetupUpApplication"), event.appName); //$NON-NLS-1$
				addMonitoredTask(rootName, parentId, owner, insertPos);
			}

			for (ISetupStep step : event.steps) {
				String actionName = step.getActionName();
				if (actionName == null) {
					// Steps without an action name fall back to their display name.
					actionName = step.getDisplayName(); // the default
				}
				// With no explicit position, each step lands after the group's existing contiguous
				// children, which keeps steps in order.
				addMonitoredTask(actionName, createId(step, parentId), parentId);
			}

		} catch (TaskException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	/**
	 * Uses the request's locales when run has captured them, otherwise the default lookup.
	 */
	private String getLocalizedMessage(String key) {
		if (contextLocales != null) {
			return Messages.getClientString(key, Collections.enumeration(contextLocales));
		}

		return Messages.getClientString(key);
	}

	/**
	 * Pairs a started sub-task with its start time, so it can be finished with the right duration.
	 */
	class TaskHolder {
		public ITask task = null;
		public long start = 0;

		public TaskHolder(ITask holderTask, long start) {
			this.task = holderTask;
			this.start = start;
		}
	}

	/**
	 * Ends whatever is on top. After balanced step callbacks, that is the group entry started by
	 * setupStarted.
	 */
	public void setupComplete(IScriptableSetupCallback.SetupEvent event) throws TeamRepositoryException {
		try {
			endTask();
		} catch (TaskException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	/**
	 * The wizard id is the group entry's id, so stepsAcquired must already have added it, or
	 * startTask throws IllegalStateException.
	 */
	public void setupStarted(IScriptableSetupCallback.SetupEvent event) throws TeamRepositoryException {
		try {
			startTask(event.wizardId);
		} catch (TaskException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

}
