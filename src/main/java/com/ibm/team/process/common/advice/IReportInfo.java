package com.ibm.team.process.common.advice;

/**
 * One finding of a report: a summary, a description and a severity (as IStatus).
 */
public interface IReportInfo {

	String getIdentifier();

	String getSummary();

	String getDescription();

	int getSeverity();

	void setSeverity(int severity);

	/**
	 * @return the data the finding carries for whoever resolves it, or null
	 */
	String getData();

	void setData(String data);

	/**
	 * @return the object the finding is about, or null
	 */
	Object getProblemObject();

	/**
	 * @return the report this finding belongs to
	 */
	IProcessReport getProcessReport();
}
