package com.ibm.team.process.common.advice;

/**
 * The report of one advisor of an operation.
 */
public interface IAdvisorReport extends IParticipantReport {
}
