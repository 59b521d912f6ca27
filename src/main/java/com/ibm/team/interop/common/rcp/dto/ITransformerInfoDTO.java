/*
 * Describes a transformer by an id and a name, both strings.
 */
package com.ibm.team.interop.common.rcp.dto;

public interface ITransformerInfoDTO
{
   public String getId();

   public void setId(String id);

   public String getName();

   public void setName(String name);
}
