package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.LoggedStackTraceTracker;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.util.ArrayList;

public class DiagnosticExecutionService extends AbstractService implements IDiagnosticExecutionService {
	private final static String NLS_ERROR_DURING_TEST_EXECUTION = "DiagnosticExecutionService.ErrorDuringExecution";
	private final static String NLS_WAITED_TOO_LONG_FOR_DIAGNOSTIC = "DiagnosticExecutionService.WaitedTooLongForDiagnostic";

	/**
	 * A list of the states used in the replicated map used to maintain diagnostic state on this cluster.
	 */
	final static private String STATE_CANCELLED = ".CANCELLED";
	/**
	 * A stored state is either INACTIVE or a 23-character execution prefix followed by ".RUNNING"
	 * or ".CANCELLED". INACTIVE has no leading dot, so it never matches the endsWith checks for
	 * the other two states.
	 */
	final static private String STATE_RUNNING = ".RUNNING";
	final static private String STATE_INACTIVE = "INACTIVE";
	
	/**
	 * This is used to determine when a node gives up on any given action in the diagnostics service. Is, therefore,
	 * the maximum time we will wait to do various things.
	 */
	final private static long MAX_DIAGNOSTIC_EXECUTION_TIME_MS = 5 * 60 * 1000L;
	
	/**
	 * This is how many characters in the state representation identify the diagnostic execution.
	 */
	private final static int UUID_CHAR_LENGTH = 23;

	/**
	 * The tracker for all logged messages.
	 */
	private LoggedStackTraceTracker loggedStackTraceTracker = new LoggedStackTraceTracker();

	/**
	 * Maps each diagnostic id to its state string. All updates go through replace, which acts as a
	 * compare and set, so only one node can move a given state forward.
	 */
	private IDistributedOperationService.IDistributedMap<String, String> activeDiagnostics;

	/**
	 * A distributed variable used to encode the diagnostics which have been executed on this cluster. The only
	 * changes to the list are when a new diagnostic is added.
	 */
	private IDistributedOperationService.IDistributedValue<ArrayList<String>> executedDiagnosticIds;

	@Override
	protected void activate() {
		super.activate();

		try {
			activeDiagnostics = getDistributedOperationService().getStringKeyedMap(
					DiagnosticExecutionService.class.getName() + ".activeDiagnostics",
					(IDistributedMap.Serializer) new StringValueSerializer());

			ClassLoader classloader = getClass().getClassLoader();
			executedDiagnosticIds = getDistributedOperationService().getValueHolder(
					DiagnosticExecutionService.class.getName() + ".executedDiagnosticIds",
					new SerializeableSerializer(classloader));

			// Sets the list only if no value exists yet, so an existing cluster-wide list is kept
			// rather than wiped.
			executedDiagnosticIds.compareAndSet(null, new ArrayList<String>(20));
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void deactivate() {
		try {
			// Cancels before destroying, because cancelAll reads both the executed list and the
			// state map.
			cancelAll();

			executedDiagnosticIds.destroy();
			activeDiagnostics.destroy();
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
		executedDiagnosticIds = null;
		activeDiagnostics = null;

		super.deactivate();
	}

	@Override
	public boolean isDiagnosticCancelled(String id) throws TeamRepositoryException {
		String diagnosticState = getDiagnosticStateForThisNode(id);
		return diagnosticState.endsWith(STATE_CANCELLED);
	}

	@Override
	public void setDiagnosticCancelled(String id) throws TeamRepositoryException {
		String currentState = getDiagnosticStateForThisNode(id);

		// Only a running state changes. An inactive or already cancelled state is left alone, and
		// a failed replace is silently ignored.
		if (currentState.endsWith(STATE_RUNNING)) {
			// Take the first part of the state, which identifies the running instance, and
			// create a cancelled state for the same instance.
			String executionId = currentState.substring(0, UUID_CHAR_LENGTH); // This works because the current state is
																				// running.
			String newCancelledState = executionId + STATE_CANCELLED;

			replaceActiveDiagnosticValueForThisNode(id, currentState, newCancelledState);
		}
	}

	@Override
	public void setDiagnosticFinishedExecution(String id) throws TeamRepositoryException {
		String previousState = getDiagnosticStateForThisNode(id);

		if (previousState.equals(STATE_INACTIVE)) {
			return;
		}

		// Set the state to inactive
		if (previousState.endsWith(STATE_RUNNING) && !replaceActiveDiagnosticValueForThisNode(id, previousState, STATE_INACTIVE)) {
			// Got horked. It could be that we got cancelled. Check that, and if not try again with the cancelled state
			String newState = getDiagnosticStateForThisNode(id);
			if (!stateTransitionToCancelled(previousState, newState)) {
				return;
			}
			
			previousState = newState;
		}
		
		// Retry again with the cancelled state
		if (previousState.endsWith(STATE_CANCELLED) && !replaceActiveDiagnosticValueForThisNode(id, previousState, STATE_INACTIVE)) {
			return;
		}
			
		// The signal name uses only the execution prefix, so waiters that saw the state as running
		// and waiters that saw it as cancelled are woken by the same trigger.
		String signalName = getSignalNameForThisNode(id, previousState);
		getDistributedOperationService().getSignal(signalName).trigger();
	}

	private String getSignalNameForThisNode(String diagnosticId, String previousState) {
		String nodeId = getDistributedOperationService().humanReadableNodeId();
		return getSignalName(diagnosticId, nodeId, previousState);
	}

	/**
	 * Returns the name of the signal used to notify clients of a node a specific diagnostic has finished. Waits on
	 * the signal should be bounded.
	 * 
	 * @param diagnosticId
	 *            The id of the diagnostic.
	 * @param nodeId
	 *            The node id on which it is run.
	 * @param previousState
	 *            The state when it started.
	 * @return the name of the signal to wait on.
	 */
	private String getSignalName(String diagnosticId, String nodeId, String previousState) {
		// For example, "diagA" on node "n1" with state "<prefix>.RUNNING" gives "diagA
		// n1<prefix>". There is no separator before the prefix.
		String id = combineIds(diagnosticId, nodeId);
		
		// get rid of stuff after the UUID, including the separator.
		return id + previousState.substring(0, UUID_CHAR_LENGTH);
	}

	@Override
	public IDiagnosticTestResult execute(IDiagnostic diagnostic) throws TeamRepositoryException {
		if (!diagnostic.isEnabled()) {
			return null;
		}

		String id = diagnostic.getId();
		// The result is read before any waiting, so a result produced by another node's run can be
		// told apart from an older one.
		IDiagnosticTestResult oldResult = getResult(id);
		String state = getDiagnosticStateForThisNode(id);
		if (state.equals(STATE_INACTIVE)) {
			String newRunningState = UUID.generate().getUuidValue() + STATE_RUNNING;
			// Only the node whose compare and set succeeds runs the diagnostic here. Every other
			// caller waits on the state instead.
			boolean runHere = replaceActiveDiagnosticValueForThisNode(id, state, newRunningState);

			if (runHere) {
				addToExecutedList(id);
				DiagnosticsMonitor monitor = new DiagnosticsMonitor(id, this);
				try {
					return diagnostic.execute(monitor);
				} finally {
					monitor.done();
				}
			}

			// New state was already taken by another node. Wait for it to change.
			state = getDiagnosticStateForThisNode(id);
			// If the state is neither inactive nor matched below, it falls through to the
			// cancelled and running checks.
			if (state.equals(STATE_INACTIVE)) {
				// Owner finished before we even got started. The result should exist...
				return getResult(id);
			}
		}

		if (state.endsWith(STATE_CANCELLED)) {
			// Someone tried to cancel it before we started. Treat as if it executed.
			waitForStateChange(state, id);
			return null;
		}

		if (state.endsWith(STATE_RUNNING)) {
			if (!waitForStateChange(state, id)) {
				// The other guy took too long to finish. Try to take over, if we can.
				return execute(diagnostic);
			}

			IDiagnosticTestResult newResult = getResult(id);
			if (oldResult == null) {
				if (newResult == null) {
					// Guess we're not getting a result for this one
					return null;
				}

				return newResult; // Get an entirely new result
			}

			// Results are compared by state id. An unchanged id means the run produced nothing
			// new.
			if (newResult.getStateId().equals(oldResult.getStateId())) {
				// The result has not changed since before the wait, so there is no new result to report.
				return null;
			}

			return newResult;
		}

		// Eek. Unknown state to ourselves. Time to die.
		throw new TeamRepositoryException("Unknown state: " + state);
	}

	private boolean waitForStateChange(String state, String id) throws TeamRepositoryException {
		if (!state.endsWith(STATE_RUNNING) && !state.endsWith(STATE_CANCELLED)) {
			throw new IllegalArgumentException("State must be either running or cancelled, not " + state);
		}

		String signalName = getSignalNameForThisNode(id, state);
		IDistributedOperationService.IDistributedSignal signal = getDistributedOperationService().getSignal(signalName);
		// The deadline is fixed once, so waits resumed after an interrupt only use the time that
		// is left.
		long waitTimeOut = System.currentTimeMillis() + MAX_DIAGNOSTIC_EXECUTION_TIME_MS;
		boolean waitCompleted = false;

		do {
			try {
				long waitTime = waitTimeOut - System.currentTimeMillis();
				if (waitTime > 0) {
					signal.waitFor(waitTime);
				}
				waitCompleted = true;
			} catch (InterruptedException e) {
				// Keep waiting until the timeout is reached
			}
		} while (!waitCompleted);

		// If the state is still unchanged, the wait timed out; reset the diagnostic to inactive
		if (replaceActiveDiagnosticValueForThisNode(id, state, STATE_INACTIVE)) {
			signal.trigger(); // Release any other waiters

			String pattern = Messages.getServerString(NLS_WAITED_TOO_LONG_FOR_DIAGNOSTIC);
			String message = NLS.bind(pattern, id);
			getLog().warn(message);

			return false;
		}

		return true;
	}

	@Override
	public void executeAsynchronously(IDiagnostic diagnostic) throws TeamRepositoryException {
		if (!diagnostic.isEnabled()) {
			return;
		}

		final String id = diagnostic.getId();
		// The monitor is created before the state check, so it exists whether or not this node
		// wins the run.
		final DiagnosticsMonitor monitor = new DiagnosticsMonitor(id, this);

		// Keep a clone of the service context that's safe for other threads
		final TeamServiceContext context = TeamServiceContext.duplicateContext();

		Runnable diagnosticRunnable = new Runnable() {
			public void run() {
				try {
					// A cancel recorded between thread start and this point skips the run, but the
					// finally block still calls monitor.done.
					if (monitor.isCanceled()) {
						return;
					}

					// Run with the duplicated context, detached from the HTTP request
					context.setHttpServletRequest(null);
					context.setHttpServletResponse(null);
					TeamServiceContext saved = TeamServiceContext.setCurrent(context);
					try {
						diagnostic.execute(monitor);
					} finally {
						TeamServiceContext.setCurrent(saved);
					}
				} catch (TeamRepositoryException e) {
					logDiagnosticFailure(id, e);
				} finally {
					monitor.done();
				}
			}
		};

		String state = getDiagnosticStateForThisNode(id);
		// Unlike execute, this returns at once if another run is active or this node loses the
		// compare and set. It does not wait.
		if (state.equals(STATE_INACTIVE)) {
			String newRunningState = UUID.generate().getUuidValue() + STATE_RUNNING;
			boolean runHere = replaceActiveDiagnosticValueForThisNode(id, STATE_INACTIVE, newRunningState);
			if (runHere) {
				addToExecutedList(id);

				String threadName = "Diagnostic " + id;
				
				Thread t = ThreadHelper.createThread(diagnosticRunnable, threadName, getBaseServerDescriptionService());
				t.start();
			}
		}
	}

	/**
	 * Add the given id to the list of executed IDs in a compare and set loop.
	 * @param id
	 * @throws TeamRepositoryException 
	 */
	private void addToExecutedList(String id) throws TeamRepositoryException {
		ArrayList<String> fetchedList;
		do {
			fetchedList = executedDiagnosticIds.get();

			// Ids are recorded at most once.
			if (fetchedList.contains(id)) {
				return;
			}

			// The clone holds the value read, because fetchedList is changed in place before the
			// compare and set. If another node changed the list meanwhile, the loop reads it again
			// and retries.
			ArrayList<String> oldValue = (ArrayList<String>) fetchedList.clone();
			fetchedList.add(id);
			if (executedDiagnosticIds.compareAndSet(oldValue, fetchedList)) {
				return;
			}
		} while (true);
	}


	@Override
	public boolean cancel(String id) throws TeamRepositoryException {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}

		return cancelAndWait(id);
	}

	@Override
	public Integer getExecutionProgress(String diagnosticId) throws TeamRepositoryException {
		if (diagnosticId == null) {
			throw new IllegalArgumentException("id must not be null");
		}

		String state = getDiagnosticStateForThisNode(diagnosticId);
		return executionProgressFromState(state);
	}

	@Override
	public Integer getExecutionProgressForThisNode(String diagnosticId, String nodeId) throws TeamRepositoryException {
		// nodeId is only checked for null. Progress is read from the same shared state as
		// getExecutionProgress.
		if (nodeId == null) {
			throw new IllegalArgumentException("nodeId must not be null");
		}

		return getExecutionProgress(diagnosticId);
	}

	private Integer executionProgressFromState(String state) {
		if (state.equals(STATE_INACTIVE)) {
			return null;
		}

		// We can't tell how far it is along, but it must have started
		return 50;
	}

	@Override
	public void joinWithDiagnosticInProgress(String id) throws TeamRepositoryException {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}

		String state = getDiagnosticStateForThisNode(id);

		if (state.equals(STATE_INACTIVE)) {
			// Doesn't appear to be running
			return;
		}

		// Oh, something is in progress. Hope it finishes okay.
		waitForStateChange(state, id);
		String newState = getDiagnosticStateForThisNode(id);
		// If this same execution was cancelled during the wait, a second wait covers the cancelled
		// run finishing.
		if (stateTransitionToCancelled(state, newState)) {
			waitForStateChange(newState, id);
		}
	}

	/**
	 * Returns true if the running execution in origState has been cancelled in newState.
	 */
	private boolean stateTransitionToCancelled(String origState, String newState) {
		if (!origState.endsWith(STATE_RUNNING)) {
			return false;
		}
		
		if (!newState.endsWith(STATE_CANCELLED)) {
			return false;
		}
		
		String origId = origState.substring(0, UUID_CHAR_LENGTH);
		String newId = newState.substring(0, UUID_CHAR_LENGTH);
		// The prefixes must match so that a cancel of a later run is not taken for this one.
		return origId.equals(newId);
	}

	@Override
	public boolean cancelAll() throws TeamRepositoryException {
		boolean allWereCancelled = true;

		ArrayList<String> fetchedList = executedDiagnosticIds.get();
		// This covers every id ever executed. Each still-active one may block for up to five
		// minutes, and ids that are already inactive make the result false.
		for (String id : fetchedList) {
			if (!cancelAndWait(id)) {
				allWereCancelled = false;
			}
		}

		return allWereCancelled;
	}

	/**
	 * Cancel the given diagnostic and wait until its state has changed.
	 * 
	 * @param id
	 *            The id of the diagnostic
	 * @return true if the diagnostic was cancelled and waited for.
	 * @throws TeamRepositoryException
	 */
	private boolean cancelAndWait(String id) throws TeamRepositoryException {
		String state = getDiagnosticStateForThisNode(id);

		if (state.equals(STATE_INACTIVE)) {
			// Already finished
			return false;
		}

		// A state that is already cancelled skips to the wait below.
		if (state.endsWith(STATE_RUNNING)) {
			String executionId = state.substring(0, UUID_CHAR_LENGTH);
			String newCancelledState = executionId + STATE_CANCELLED;

			if (replaceActiveDiagnosticValueForThisNode(id, state, newCancelledState)) {
				state = newCancelledState;
			} else {
				// Someone else updated it.
				String newState = getDiagnosticStateForThisNode(id);
				
				if (newState.equals(STATE_INACTIVE)) {
					// Done before we got involved
					return false;
				}
				
				if (newState.endsWith(STATE_RUNNING)) {
					// A new run started without us ever seeing the old run stop.
					return false;
				}
				
				if (!stateTransitionToCancelled(state, newState)) {
					// Something odd happened. Like a new run of the diagnostic that is running. We won't monitor that for
					// obvious reasons.
					return false;
				}
				
				state = newState;
			}
		}
		
		// The result of the wait is ignored, so true is returned even when the wait timed out.
		waitForStateChange(state, id);
		return true;
	}

	/**
	 * This method returns the global state for the diagnostic with the given ID. Since it's possible that no state
	 * exists in the map, this is lazily initialized to inactive.
	 * 
	 * @param diagnosticId
	 *            The id of the diagnostic whose state is desired.
	 * @return The global state representation as a string.
	 * @throws TeamRepositoryException
	 */
	private String getDiagnosticStateForThisNode(String diagnosticId) throws TeamRepositoryException {
		return getDiagnosticState(diagnosticId);
	}

	/**
	 * This method returns the global state for the diagnostic with the given ID. Since it's possible that no state
	 * exists in the map, this is lazily initialized to inactive.
	 * 
	 * @param diagnosticId
	 *            The id of the diagnostic whose state is desired.
	 * @return The global state representation as a string.
	 * @throws TeamRepositoryException
	 */
	private String getDiagnosticState(String diagnosticId) throws TeamRepositoryException {
		String key = diagnosticId;
		String state = activeDiagnostics.get(key);
		if (state == null) {
			// If another node inserted a state first, putIfAbsent returns that state and it is
			// used. Otherwise this node stored INACTIVE.
			state = activeDiagnostics.putIfAbsent(key, STATE_INACTIVE);
			if (state == null) {
				state = STATE_INACTIVE;
			}
		}

		return state;
	}

	/**
	 * Update the state of the diagnostic in the active diagnostics map, only if the stored state still matches the
	 * given current state.
	 * 
	 * @param diagnosticId
	 *            The id of the diagnostic.
	 * @param currentState
	 *            The last state value. Used as a compare and set, so the value is only updated if this guy is up to date
	 * @param newState
	 *            The new state to go to.
	 * @return true if the values were updated successfully.
	 * @throws TeamRepositoryException
	 */
	private boolean replaceActiveDiagnosticValueForThisNode(String diagnosticId, String currentState, String newState)
			throws TeamRepositoryException {
		return replaceActiveDiagnosticValue(diagnosticId, currentState, newState);
	}

	/**
	 * Update the state of the diagnostic in the active diagnostics map, only if the stored state still matches the
	 * given current state.
	 * 
	 * @param diagnosticId
	 *            The id of the diagnostic.
	 * @param currentState
	 *            The last state value. Used as a compare and set, so the value is only updated if this guy is up to date
	 * @param newState
	 *            The new state to go to.
	 * @return true if the values were updated successfully.
	 * @throws TeamRepositoryException
	 */
	private boolean replaceActiveDiagnosticValue(String diagnosticId, String currentState, String newState) throws TeamRepositoryException {
		String key = diagnosticId;
		// Succeeds only if the stored value equals currentState exactly, including the execution
		// prefix.
		return activeDiagnostics.replace(key, currentState, newState);
	}

	/**
	 * combines the diagnostic and node ids into a single key used in signal names.
	 * 
	 * @param diagnosticId
	 *            The id of the diagnostic execution
	 * @param nodeId
	 *            The id of the node running it
	 * @return A key designating the diagnostic and the node.
	 */
	private String combineIds(String diagnosticId, String nodeId) {
		return diagnosticId + " " + nodeId;
	}

	private DiagnosticTestResultItem getResult(String id) throws TeamRepositoryException {
		return getDiagnosticResultService().getResultForThisNode(id);
	}

	private void logDiagnosticFailure(String id, Exception e) {
		String pattern = Messages.getServerString(NLS_ERROR_DURING_TEST_EXECUTION);
		String message = NLS.bind(pattern, id);

		this.loggedStackTraceTracker.logUniqueStack(getLog(), message, e);
	}

	private IBaseServerDescriptionService getBaseServerDescriptionService() {
		return getService(IBaseServerDescriptionService.class);
	}

	private IDiagnosticResultService getDiagnosticResultService() {
		return getService(IDiagnosticResultService.class);
	}

	private IDistributedOperationService getDistributedOperationService() {
		return getService(IDistributedOperationService.class);
	}
}
