/*
 * Plain data holder for a contributor's user id and display name.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.dto;

public class ContributorDTO {
	public String userId;
	public String name;
	
}
