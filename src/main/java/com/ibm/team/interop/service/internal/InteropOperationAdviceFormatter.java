/*
 * Turns an operation report tree into indented text by recursing from the root at depth zero. At
 * each level the name line and the info summary lines get two more spaces of indent, and info
 * descriptions sit one step deeper. Nested reports whose severity is OK are left out along with
 * their whole subtree.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;

import org.eclipse.core.runtime.IStatus;

/**
 * Formats an operation advice report into a textual string.
 */
public class InteropOperationAdviceFormatter {

	/**
	 * Formats the provided operation report into a string.
	 * @param report The operation report to format
	 * @return The formatted operation report
	 */
	public static String formatOperationReport(IOperationReport report) {
		StringBuilder buffer = new StringBuilder();
		formatReport(buffer, report, 0); 

		return buffer.toString();
	}

	/**
	 * Each call starts with a newline, so the returned string always begins with '\n'; a report at
	 * level 2 starts with a newline and four spaces.
	 */
	private static void formatReport(StringBuilder buffer, IProcessReport report, int level) {
		buffer.append('\n');
		for (int i = 0; i < level; i++)
			buffer.append("  "); //$NON-NLS-1$

		String reportName = report.getName();
		// A null or empty name falls back to a localized default, so each report still gets a
		// heading.
		if (reportName == null || reportName.length() == 0)
			reportName = Messages.getServerString("InteropOperationAdviceFormatter.DEFAULT_REPORT_NAME"); //$NON-NLS-1$
		buffer.append(reportName);

		String reportDescription = report.getDescription();
		if (reportDescription != null && reportDescription.length() != 0) {
			buffer.append(": "); //$NON-NLS-1$
			buffer.append(reportDescription);
		}

		IReportInfo[] reportInfos = report.getInfos();
		if (reportInfos != null) {
			for (int i = 0; i < reportInfos.length; i++) {
				buffer.append('\n');
				for (int l = 0; l < level; l++)
					buffer.append("  "); //$NON-NLS-1$

				// An info without a summary still emits its newline and indent, leaving a blank
				// indented line.
				String summary = reportInfos[i].getSummary();
				if (summary != null && summary.length() != 0)
					buffer.append(summary);

				String description = reportInfos[i].getDescription();
				if (description != null && description.length() != 0) {
					buffer.append('\n');
					for (int l = 0; l < level + 1; l++)
						buffer.append("  "); //$NON-NLS-1$
					buffer.append(description);
				}
			}
		}

		IProcessReport[] nestedReports = report.getNestedReports();
		if (nestedReports != null) {
			for (int i = 0; i < nestedReports.length; i++) {
				// Skipping an OK child also hides its descendants, even those with problems.
				if (nestedReports[i].getSeverity() != IStatus.OK) {
					formatReport(buffer, nestedReports[i], level + 1);
				}
			}
		}
	}
}
