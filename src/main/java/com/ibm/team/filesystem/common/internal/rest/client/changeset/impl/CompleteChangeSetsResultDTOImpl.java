/*
 * Gives the factory a concrete CompleteChangeSetsResultDTO to create. Its EClass has no attributes
 * or references in the package, so an instance carries only its type and this class declares no
 * accessors.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.CompleteChangeSetsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getCompleteChangeSetsResultDTO()).
 */
public class CompleteChangeSetsResultDTOImpl extends DynamicEObjectImpl implements CompleteChangeSetsResultDTO {

	public CompleteChangeSetsResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCompleteChangeSetsResultDTO());
	}

	protected CompleteChangeSetsResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
