package com.ibm.team.process.common.advice;

/**
 * Takes the findings of an advisor or participant.
 */
public interface IReportInfoCollector {

	void addInfo(IReportInfo info);
}
