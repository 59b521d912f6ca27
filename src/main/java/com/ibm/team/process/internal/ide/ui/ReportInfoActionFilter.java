package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;

import org.eclipse.ui.IActionFilter;

/**
 * Delegates the rerun attribute test to the action filter of the process report
 * the report info belongs to.
 */
public class ReportInfoActionFilter implements IActionFilter {
    
    /**
     * target must be an IReportInfo or the cast fails. Other attribute names, and reports without
     * a filter, yield false.
     */
    public boolean testAttribute(Object target, String name, String value) {
        IReportInfo info = (IReportInfo) target;
        if (name.equals("com.ibm.team.process.canReRun")) { //$NON-NLS-1$
            IProcessReport report = info.getProcessReport();
            IActionFilter filter = (IActionFilter) report.getAdapter(IActionFilter.class);
            if (filter != null) {
                return filter.testAttribute(report, name, value);
            }
        }
        return false;
    }

}
