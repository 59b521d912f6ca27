/*
 * Answers UI action-filter tests for advisor problems. It checks whether the resolution manager
 * offers any fixes, and it forwards the overrule tests to the filter of the enclosing process
 * report. Every other attribute is handled by the inherited report-info filter.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.client.IAdvisorProblemResolution;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.internal.client.AdvisorProblemResolutionManager;

import org.eclipse.ui.IActionFilter;

public class AdvisorProblemActionFilter extends ReportInfoActionFilter {

	public boolean testAttribute(Object target, String name, String value) {
		// The target must be an IAdvisorInfo, because this cast runs before any attribute name is
		// checked.
		IAdvisorInfo advisorInfo = (IAdvisorInfo)target;
		if (name.equals("com.ibm.team.process.hasResolutions") && target instanceof IReportInfo) { //$NON-NLS-1$
			IAdvisorProblemResolution[] resolutions = AdvisorProblemResolutionManager.getDefault().getResolutions(advisorInfo);
			// The attribute holds when the resolution manager returns at least one resolution for
			// this advisor info.
			if (resolutions.length > 0) {
				return true;
			}
			return false;
		}		
		else if (name.equals("com.ibm.team.process.canRequestOverrule") || name.equals("com.ibm.team.process.canUndoRequestOverrule")) { //$NON-NLS-1$ //$NON-NLS-2$
			IProcessReport processReport = advisorInfo.getProcessReport();
			// Both overrule attributes are answered by the process report's own adapted filter,
			// with the report as the target; if the report has no filter, the test falls through
			// to the superclass.
			IActionFilter actionFilter= (IActionFilter) processReport.getAdapter(IActionFilter.class);
			if (actionFilter != null) {
				return actionFilter.testAttribute(processReport, name, value);
			}
		}
		return super.testAttribute(target, name, value);
	}
}
