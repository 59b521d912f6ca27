/*
 * Describes a type by its name, a qualifier id and name, and a list of property descriptions.
 */
package com.ibm.team.interop.common.rcp.dto;

import java.util.List;

public interface ITypeInfoDTO
{
   public String getName();

   public void setName(String name);

   public String getQualifierId();

   public void setQualifierId(String id);

   public String getQualifierName();

   public void setQualifierName(String name);

   public List<IPropertyInfoDTO> getProperties();
}
