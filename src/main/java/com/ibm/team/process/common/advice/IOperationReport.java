package com.ibm.team.process.common.advice;

/**
 * The report of an advisable operation or a process runnable: what its advisors and participants
 * found, and whether it was run.
 */
public interface IOperationReport extends IProcessReport {

	String getOperationId();

	/**
	 * @return the operation this report is about, or null where it is about a runnable
	 */
	AdvisableOperation getOperation();

	/**
	 * @return the runnable this report is about, or null where it is about an operation
	 */
	ProcessRunnable getRunnable();

	boolean wasRun();

	/**
	 * @return the mode the operation was run in; 0 is the ordinary mode
	 */
	int getMode();

	IParticipantReport[] getParticipantReports();

	/**
	 * @return the report data of the operation
	 */
	String[] getData();
}
