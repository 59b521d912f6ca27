package com.ibm.team.scm.web.dtos;

/**
 * Payload for information about a contributor/user
 * Inherits itemId and name from OwnerObject
 * 
 */
public class ContributorDTO extends OwnerObject {
	// user email address
	public String emailAddress;
	
	// The userID associated with the object
	public String userId;
}
