/*
 * Virtual DTO for a manager, identified by id and name, with a list of the types it offers.
 */
package com.ibm.team.interop.common.dto;

import com.ibm.team.repository.common.IVirtual;

import java.util.List;

public interface IManagerInfoDTO extends IVirtual {
  public String getId();

  public void setId(String id);

  public String getName();

  public void setName(String name);

  public List<ITypeInfoDTO> getTypeInfo();

}
