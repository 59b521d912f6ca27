package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.workitem.web.client.dtos.MultiOperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.OperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.ReportInfoDTO;

public class StatusUtil extends DojoObject {

	/**
	 * Creates a {@link Status} that reports the operation report message.
	 * 
	 * @param report
	 *            the report
	 * @return a status
	 */
	public static Status report(OperationReportDTO report) {
		// Info entries take precedence; report.message is used only when they yield no text.
		String message = getMessage(report.infos, report.message);
		// The report object is wrapped in a JSError and attached as the status error.
		return new Status(Severity.ERROR, message, new JSError(report));
	}
	
	public static Status messageWithoutException(Severity severity, MultiOperationReportDTO report){
		String message = getMessage(report.infos, report.message);
		// Severity comes from the caller, and no error object is attached.
		return new Status(severity, message, null);
	}

	/**
	 * Creates an OK status
	 * 
	 * @return the status
	 */
	public static Status ok() {
		// Severity NONE stands for OK here; message and error are both null.
		return new Status(Severity.NONE, null, null);
	}

	/**
	 * Creates an OK status with the given message
	 * 
	 * @param message
	 *            the message
	 * @return the status
	 */
	public static Status okWithMessage(String message) {
		return new Status(Severity.NONE, message, null);
	}

	/**
	 * Creates a warning status with the given message.
	 * 
	 * @param message
	 *            the message
	 * @return the status
	 */
	public static Status messageWithWarning(String message) {
		return new Status(Severity.WARNING, message, null);
	}

	/**
	 * Creates an error status for the given error
	 * 
	 * @param error
	 *            the error
	 * @return the status
	 */
	public static Status error(Object error) {
		// An Exception contributes only its message to the text, while other values are bound as
		// they are; the raw error is attached in both cases.
		if (error instanceof Exception) {
			return new Status(Severity.ERROR, NLS.bind(Messages.StatusUtil_ERROR,
					((Exception)error).getMessage()), error);
		} else {
			return new Status(Severity.ERROR, NLS.bind(Messages.StatusUtil_ERROR, error),
					error);
		}

	}

	private static String getMessage(ReportInfoDTO[] reportInfos, String operationMessage) {
		String message = ""; //$NON-NLS-1$
		if (reportInfos != null) {
			for (ReportInfoDTO info : reportInfos) {
				// Entries are joined with no separator: summaries A and C with descriptions x and
				// y give "A - xC - y".
				message += NLS.bind(Messages.StatusUtil_SUMMARY_DESCRIPTION, info.summary, info.description);
			}
		}
		// Null or empty infos fall back to operationMessage, which may itself be null.
		if (message.length() == 0) {
			message = operationMessage;
		}
		return message;
	}
}
