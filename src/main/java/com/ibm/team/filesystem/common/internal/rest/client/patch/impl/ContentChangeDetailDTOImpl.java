/*
 * Featureless DTO whose instances carry only their EClass, the package's ContentChangeDetailDTO.
 * The public constructor reads that EClass from the package singleton and builds the package on
 * first use; the protected one lets a subclass bind another EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getContentChangeDetailDTO()).
 */
public class ContentChangeDetailDTOImpl extends DynamicEObjectImpl implements ContentChangeDetailDTO {

	public ContentChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getContentChangeDetailDTO());
	}

	protected ContentChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}
}
