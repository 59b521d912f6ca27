/*
 * Diagnostic task whose descriptor scope check accepts every descriptor, with a run-once flag kept
 * in a static field and shared by all instances of this class.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;

@AwareOfApplicationMigrationMode
public class DiagnosticTask extends AbstractDiagnosticTask {

    private static final String TASK_ID = "DiagnosticTask"; //$NON-NLS-1$
    private static boolean taskHasRun = false;

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

	@Override
	protected boolean isCorrectlyScoped(DiagnosticDescriptor descriptor) {
		return true;
	}

    @Override
    protected synchronized boolean getTaskHasRun() {
        return taskHasRun;
    }
    
    @Override
    protected synchronized boolean setTaskHasRun(boolean hasRun) {
        boolean oldValue = taskHasRun;
        taskHasRun = hasRun;
        return oldValue;
    }

}
