package com.ibm.team.process.common.advice;

/**
 * A finding of an advisor.
 */
public interface IAdvisorInfo extends IReportInfo {

	void setProblemObject(Object problemObject);

	/**
	 * @return whether a resolution of this finding was applied
	 */
	boolean wasResolutionApplied();
}
