/*
 * Featureless DTO for an encoding change detail, made by the factory's
 * createEncodingChangeDetailDTO(). Its no-argument constructor binds the EClass from the package
 * singleton, and the protected one binds any EClass a subclass passes.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.EncodingChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getEncodingChangeDetailDTO()).
 */
public class EncodingChangeDetailDTOImpl extends DynamicEObjectImpl implements EncodingChangeDetailDTO {

	public EncodingChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getEncodingChangeDetailDTO());
	}

	protected EncodingChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
