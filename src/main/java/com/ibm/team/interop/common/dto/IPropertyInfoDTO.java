/*
 * Virtual DTO describing one property of a type: its name and display name, identifier and
 * modifier flags, allowed values, required properties, transformer and referenced type name.
 */
package com.ibm.team.interop.common.dto;

import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;

import java.util.List;

public interface IPropertyInfoDTO extends IVirtual {

  /**
   * Looked up once, at interface initialization, by the EClass name from DtoPackage within the
   * com.ibm.team.interop.dto namespace.
   */
  public IVirtualType VIRTUAL_TYPE = IVirtualType.IRegistry.INSTANCE.getVirtualType(
    DtoPackage.eINSTANCE.getPropertyInfoDTO().getName(), "com.ibm.team.interop.dto");

  String getName();

  void setName(String value);

  String getDisplayname();

  void setDisplayname(String value);

  boolean isIdentifier();

  void setIdentifier(boolean value);

  boolean isModifier();

  void setModifier(boolean value);

  List<String> getAllowedValues();

  List<String> getRequiredProperties();

  String getTransformer();

  void setTransformer(String value);

  String getReferenceTypeName();

  void setReferenceTypeName(String value);
}
