package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface WorkdayDTO extends EObject {
	int getDay();

	void setDay(int value);

	long getEndTime();

	void setEndTime(long value);

	long getWorkingTime();

	void setWorkingTime(long value);
}
