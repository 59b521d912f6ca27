package com.ibm.team.scm.web.dtos;

import com.ibm.jdojo.lang.annotations.Inline;

/**
 * Base of ContributorDTO, which inherits name, itemId and the type name field.
 */
public class OwnerObject {
	public String name;
	public String itemId;
	
	// Maps the 'com.ibm.team.repository.typeName' property, whose name
	// is not a valid Java identifier
	@Inline("#{expression}['com.ibm.team.repository.typeName']")
	public String com_ibm_team_repository_typeName;
}
