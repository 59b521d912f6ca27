/*
 * Runs after the outermost transaction ends: on a successful commit that was not read-only, it
 * reads the change set handles from the first input object and has the internal change set service
 * compute their dependencies. A failed transaction triggers nothing.
 */
package com.ibm.team.repository.service.cm.internal;

import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

import org.eclipse.emf.ecore.EObject;

@AwareOfApplicationMigrationMode
public class ChangeSetDependencyTask extends AbstractPostOutermostTransactionTask {

	public static final String TASK_COMPONENT = "com.ibm.team.repository.vvc";
	public static final String TASK_ID = "ChangeSetDependencyTask";

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public void transactionFailed(EObject[] input) {}

	@Override
	public void transactionSucceeded(EObject[] input, boolean readOnly) {
		if (!readOnly) {
			// Only input[0] is read, so the caller must put a ChangeSetDependencyTaskInput first;
			// any other type there throws ClassCastException.
			IChangeSetHandle[] items = ((ChangeSetDependencyTaskInput)input[0]).getChangeSetHandles();
			IInternalChangeSetService changeSetService = (IInternalChangeSetService) getService(IInternalChangeSetService.class);
			changeSetService.computeChangeSetDependencies(items);
		}
	}
}
