package com.ibm.team.scm.common.dto;

import java.util.List;

/**
 * One page of the files found by IWorkspaceManager.searchFiles.
 */
public interface ISiloedVersionablePathResult {

	/**
	 * @return the files found, each with the component (silo) it was found in
	 */
	List<ISiloedVersionablePath> getSiloedVersionables();
}
