/*
 * Diagnostic task that accepts only descriptors whose cluster policy is SCOPED_TO_CLUSTER. Its
 * has-run flag is static, so all instances in the class loader share it.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;

@AwareOfApplicationMigrationMode
public class ClusterScopedDiagnosticTask extends AbstractDiagnosticTask {

    private static final String TASK_ID = "ClusterScopedDiagnosticTask"; //$NON-NLS-1$

    private static boolean taskHasRun = false;

    public ClusterScopedDiagnosticTask() {
    }

    public String getTaskId() {
        return TASK_ID;
    }

    protected boolean isCorrectlyScoped(DiagnosticDescriptor descriptor) {
        DiagnosticDescriptor.ClusterPolicy clusterPolicy = descriptor.getClusterPolicy();
        return clusterPolicy.equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_CLUSTER);
    }

    protected synchronized boolean getTaskHasRun() {
        return taskHasRun;
    }

    /**
     * Returns the previous value, so a caller that sets true and gets back false knows it is the
     * first to mark the task as run.
     */
    protected synchronized boolean setTaskHasRun(boolean hasRun) {
        boolean oldValue = taskHasRun;
        taskHasRun = hasRun;
        return oldValue;
    }
}
