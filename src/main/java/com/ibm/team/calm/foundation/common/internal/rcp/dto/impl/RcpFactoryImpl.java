package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the calm foundation rcp DTO model.
 */
public class RcpFactoryImpl extends EFactoryImpl implements RcpFactory {

	/**
	 * Prefers the factory registered under the package namespace URI; otherwise a new one.
	 */
	public static RcpFactory init() {
		try {
			RcpFactory theRcpFactory = (RcpFactory) EPackage.Registry.INSTANCE.getEFactory(RcpPackage.eNS_URI);
			if (theRcpFactory != null) {
				return theRcpFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new RcpFactoryImpl();
	}

	public RcpFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION: return (EObject) createCompactRenderingRepresentation();
			case RcpPackage.DTO_LOCAL_PROJECT_LINK: return (EObject) createDTO_LocalProjectLink();
			case RcpPackage.DTO_RESOLUTION_ERROR: return (EObject) createDTO_ResolutionError();
			case RcpPackage.GC_INFO_DTO: return (EObject) createGCInfo_DTO();
			case RcpPackage.OSLC_DIALOG_DTO: return (EObject) createOslcDialog_DTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public CompactRenderingRepresentation createCompactRenderingRepresentation() {
		return new CompactRenderingRepresentationImpl();
	}

	public DTO_LocalProjectLink createDTO_LocalProjectLink() {
		return new DTO_LocalProjectLinkImpl();
	}

	public DTO_ResolutionError createDTO_ResolutionError() {
		return new DTO_ResolutionErrorImpl();
	}

	public GCInfo_DTO createGCInfo_DTO() {
		return new GCInfo_DTOImpl();
	}

	public OslcDialog_DTO createOslcDialog_DTO() {
		return new OslcDialog_DTOImpl();
	}

	public RcpPackage getRcpPackage() {
		return (RcpPackage) getEPackage();
	}

} //RcpFactoryImpl
