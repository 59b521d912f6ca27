package com.ibm.team.scm.web.dtos;

/**
 * Names the workspace or stream an item is viewed in; isStream distinguishes the two.
 */
public class ContextDTO {
	// The ID associated with the context.  This might be a workspace or
	// stream object
	public String itemId;
	
	// The item type of the context
	public String itemType;
	
	// The human readable name for the context
	public String name;
	
	// If true, then the context is a stream
	public boolean isStream;
}
