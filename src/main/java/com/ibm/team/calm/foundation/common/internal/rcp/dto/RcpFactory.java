package com.ibm.team.calm.foundation.common.internal.rcp.dto;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.RcpFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface RcpFactory extends EFactory {
	/**
	 * Shared instance, built by RcpFactoryImpl.init() when this interface is first initialised.
	 */
	RcpFactory eINSTANCE = RcpFactoryImpl.init();

	public CompactRenderingRepresentation createCompactRenderingRepresentation();

	public DTO_LocalProjectLink createDTO_LocalProjectLink();

	public DTO_ResolutionError createDTO_ResolutionError();

	public GCInfo_DTO createGCInfo_DTO();

	public OslcDialog_DTO createOslcDialog_DTO();

	public RcpPackage getRcpPackage();
}
