package com.ibm.team.scm.web.dtos;

/**
 * represents a snapshot in the repo
 * 
 */
public class SnapshotDTO {
	// UUID for the snapshot
	public String itemId;
	
	// name of the snapshot
	public String name;
	
	// the human readable comment of the snapshot
	public String comment;
	
	// creator of the snapshot
	public ContributorDTO creator;
	
	// the baseline set of the snapshot
	public BaselineSet baselineSet;
	
	// the baselines contained in the snapshot
	public BaselineSet [] baselines;
	
	// the workspace owner of this snapshot (if any)
	public WorkspaceDTO owningWorkspace;
}
