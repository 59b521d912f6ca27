/*
 * Groups a baseline's identifiers with its name, comment, number, creator and component.
 */
package com.ibm.team.scm.web.dtos;

public class BaselineDTO {
	Baseline baseline;
	String name;
	String comment;
	int id;
	ContributorDTO creator;
	ComponentDTO component;
}
