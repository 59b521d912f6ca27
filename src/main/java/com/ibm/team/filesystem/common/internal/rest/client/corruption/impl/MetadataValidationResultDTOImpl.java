/*
 * Builds a dynamic EMF object for the corruption package's metadata validation result; it declares
 * no accessors of its own, so its values are reached only reflectively through eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.corruption.impl;

import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionPackage;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.MetadataValidationResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorruptionPackage.getMetadataValidationResultDTO()).
 */
public class MetadataValidationResultDTOImpl extends DynamicEObjectImpl implements MetadataValidationResultDTO {

	public MetadataValidationResultDTOImpl() {
		this(FilesystemRestClientDTOcorruptionPackage.eINSTANCE.getMetadataValidationResultDTO());
	}

	/**
	 * Subclasses pass their own EClass here, so the object reports that class rather than this
	 * one.
	 */
	protected MetadataValidationResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
