/*
 * Declares a type's name, qualifier id and qualifier name, plus its properties list, each with set
 * and unset tracking.
 */
package com.ibm.team.interop.common.internal.rcp.dto;

import com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO;

import java.util.List;

public interface TypeInfoDTO extends ITypeInfoDTO
{

	public String getName();

	public void setName(String newName);

	public void unsetName();

	public boolean isSetName();

	public String getQualifierId();

	public void setQualifierId(String newQualifierId);

	public void unsetQualifierId();

	public boolean isSetQualifierId();

	public String getQualifierName();

	public void setQualifierName(String newQualifierName);

	public void unsetQualifierName();

	public boolean isSetQualifierName();

	/**
	 * Modelled as a reference; no setter exists, so callers change the returned list in place.
	 */
	public List getProperties();

	public void unsetProperties();

	public boolean isSetProperties();
}
