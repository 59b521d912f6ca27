/*
 * Result DTO whose EClass gets no features in createPackageContents(), so an instance carries only
 * its type.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.AbortCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getAbortCurrentPatchResultDTO()).
 */
public class AbortCurrentPatchResultDTOImpl extends DynamicEObjectImpl implements AbortCurrentPatchResultDTO {

	/**
	 * Reads the EClass from the package singleton, so the first construction builds the package if
	 * no other code has.
	 */
	public AbortCurrentPatchResultDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getAbortCurrentPatchResultDTO());
	}

	protected AbortCurrentPatchResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
