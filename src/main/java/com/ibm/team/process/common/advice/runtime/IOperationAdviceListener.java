package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IReportInfo;

/**
 * Told when the operation advice manager's reports change.
 */
public interface IOperationAdviceListener {

	void handleOperationReportsCreated(IOperationReport[] reports);

	void handleOperationReportsCompleted(IOperationReport[] reports);

	void handleOperationReportsRemoved(IOperationReport[] reports);

	/**
	 * Reports were nested in an operation report.
	 */
	void handleOperationReportsAppended(IOperationReport report, IOperationReport[] appended);

	/**
	 * Reports were nested in a participant report.
	 */
	void handleOperationReportsAppended(IParticipantReport report, IOperationReport[] appended);

	void handleParticipantReportsCreated(IParticipantReport[] reports);

	void handleParticipantReportsCompleted(IParticipantReport[] reports);

	void handleInfosAdded(IReportInfo[] infos);
}
