/*
 * Describes one property: its name and display name, identifier and modifier flags, lists of
 * allowed values and required properties, and a transformer named by a string.
 */
package com.ibm.team.interop.common.rcp.dto;

import java.util.List;

public interface IPropertyInfoDTO
{
   public String getName();

   public void setName(String name);

   public String getDisplayname();

   public void setDisplayname(final String displayname);

   public boolean isIdentifier();

   public void setIdentifier(boolean isIdentifier);

   public boolean isModifier();

   public void setModifier(boolean isModifier);

   public List<String> getAllowedValues();

   public List<String> getRequiredProperties();

   public String getTransformer();

   public void setTransformer(String targetType);

}
