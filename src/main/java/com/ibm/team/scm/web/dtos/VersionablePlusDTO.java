package com.ibm.team.scm.web.dtos;

/**
 * Rich info for one item; its versionableDTO field points back to the plain payload type.
 */
public class VersionablePlusDTO {

	
	// If the versionable is a folder, this has the "rich info" artifact info
	// for each of the resources inside the folder.
	public ChildDTO [] childrenPlus;
	
	public String location;

	// The contributor holding the lock on the file, or null if the
	// file is not locked
	public ContributorDTO lockedBy;
	
	// The workspace or stream this comes from
	public ContextDTO context;
	
	// Versionable objects.
	public VersionableDTO versionableDTO;
}
