/*
 * Virtual DTO describing a syncable type: its name and mapped name, a qualifier id and name,
 * whether all states are synced, and its list of property descriptions.
 */
package com.ibm.team.interop.common.dto;

import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;

import java.util.List;

public interface ITypeInfoDTO extends IVirtual {

  public IVirtualType VIRTUAL_TYPE = IVirtualType.IRegistry.INSTANCE.getVirtualType(
    DtoPackage.eINSTANCE.getTypeInfoDTO().getName(), "com.ibm.team.interop.dto");

  public String getName();

  public void setName(String value);

  public String getMappedName();

  public void setMappedName(String value);

  public String getQualifierId();

  public void setQualifierId(String value);

  public String getQualifierName();

  public void setQualifierName(String value);

  public boolean isSyncAllStates();

  public void setSyncAllStates(boolean value);

  /**
   * This list has no setter of its own, unlike the scalar fields above.
   */
  public List<IPropertyInfoDTO> getProperties();

}
