package com.ibm.team.process.common.advice;

/**
 * Takes the findings of an advisor.
 */
public interface IAdvisorInfoCollector extends IReportInfoCollector {

	void addInfos(IReportInfo[] infos);

	/**
	 * @param summary the summary
	 * @param description the description
	 * @param type the identifier of the kind of problem
	 * @return a new finding of an error, not yet added
	 */
	IAdvisorInfo createProblemInfo(String summary, String description, String type);

	/**
	 * @return a new finding of an error from the exception, not yet added
	 */
	IAdvisorInfo createExceptionInfo(String summary, Throwable exception);
}
