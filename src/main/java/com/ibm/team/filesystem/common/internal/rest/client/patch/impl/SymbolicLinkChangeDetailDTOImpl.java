/*
 * A dynamic EMF object for a symbolic link change detail, typed by the patch package's EClass and
 * adding no accessors, so its features are reached only through the generic EMF reflective calls.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.SymbolicLinkChangeDetailDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getSymbolicLinkChangeDetailDTO()).
 */
public class SymbolicLinkChangeDetailDTOImpl extends DynamicEObjectImpl implements SymbolicLinkChangeDetailDTO {

	public SymbolicLinkChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getSymbolicLinkChangeDetailDTO());
	}

	/**
	 * Subclasses pass a derived EClass here.
	 */
	protected SymbolicLinkChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
