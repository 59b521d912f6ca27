/*
 * Runs after the outermost transaction ends. For write transactions it asks the internal
 * configuration management service to recompute dependencies for the change set ids carried in a
 * ChangeSetDependencyTaskInput. A flag set through enableOrDisableExecutionFromJunit moves the
 * work from the transaction callback to direct calls of runFromJunitTask, so exactly one of the
 * two paths does the work.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;

@AwareOfApplicationMigrationMode
public class ChangeSetDependencyUpdatesAsyncTask extends AbstractPostOutermostTransactionTask {

	public static final String TASK_ID = "ChangeSetDependencyUpdatesAsyncTask"; //$NON-NLS-1$

	private Logger LOGGER = Logger.getLogger(ChangeSetDependencyUpdatesAsyncTask.class);
	/**
	 * False by default, which leaves the transaction callback path active.
	 */
	private boolean isTaskBeingExecutedFromJUnits = false;


	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public void transactionFailed(EObject[] data) {
	}

	@Override
	public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		// Will handle only write transactions
		if (wasReadOnly) {
			return;
		}

		// In JUnit mode the task is run through runFromJunitTask instead
		if (isTaskBeingExecutedFromJUnits) {
			return;
		}

		// The input is read from the first slot of data. A null input, or a null or empty id list,
		// ends the task without calling the service.
		ChangeSetDependencyTaskInput taskInput = (ChangeSetDependencyTaskInput) data[0];
		try {
			if (taskInput != null) {
				List<String> changeSetIds = taskInput.getChangeSetIds();

				if (changeSetIds != null && !changeSetIds.isEmpty()) {
					updateChangeSets(changeSetIds);
				}
			}
		} catch (TeamRepositoryException e) {
			// Failures are logged and not rethrown, so no exception leaves the callback.
			LOGGER.error("ChangeSetDependencyUpdatesAsyncTask::The ChangeSet dependencies could not be updated", e);
		}
	}


	/**
	 * Does nothing unless the JUnit flag is set. Unlike the callback, it passes the list on
	 * without checking for null or empty and lets TeamRepositoryException propagate.
	 */
	public void runFromJunitTask(List<String> changeSetIds) throws TeamRepositoryException {
		if (isTaskBeingExecutedFromJUnits) {
			updateChangeSets(changeSetIds);
		}
	}


	private void updateChangeSets(List<String> changeSetIds)
			throws TeamRepositoryException {
		getConfigMgmtService().computeChangeSetDependencies(changeSetIds);
	}


	private IInternalConfigurationManagementService getConfigMgmtService() {
		return getService(IInternalConfigurationManagementService.class);
	}

	/* 
	 * Enables or disables execution when running from Junit 
	 */
	public void enableOrDisableExecutionFromJunit(boolean isTaskBeingExecutedFromJUnitTest) {
		this.isTaskBeingExecutedFromJUnits = isTaskBeingExecutedFromJUnitTest;
	}

}
