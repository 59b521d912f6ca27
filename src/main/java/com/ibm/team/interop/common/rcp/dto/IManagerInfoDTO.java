/*
 * Describes a manager by id and name; its type descriptions have a getter but no setter.
 */
package com.ibm.team.interop.common.rcp.dto;

import java.util.List;

public interface IManagerInfoDTO
{
   public String getId();

   public void setId(String id);

   public String getName();

   public void setName(String name);

   public List<ITypeInfoDTO> getTypeInfo();
}
