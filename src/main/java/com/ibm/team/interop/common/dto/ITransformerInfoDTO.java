/*
 * Plain id and name pair for a transformer; unlike the other DTOs it does not extend IVirtual.
 */
package com.ibm.team.interop.common.dto;

public interface ITransformerInfoDTO {

  public String getId();

  public void setId(String id);

  public String getName();

  public void setName(String name);

}
