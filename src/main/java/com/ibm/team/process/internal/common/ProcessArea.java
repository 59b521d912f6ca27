package com.ibm.team.process.internal.common;

import java.util.List;

import com.ibm.team.process.common.IAccessGroup.ReadAccessContextType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;

/**
 * The process area item as the process component itself sees it: beside the public
 * {@link IProcessArea}, the parts that only the component reads and writes.
 */
public interface ProcessArea extends IProcessArea {

	/**
	 * @return the process description of the area, or <code>null</code>
	 */
	public ProcessDescription getInternalProcessDescription();

	/**
	 * @return the team data records of the area (a live list)
	 */
	public List getTeamDataRecords();

	/**
	 * @param type the kind of read access context
	 * @param contextId the id of the read access context of that kind
	 */
	public void setContextId(ReadAccessContextType type, UUID contextId);

	/**
	 * @param projectArea the project area the area belongs to
	 */
	public void setProjectArea(IProjectAreaHandle projectArea);

	/**
	 * @param uniqueName the name that is unique among the areas of the repository
	 */
	public void setUniqueName(String uniqueName);
}
