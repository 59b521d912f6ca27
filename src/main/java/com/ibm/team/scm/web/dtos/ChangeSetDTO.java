package com.ibm.team.scm.web.dtos;

public class ChangeSetDTO {
	// The change set id
	public String itemId;
	
	// The workspace the change set is being added to
	public Workspace workspace;

	// list of changes in the change set
	public ChangeDTO[] changes;
	
	// the component in the change set
	public Component component;
	
	// the change set comment
	public String comment;
	
	// The author of the change
	public ContributorDTO author;
	
	// last modified time stamp for the change
	public String dateModified;
	
	// This is the user / date the change was added to the workspace
	public ContributorDTO addedBy;
	/**
	 * Pairs with addedBy; like dateModified it is a string, so any date parsing or ordering
	 * happens in the code reading it.
	 */
	public String dateAdded;
	
	// the reasons associated with this change set
	public ReasonDTO[] reasons;
}
