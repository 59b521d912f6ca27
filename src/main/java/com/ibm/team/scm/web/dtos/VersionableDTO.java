package com.ibm.team.scm.web.dtos;

/**
 * Item payload with its workspace or snapshot; VersionablePlusDTO refers back to this type, so the
 * two can nest.
 */
public class VersionableDTO {

	// The workspace (or stream) a given REST call comes from
	public WorkspaceDTO workspace;
	
	// The snapshot the item is from
	public SnapshotDTO snapshot;
	
	// resource payload
	public Versionable versionable;
	
	// the component the item is in
	public Component component;
	
	public String path;
	
	// list of versionable objects if the versionable is a folder
	public Versionable [] children;
	
	//rich versionable info
	public VersionablePlusDTO versionablePlusDTO;
	
	public ContributorDTO creator;
}
