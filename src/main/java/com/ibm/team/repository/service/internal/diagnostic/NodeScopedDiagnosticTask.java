/*
 * Diagnostic task that accepts only descriptors whose cluster policy is SCOPED_TO_NODE. It keeps
 * its own static has-run flag, kept apart from the cluster-scoped task's flag.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;

@AwareOfApplicationMigrationMode
public class NodeScopedDiagnosticTask extends AbstractDiagnosticTask {

    private static final String TASK_ID = "NodeScopedDiagnosticTask"; //$NON-NLS-1$

    private static boolean taskHasRun = false;

    public NodeScopedDiagnosticTask() {
    }

    public String getTaskId() {
        return TASK_ID;
    }

    protected boolean isCorrectlyScoped(DiagnosticDescriptor descriptor) {
        DiagnosticDescriptor.ClusterPolicy clusterPolicy = descriptor.getClusterPolicy();
        return clusterPolicy.equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE);
    }

    protected synchronized boolean getTaskHasRun() {
        return taskHasRun;
    }

    /**
     * Swaps in the new flag and returns the old one, so a false result shows this call set the
     * flag first.
     */
    protected synchronized boolean setTaskHasRun(boolean hasRun) {
        boolean oldValue = taskHasRun;
        taskHasRun = hasRun;
        return oldValue;
    }
}
