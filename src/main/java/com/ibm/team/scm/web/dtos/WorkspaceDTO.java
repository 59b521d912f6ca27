package com.ibm.team.scm.web.dtos;

// this is a workspace payload
public class WorkspaceDTO {
	public String name;
	public String itemId;
	public Workspace workspace;
	
	public boolean stream;
	
	public ComponentDTO[] components;
	
	/**
	 * Flow targets are given as plain Workspace references, not full payloads.
	 */
	public Workspace[] flowTargets;
}
