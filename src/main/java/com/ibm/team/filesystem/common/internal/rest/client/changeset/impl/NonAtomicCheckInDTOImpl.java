/*
 * Gives NonAtomicCheckInDTO a concrete EMF object. It declares no accessors of its own, so any
 * values it carries are reached only through the inherited generic eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getNonAtomicCheckInDTO()).
 */
public class NonAtomicCheckInDTOImpl extends DynamicEObjectImpl implements NonAtomicCheckInDTO {

	public NonAtomicCheckInDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getNonAtomicCheckInDTO());
	}

	/**
	 * Subclasses can pass their own EClass here. The public constructor always passes the
	 * package's NonAtomicCheckInDTO EClass.
	 */
	protected NonAtomicCheckInDTOImpl(EClass eClass) {
		super(eClass);
	}
}
