/*
 * Creates an EMF dynamic object for the SubComponentInfoDTO EClass and declares no accessors of
 * its own, so any values it carries are reached only through reflective eGet and eSet on that
 * EClass's features.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.SubComponentInfoDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getSubComponentInfoDTO()).
 */
public class SubComponentInfoDTOImpl extends DynamicEObjectImpl implements SubComponentInfoDTO {

	public SubComponentInfoDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getSubComponentInfoDTO());
	}

	protected SubComponentInfoDTOImpl(EClass eClass) {
		super(eClass);
	}
}
