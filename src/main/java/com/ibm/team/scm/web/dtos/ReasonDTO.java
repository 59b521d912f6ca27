/*
 * A reason as a label and a location, as listed by ChangeSetDTO.
 */
package com.ibm.team.scm.web.dtos;

public class ReasonDTO {
	public String label;
	public String location;
}
