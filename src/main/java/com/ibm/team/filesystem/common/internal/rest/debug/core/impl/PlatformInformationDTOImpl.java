/*
 * Holds the platform's workspace and user configuration paths as EMF dynamic settings: each
 * accessor fetches its attribute from the package's shared instance on every call and reads or
 * writes it through eGet and eSet, so no field of this class stores a value.
 */
package com.ibm.team.filesystem.common.internal.rest.debug.core.impl;

import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.debug.core.PlatformInformationDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (DebugRestClientDTOPackage.getPlatformInformationDTO()).
 */
public class PlatformInformationDTOImpl extends DynamicEObjectImpl implements PlatformInformationDTO {

	public PlatformInformationDTOImpl() {
		this(DebugRestClientDTOPackage.eINSTANCE.getPlatformInformationDTO());
	}

	protected PlatformInformationDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getEclipseWorkspacePath() {
		// The attribute is an ESTRING, so the cast holds; a path never set reads as null.
		return (String) eGet(DebugRestClientDTOPackage.eINSTANCE.getPlatformInformationDTO_EclipseWorkspacePath(), true);
	}

	public void setEclipseWorkspacePath(String value) {
		eSet(DebugRestClientDTOPackage.eINSTANCE.getPlatformInformationDTO_EclipseWorkspacePath(), value);
	}

	public String getUserConfigurationPath() {
		return (String) eGet(DebugRestClientDTOPackage.eINSTANCE.getPlatformInformationDTO_UserConfigurationPath(), true);
	}

	public void setUserConfigurationPath(String value) {
		eSet(DebugRestClientDTOPackage.eINSTANCE.getPlatformInformationDTO_UserConfigurationPath(), value);
	}
}
