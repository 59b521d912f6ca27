package com.ibm.team.scm.web.dtos;

import com.ibm.jdojo.lang.annotations.Inline;

/**
 * Base of FileItem and SymbolicLink; stateId pins one version of the item named by itemId.
 */
public class Versionable {
	public VersionableContent content;
	public String stateId;
	public String itemId;
	public String name;
	public String parentId;
	public boolean executable;

	// Maps the 'com.ibm.team.repository.typeName' property, whose name
	// is not a valid Java identifier
	@Inline("#{expression}['com.ibm.team.repository.typeName']")
	public String com_ibm_team_repository_typeName;
}
