/*
 * Pairs a check-in state with who deleted it and when.
 */
package com.ibm.team.scm.web.dtos;

public class CheckInStatePlusDTO {
	public CheckInStateDTO checkInState;
	
	public String deletedOn;
	public ContributorDTO deletedBy;
}
