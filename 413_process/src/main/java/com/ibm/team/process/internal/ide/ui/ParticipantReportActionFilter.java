/*
 * Reports on three action-enablement attributes for participant reports. Requesting and undoing an
 * overrule need the same conditions, apart from opposite isRequestOverrule values: the report is
 * complete, the operation did not run, and the participant is client-side. canReRun is decided by
 * the IActionFilter adapter of the owning operation report.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.internal.common.advice.OperationReport;

import org.eclipse.ui.IActionFilter;

public class ParticipantReportActionFilter implements IActionFilter {

    public boolean testAttribute(Object target, String name, String value) {
        if (target instanceof IParticipantReport) {
            IParticipantReport report = (IParticipantReport) target;
            // The operation report is cast to the internal OperationReport class to reach
            // getBehaviorConfiguration.
            OperationReport operationReport = (OperationReport) report.getOperationReport();
            // A participant counts as client-side when its operation report has a behavior
            // configuration.
            boolean isClientParticipant = operationReport.getBehaviorConfiguration() != null;

            if (name.equals("com.ibm.team.process.canRequestOverrule")) { //$NON-NLS-1$
                // Overrules can only be requested on client participants
                if (report.isComplete() && !operationReport.wasRun() && !report.isRequestOverrule()
                        && isClientParticipant) {
                    return true;
                }
                return false;
            }
            // Mirror of canRequestOverrule: allowed only when an overrule has already been
            // requested.
            if (name.equals("com.ibm.team.process.canUndoRequestOverrule")) { //$NON-NLS-1$
                if (report.isComplete() && !operationReport.wasRun() && report.isRequestOverrule()
                        && isClientParticipant) {
                    return true;
                }
                return false;
            }
            if (name.equals("com.ibm.team.process.canReRun")) { //$NON-NLS-1$
                // Delegate to the operation report's filter
                IActionFilter filter = (IActionFilter) operationReport.getAdapter(IActionFilter.class);
                // With no adapter, canReRun falls through to false.
                if (filter != null) {
                    return filter.testAttribute(operationReport, name, value);
                }
            }
        }
        // Any other target type or attribute name yields false.
        return false;
    }

}
