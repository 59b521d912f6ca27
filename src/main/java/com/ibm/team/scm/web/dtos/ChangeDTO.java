package com.ibm.team.scm.web.dtos;

/**
 * One entry of ChangeSetDTO.changes; the kind is an int code here, while JazzScmChange carries it
 * as a long.
 */
public class ChangeDTO {
	// the kind of change
	public int changeType;

	// the item UUID
	public String itemId;
	
	// state of the item BEFORE this change set was applied to the repo
	public String beforeStateId;
	
	// state of the item AFTER this change set was applied to the repo
	public String afterStateId;

	// contains the filename if the change involves a file
	public String path;
	
	// contains the after file name if the change involves a file
	public String afterPath;
	
	// the item type
	public String itemType;
	
	// the UDiff representation of the file modification
	public String diff;
}
