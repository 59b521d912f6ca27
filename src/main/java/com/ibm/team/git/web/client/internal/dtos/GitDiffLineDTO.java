/*
 * One diff line: its text and a type string.
 */
package com.ibm.team.git.web.client.internal.dtos;

public class GitDiffLineDTO {
	public String data;
	public String type;
}
