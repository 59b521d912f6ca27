package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.Messages;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Queues operations that require the user to be logged in. The operations will be queued
 * if the user was not logged in at the time the operation was queued, and run on the
 * given {@link IOperationRunner} once the repository is logged in.
 */
public class LoggedInRunner {

	private IOperationRunner runner;

	/**
	 * A repository has a queue exactly while the state listener is registered on it. Both are
	 * added together in doEnqueue and removed together in the check and in cancelAll.
	 */
	private Map<ITeamRepository, LinkedList<QueuedOperation>> queues= new HashMap<ITeamRepository, LinkedList<QueuedOperation>>();

	private boolean disposed= false;

	private IListener changeListener= new IListener() {
		/**
		 * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
		 */
		public void handleEvents(List events) {
			for (IEvent event : (List<IEvent>)events) {
				IEventSource source= event.getEventSource();
				if (source instanceof ITeamRepository) {
					ITeamRepository repo= (ITeamRepository)source;
					scheduleCheckFor(repo);
				}
			}
		}
	};

	private final class QueuedOperation implements Operation {
		public ITeamRepository repo;

		public Operation op;

		public String operationName;

		public QueuedOperation(ITeamRepository repo, String name, Operation op) {
			this.repo= repo;
			this.op= op;
			this.operationName= name;
		}

		/**
		 * @see com.ibm.team.repository.rcp.ui.operations.Operation#run(org.eclipse.core.runtime.IProgressMonitor,
		 *      IStatusCollector)
		 */
		public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
			// Login is checked when the operation runs, not when it was queued. A repository that
			// logged out in between gets the operation parked again.
			if (repo.loggedIn()) {
				try {
					op.run(monitor, problems);
				} catch (OperationFailedException e) {
					Throwable cause= e.getCause();
					if (cause instanceof NotLoggedInException) {
						// The failure is swallowed and the whole operation reruns from the start
						// after the next login.
						doEnqueue(this);
					} else {
						throw e;
					}
				}
			} else {
				doEnqueue(this);
			}
		}
	}

	/**
	 * Create an instance that queues operations on the specified operation runner.
	 * 
	 * @param runner
	 *            The operation runner where operations are enqueued once the user is
	 *            logged in.
	 */
	public LoggedInRunner(IOperationRunner runner) {
		this.runner= runner;
	}

	/**
	 * Enqueue an operation according to its repository state. If a
	 * {@link NotLoggedInException} causes the operation to fail, it is queued again.
	 * 
	 * @param repository
	 *            The repository that must be logged in.
	 * @param operationName
	 *            The name to use for the operation.
	 * @param operation
	 *            The operation to run.
	 */
	public void enqueue(ITeamRepository repository, String operationName, Operation operation) {
		QueuedOperation op= new QueuedOperation(repository, operationName, operation);
		if (repository.loggedIn()) {
			runner.enqueue(operationName, op);
		} else {
			doEnqueue(op);
		}
	}

	private void doEnqueue(QueuedOperation op) {
		ITeamRepository repo= op.repo;
		boolean addedListener= false;
		synchronized(queues) {
			// After dispose, operations for logged-out repositories are dropped silently.
			if (disposed) return;
			LinkedList<QueuedOperation> queue= queues.get(repo);
			if (queue == null) {
				addedListener= true;
				queue= new LinkedList<QueuedOperation>();
				queues.put(repo, queue);
				repo.addGenericListener("state", changeListener); //$NON-NLS-1$
			}
			queue.add(op);
		}
		if (addedListener) {
			// Runs outside the lock. This first check covers a login that happened before the
			// listener was registered.
			scheduleCheckFor(repo);
		}
	}

	private void scheduleCheckFor(final ITeamRepository repo) {
		// Built without repositories, so ensureLoggedIn does nothing. The check never triggers a
		// login itself.
		runner.enqueue(Messages.LoggedInRunner_0, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				if (!repo.loggedIn()) {
					return;
				}
				QueuedOperation op= null;
				synchronized(queues) {
					LinkedList<QueuedOperation> queue= queues.get(repo);
					// An empty queue is removed together with its listener, so the next doEnqueue
					// registers both again.
					if (queue != null && queue.isEmpty()) {
						queues.remove(repo);
						queue= null;
					}
					if (queue == null) {
						repo.removeGenericListener("state", changeListener); //$NON-NLS-1$
					} else {
						op= queue.removeFirst();
					}
				}
				if (op != null) {
					try {
						op.run(monitor, problems);
					} finally {
						// Only one operation runs per check. The finally schedules the next check
						// even when the operation throws, so the rest of the queue still drains.
						scheduleCheckFor(repo);
					}
				}
			}
		});
	}

	/**
	 * Cancel all outstanding operations. New operations may still be queued afterwards.
	 */
	public void cancelAll() {
		synchronized(queues) {
			for (ITeamRepository repo : queues.keySet()) {
				repo.removeGenericListener("state", changeListener); //$NON-NLS-1$
			}
			queues.clear();
		}
	}

	/**
	 * Cancel all outstanding operations and don't allow any new operations to be queued.
	 * All future calls to enqueue for logged out repositories will be ignored.
	 */
	public void dispose() {
		synchronized(queues) {
			disposed= true;
			// cancelAll takes the same lock again, which Java monitors allow.
			cancelAll();
		}
	}

}
