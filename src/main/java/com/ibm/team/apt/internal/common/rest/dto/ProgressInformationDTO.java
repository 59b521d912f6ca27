package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: work hours done, work hours left, complexity units done, complexity units left, real time done, real time left, open count, close count, estimated count, complexity units estimated count.
 */
public interface ProgressInformationDTO extends EObject {
	void setWorkHoursDone(long value);

	void setWorkHoursLeft(long value);

	void setComplexityUnitsDone(long value);

	void setComplexityUnitsLeft(long value);

	long getRealTimeDone();

	void setRealTimeDone(long value);

	long getRealTimeLeft();

	void setRealTimeLeft(long value);

	int getOpenCount();

	void setOpenCount(int value);

	int getCloseCount();

	void setCloseCount(int value);

	int getEstimatedCount();

	void setEstimatedCount(int value);

	void setComplexityUnitsEstimatedCount(int value);
}
