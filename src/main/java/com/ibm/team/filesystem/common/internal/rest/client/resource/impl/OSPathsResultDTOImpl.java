/*
 * Implements OSPathsResultDTO as a dynamic EMF object that declares no accessors. Its features can
 * therefore only be read and written reflectively, through eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.OSPathsResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getOSPathsResultDTO()).
 */
public class OSPathsResultDTOImpl extends DynamicEObjectImpl implements OSPathsResultDTO {

	public OSPathsResultDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getOSPathsResultDTO());
	}

	/**
	 * Subclasses pass their own EClass here instead of the package's.
	 */
	protected OSPathsResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
