package com.ibm.team.apt.internal.common.rcp.dto;

/**
 * The progress of an iteration plan as the planning service sends it to the rich client: the figures
 * of a work item's progress and the real time done and left in the plan's iteration.
 */
public interface DTO_IterationPlanProgress2 extends DTO_WorkItemProgress {

	long getRealTimeDone();

	void setRealTimeDone(long value);

	long getRealTimeLeft();

	void setRealTimeLeft(long value);
}
