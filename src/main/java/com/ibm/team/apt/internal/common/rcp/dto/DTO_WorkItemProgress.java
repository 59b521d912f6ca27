package com.ibm.team.apt.internal.common.rcp.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * The progress of a work item as the planning service sends it to the rich client: the open, closed
 * and estimated counts, and the work done and left, in time and in complexity units.
 */
public interface DTO_WorkItemProgress extends EObject {

	int getOpenCount();

	void setOpenCount(int value);

	int getCloseCount();

	void setCloseCount(int value);

	int getEstimatedCount();

	void setEstimatedCount(int value);

	long getWorkHoursDone();

	void setWorkHoursDone(long value);

	long getWorkHoursLeft();

	void setWorkHoursLeft(long value);

	int getComplexityUnitsEstimatedCount();

	void setComplexityUnitsEstimatedCount(int value);

	long getComplexityUnitsDone();

	void setComplexityUnitsDone(long value);

	long getComplexityUnitsLeft();

	void setComplexityUnitsLeft(long value);
}
