/*
 * Gives UndoMergesResultDTO a concrete EMF object with no typed accessors. Any values are reached
 * only through the inherited eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoMergesResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getUndoMergesResultDTO()).
 */
public class UndoMergesResultDTOImpl extends DynamicEObjectImpl implements UndoMergesResultDTO {

	public UndoMergesResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoMergesResultDTO());
	}

	/**
	 * The EClass passed here defines which features this object accepts.
	 */
	protected UndoMergesResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
