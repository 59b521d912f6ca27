/*
 * Declares property metadata: name, display name, identifier and modifier flags, allowed values,
 * required properties and a transformer, each with explicit set and unset tracking.
 */
package com.ibm.team.interop.common.internal.rcp.dto;

import com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO;

import java.util.List;

public interface PropertyInfoDTO extends IPropertyInfoDTO
{

	public String getName();

	public void setName(String newName);

	public void unsetName();

	public boolean isSetName();

	public String getDisplayname();

	public void setDisplayname(String newDisplayname);

	public void unsetDisplayname();

	public boolean isSetDisplayname();

	public boolean isIdentifier();

	public void setIdentifier(boolean newIdentifier);

	public void unsetIdentifier();

	public boolean isSetIdentifier();

	public boolean isModifier();

	public void setModifier(boolean newModifier);

	public void unsetModifier();

	public boolean isSetModifier();

	/**
	 * The two lists have no setters and are modelled in RcpPackage as multi-valued attributes
	 * rather than references, so they hold plain values that callers edit in place.
	 */
	public List getAllowedValues();

	public void unsetAllowedValues();

	public boolean isSetAllowedValues();

	public List getRequiredProperties();

	public void unsetRequiredProperties();

	public boolean isSetRequiredProperties();

	public String getTransformer();

	public void setTransformer(String newTransformer);

	public void unsetTransformer();

	public boolean isSetTransformer();
}
