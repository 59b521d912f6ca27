package com.ibm.team.scm.web.dtos;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.scm.web.oslcScm.JazzScmWorkspace;

/**
 * Unlike BaselineDTO, the id here is a string, and the owning workspace uses the OSLC workspace
 * type rather than WorkspaceDTO.
 */
public class BaselineSet {
	// the UUID for this baseline
	public String itemId;
	
	// the id of the baseline
	public String id;
	
	// The human readable name for this baseline
	public String name;
	
	// The component this baseline was built from
	public ComponentDTO componentDTO;
	
	// A human readable description of the baseline.
	public String comment;
	
	// Maps the 'com.ibm.team.repository.typeName' property, whose name
	// is not a valid Java identifier
	@Inline("#{expression}['com.ibm.team.repository.typeName']")
	public String com_ibm_team_repository_typeName;
	
	// the workspace owner of this baseline (if any)
	public JazzScmWorkspace owningWorkspace;
}
