/*
 * Declares a transformer's id and name, each with a getter, setter, unset method and an isSet
 * check that reports explicit assignment.
 */
package com.ibm.team.interop.common.internal.rcp.dto;

import com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO;

public interface TransformerInfoDTO extends ITransformerInfoDTO
{

	public String getId();

	public void setId(String newId);

	public void unsetId();

	public boolean isSetId();

	public String getName();

	public void setName(String newName);

	public void unsetName();

	public boolean isSetName();
}
