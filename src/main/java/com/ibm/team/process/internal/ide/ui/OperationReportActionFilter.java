/*
 * Reports on three action-enablement attributes for operation reports. canCheckIfReady needs an
 * operation and a complete report that was not run, and canReRun adds a mode other than 0.
 * shouldExplainProcess holds when there is no runnable but an operation id exists. Any other
 * target or name is false.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.advice.IOperationReport;

import org.eclipse.ui.IActionFilter;

public class OperationReportActionFilter implements IActionFilter {

    public boolean testAttribute(Object target, String name, String value) {
        if (target instanceof IOperationReport) {
            IOperationReport report = (IOperationReport) target;
            if (name.equals("com.ibm.team.process.canReRun")) { //$NON-NLS-1$
                if (report.getOperation() != null && report.isComplete() && !report.wasRun()
                        && report.getMode() != 0) {
                    return true;
                }
                return false;
            }
            if (name.equals("com.ibm.team.process.canCheckIfReady")) { //$NON-NLS-1$
                if (report.getOperation() != null && report.isComplete() && !report.wasRun()) {
                    return true;
                }
                return false;
            }
            if (name.equals("com.ibm.team.process.shouldExplainProcess")) { //$NON-NLS-1$
                if (report.getRunnable() == null && report.getOperationId() != null) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

}
