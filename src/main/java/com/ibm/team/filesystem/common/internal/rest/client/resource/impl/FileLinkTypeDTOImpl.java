/*
 * Creates the file link type DTO as a dynamic EMF object bound to its EClass. The package declares
 * no features for this class, so it has no accessors.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FileLinkTypeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getFileLinkTypeDTO()).
 */
public class FileLinkTypeDTOImpl extends DynamicEObjectImpl implements FileLinkTypeDTO {

	public FileLinkTypeDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getFileLinkTypeDTO());
	}

	protected FileLinkTypeDTOImpl(EClass eClass) {
		super(eClass);
	}
}
