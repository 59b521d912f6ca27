package com.ibm.team.workitem.common.model;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * A time sheet entry: time spent on a work item from a start date, booked under a time code and a
 * work type, by its creator.
 */
public interface ITimeSheetEntry extends ITimeSheetEntryHandle, IAuditable {

	/**
	 * @return the day the time was spent on
	 */
	Timestamp getStartDate();

	void setStartDate(Timestamp startDate);

	/**
	 * @return the time spent
	 */
	Duration getTimeSpent();

	void setTimeSpent(Duration timeSpent);

	/**
	 * @return the time spent, in hours
	 */
	double getHoursSpent();

	void setHoursSpent(double hoursSpent);

	/**
	 * @return the label of the time code the time is booked under
	 */
	String getTimeCode();

	void setTimeCode(String timeCode);

	/**
	 * @return the id of the time code the time is booked under
	 */
	String getTimeCodeId();

	void setTimeCodeId(String timeCodeId);

	/**
	 * @return the work type (a literal of the work type enumeration)
	 */
	Identifier<ILiteral> getWorkType();

	void setWorkType(Identifier<ILiteral> workType);

	/**
	 * @return the contributor who booked the time
	 */
	IContributorHandle getCreator();

	void setCreator(IContributorHandle creator);
}
