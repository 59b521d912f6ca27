/*
 * Gives the factory a concrete AddChangeRequestDTO to create. The package defines no attributes or
 * references for this EClass, so an instance carries nothing but its type, and the class declares
 * no accessors of its own.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.AddChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getAddChangeRequestDTO()).
 */
public class AddChangeRequestDTOImpl extends DynamicEObjectImpl implements AddChangeRequestDTO {

	public AddChangeRequestDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getAddChangeRequestDTO());
	}

	protected AddChangeRequestDTOImpl(EClass eClass) {
		super(eClass);
	}
}
