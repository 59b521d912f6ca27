/*
 * A dynamic EMF object for a move change detail, typed by the patch package's EClass and holding
 * no state of its own beyond the EMF settings.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.MoveChangeDetailDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getMoveChangeDetailDTO()).
 */
public class MoveChangeDetailDTOImpl extends DynamicEObjectImpl implements MoveChangeDetailDTO {

	/**
	 * Looks the EClass up on the package singleton on every construction.
	 */
	public MoveChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getMoveChangeDetailDTO());
	}

	protected MoveChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
