/*
 * Declares a manager's id, name and type-info list, each with set and unset state tracking.
 */
package com.ibm.team.interop.common.internal.rcp.dto;

import com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO;

import java.util.List;

public interface ManagerInfoDTO extends IManagerInfoDTO
{

	public String getId();

	public void setId(String newId);

	public void unsetId();

	public boolean isSetId();

	public String getName();

	public void setName(String newName);

	public void unsetName();

	public boolean isSetName();

	/**
	 * No setter exists; callers edit the returned list in place.
	 */
	public List getTypeInfo();

	public void unsetTypeInfo();

	public boolean isSetTypeInfo();
}
