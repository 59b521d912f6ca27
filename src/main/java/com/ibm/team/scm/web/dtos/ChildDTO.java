/*
 * Describes a child item with its location and who locked or modified it.
 */
package com.ibm.team.scm.web.dtos;

public class ChildDTO {
	public Versionable versionable;
	public String location;
	public ContributorDTO lockedBy;
	public ContributorDTO modifiedBy;
}
