package com.ibm.team.apt.web.client.internal.dto;

/**
 * startDate and endDate are strings here, and assignment is an int.
 */
public class TeamAllocationDTO extends UIItemDTO {
	public String processArea;
	public String timeLine;
	public int assignment;

	public String startDate;
	public String endDate;

	public String contributor;

	/**
	 * Flag that indicates that this details item is new.
	 */
	public boolean isNewItem;
}
