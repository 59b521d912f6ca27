package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.IReportInfoCollector;

/**
 * Takes the findings of a participant.
 */
public interface IParticipantInfoCollector extends IReportInfoCollector {

	/**
	 * @return a new finding, not yet added
	 */
	IReportInfo createInfo(String summary, String description);

	/**
	 * @return a new finding of an error from the exception, not yet added
	 */
	IReportInfo createExceptionInfo(String summary, Throwable exception);
}
