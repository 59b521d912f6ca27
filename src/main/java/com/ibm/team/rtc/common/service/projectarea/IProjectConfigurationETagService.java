package com.ibm.team.rtc.common.service.projectarea;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;

/**
 * An ETag stays the same for a project area until projectAreasChanged marks that area.
 */
public interface IProjectConfigurationETagService {
	
	/**
	 * Retrieve the ETag of the current Project Configuration.
	 * The ETag should remain the same until the project area is reported as changed
	 * @param project Project whose ETag is requested
	 * @return The ETag of the given project
	 */
	public UUID getETag(IProjectAreaHandle project);
	
	/**
	 * Marks the ETags of the given projects as changed
	 */
	public void projectAreasChanged(IProjectAreaHandle[] projectChanged);

}
