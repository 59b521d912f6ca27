/*
 * Wraps a change set with its OSLC links, change totals and per-change content statuses.
 */
package com.ibm.team.scm.web.dtos;

public class ChangeSetPlusDTO
{
	public ChangeSetDTO changeSetDTO;
	public OslcLinkDTO[] oslcLinks;
	public int totalChanges;
	public int totalInaccessibleChanges;
	public int[] contentStatuses;
}
