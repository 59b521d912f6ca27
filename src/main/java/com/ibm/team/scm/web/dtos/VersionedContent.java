/*
 * Describes content by size only.
 */
package com.ibm.team.scm.web.dtos;

public class VersionedContent {
	public long size;
}
