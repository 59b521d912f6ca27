/*
 * Basic workspace record, where the stream flag marks a stream.
 */
package com.ibm.team.scm.web.dtos;

public class Workspace {
	public String itemId;
	
	public String name;
	public String description;
	public boolean stream;
}
