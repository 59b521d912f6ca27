package com.ibm.team.process.common.advice;

/**
 * The report of one advisor or participant of an operation.
 */
public interface IParticipantReport extends IProcessReport {

	String getParticipantIdentifier();

	/**
	 * @return the report of the operation this one belongs to
	 */
	IOperationReport getOperationReport();

	boolean isOverrulable();

	boolean isRequestOverrule();

	boolean wasOverruled();
}
