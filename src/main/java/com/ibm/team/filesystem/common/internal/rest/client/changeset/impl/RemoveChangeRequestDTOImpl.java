/*
 * Gives RemoveChangeRequestDTO a concrete EMF object with no typed accessors. Its values, if any,
 * are reached only through the inherited eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.RemoveChangeRequestDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getRemoveChangeRequestDTO()).
 */
public class RemoveChangeRequestDTOImpl extends DynamicEObjectImpl implements RemoveChangeRequestDTO {

	public RemoveChangeRequestDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getRemoveChangeRequestDTO());
	}

	/**
	 * The EClass given here decides which features eGet and eSet accept on this object.
	 */
	protected RemoveChangeRequestDTOImpl(EClass eClass) {
		super(eClass);
	}
}
