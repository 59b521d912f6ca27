/*
 * Creates the four rcp DTO kinds and exposes their package; eINSTANCE is obtained once from
 * RcpFactoryImpl.init() when this interface initializes.
 */
package com.ibm.team.interop.common.internal.rcp.dto;

import com.ibm.team.interop.common.internal.rcp.dto.impl.RcpFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface RcpFactory extends EFactory
{

	public static final RcpFactory eINSTANCE = RcpFactoryImpl.init();

	public ManagerInfoDTO createManagerInfoDTO();

	public TypeInfoDTO createTypeInfoDTO();

	public PropertyInfoDTO createPropertyInfoDTO();

	public TransformerInfoDTO createTransformerInfoDTO();

	public RcpPackage getRcpPackage();
}
