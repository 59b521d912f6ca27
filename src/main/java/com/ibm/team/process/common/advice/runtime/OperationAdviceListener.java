/*
 * Gives all eight IOperationAdviceListener callbacks empty bodies, so a subclass registered
 * through addAdviceListener overrides only the callbacks it needs; being abstract, it is never
 * registered as it stands.
 */
package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IReportInfo;

/**
 * A listener to the operation advice manager that ignores every change; a subclass handles the
 * changes it cares about.
 */
public abstract class OperationAdviceListener implements IOperationAdviceListener {

	public void handleOperationReportsCreated(IOperationReport[] reports) {
	}

	public void handleOperationReportsCompleted(IOperationReport[] reports) {
	}

	public void handleOperationReportsRemoved(IOperationReport[] reports) {
	}

	/**
	 * Java picks this overload or the next by the parent report's static type; a subclass that
	 * wants appends under both operation and participant reports must override both.
	 */
	public void handleOperationReportsAppended(IOperationReport report, IOperationReport[] appended) {
	}

	public void handleOperationReportsAppended(IParticipantReport report, IOperationReport[] appended) {
	}

	public void handleParticipantReportsCreated(IParticipantReport[] reports) {
	}

	public void handleParticipantReportsCompleted(IParticipantReport[] reports) {
	}

	public void handleInfosAdded(IReportInfo[] infos) {
	}
}
