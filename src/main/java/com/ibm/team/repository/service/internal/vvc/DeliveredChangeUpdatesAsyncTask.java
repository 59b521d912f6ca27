/*
 * Runs after the outermost transaction ends and, when a writing transaction succeeds, refreshes
 * the DeliveredChanges of one delivery session through IInternalDeliveryService. The session id
 * arrives as a DeliveredChangeUpdatesTaskInput in the first slot of the task data. getInput checks
 * that slot, and the success callback hands its id to updateDeliveredChanges. Failed transactions
 * are ignored. A test flag turns off the callback path so tests can drive the same update directly
 * through runFromJunitTask.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;

@AwareOfApplicationMigrationMode
public class DeliveredChangeUpdatesAsyncTask extends AbstractPostOutermostTransactionTask {
    public static final String TASK_ID = "DeliveredChangeUpdatesAsyncTask";

    private static final Logger LOGGER = Logger.getLogger(DeliveredChangeUpdatesAsyncTask.class);

	/**
	 * While true, transactionSucceeded does nothing and only runFromJunitTask performs the update.
	 * While false, runFromJunitTask does nothing.
	 */
	private boolean isTaskBeingExecutedFromJUnits = false;

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void transactionFailed(EObject[] data) {
        /* no-op */
    }

    @Override
    public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
        // Skips read-only transactions and test mode. In test mode the update runs only through
        // runFromJunitTask.
        if (wasReadOnly || isTaskBeingExecutedFromJUnits) {
            return;
        }

        DeliveredChangeUpdatesTaskInput taskInput = getInput(data);
        if (taskInput == null) {
            return;
        }

        String sessionId = taskInput.getSessionId();
        if (sessionId == null) {
        	LOGGER.warn("sessionId is null");
            return;
        }

        // Errors are logged and not rethrown, so a failed update does not propagate out of the
        // post-transaction callback.
        try {
            updateDeliveredChanges(sessionId);
        } catch (TeamRepositoryException e) {
        	LOGGER.error("Could not update DeliveredChanges", e);
        }
    }

    /**
     * Gets the task input from the first of the given data.
     * 
     * If an error occurs, logs the error and returns null.
     * 
     * @param data
     *            the task data.
     * @return task input, or null if a problem occurs.
     */
    private DeliveredChangeUpdatesTaskInput getInput(EObject[] data) {
        // The checks run in this order so that each later one can index data[0] without failing:
        // null array, empty array, null element, then wrong type. Any failure logs a warning and
        // yields null.
        if (data == null) {
        	LOGGER.warn("data is null");
            return null;
        }

        else if (data.length == 0) {
        	LOGGER.warn("data is empty");
            return null;
        }

        else if (data[0] == null) {
        	LOGGER.warn("data[0] is null");
            return null;
        }

        else if (!(data[0] instanceof DeliveredChangeUpdatesTaskInput)) {
        	LOGGER.warn("data[0] is not a DeliveredChangeUpdatesTaskInput");
            return null;
        }

        return (DeliveredChangeUpdatesTaskInput) data[0];
    }

	public void runFromJunitTask(String sessionUUID) throws TeamRepositoryException {
		if (isTaskBeingExecutedFromJUnits) {		
			updateDeliveredChanges(sessionUUID);
		}
		
	}

	public void enableOrDisableExecutionFromJunit(boolean isTaskBeingExecutedFromJUnitTest) {
		this.isTaskBeingExecutedFromJUnits = isTaskBeingExecutedFromJUnitTest;
	}

    /**
     * Updates the DeliveredChanges for the session.
     * 
     * @param sessionId
     *            id of the session.
     * @throws TeamRepositoryException
     *             on error.
     */
    private void updateDeliveredChanges(String sessionId) throws TeamRepositoryException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("updateDeliveredChanges: " + sessionId);
        }

        getDeliveryService().updateDeliveredChanges(sessionId);
    }

    /**
     * Gets the internal delivery service.
     * 
     * @return a delivery service.
     */
    private IInternalDeliveryService getDeliveryService() {
        return getService(IInternalDeliveryService.class);
    }
}
