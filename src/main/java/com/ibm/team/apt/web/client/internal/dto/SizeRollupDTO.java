/*
 * Public long fields for size, completed size, sized count, counts per state and a projection,
 * plus a unit string.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SizeRollupDTO {
	public long size;
	public long sizeCompleted;
	public long sizedCount;

	/**
	 * WIT States
	 */
	public long newCount;
	public long inProgressCount;
	public long resolvedCount;

	/**
	 * Size projection.
	 */
	public long projection;

	/**
	 * Size unit.
	 */
	public String unit;
}
