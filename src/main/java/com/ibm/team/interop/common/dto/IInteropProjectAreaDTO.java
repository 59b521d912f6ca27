/*
 * Read-only virtual DTO that describes a project area by name and item id and says whether it is
 * configured; its virtual type is resolved from the registry once, when the interface initializes.
 */
package com.ibm.team.interop.common.dto;

import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;

public interface IInteropProjectAreaDTO extends IVirtual {

  public IVirtualType VIRTUAL_TYPE = IVirtualType.IRegistry.INSTANCE.getVirtualType(
    DtoPackage.eINSTANCE.getInteropProjectAreaDTO().getName(), "com.ibm.team.interop.dto");

  public String getName();

  public String getItemId();

  public boolean isConfigured();

}
