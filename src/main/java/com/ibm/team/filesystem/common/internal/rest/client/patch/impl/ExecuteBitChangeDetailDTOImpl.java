/*
 * Featureless DTO for an execute bit change detail; the package defines no attributes or
 * references for its EClass, so the object carries only its type.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ExecuteBitChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getExecuteBitChangeDetailDTO()).
 */
public class ExecuteBitChangeDetailDTOImpl extends DynamicEObjectImpl implements ExecuteBitChangeDetailDTO {

	public ExecuteBitChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getExecuteBitChangeDetailDTO());
	}

	/**
	 * Used by the public constructor, and open to subclasses that need a different EClass.
	 */
	protected ExecuteBitChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
