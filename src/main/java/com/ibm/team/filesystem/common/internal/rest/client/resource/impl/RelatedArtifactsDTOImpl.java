/*
 * Implements RelatedArtifactsDTO as a dynamic EMF object with no typed accessors. Its data sits
 * under the package's RelatedArtifactsDTO class and is reached reflectively.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.RelatedArtifactsDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getRelatedArtifactsDTO()).
 */
public class RelatedArtifactsDTOImpl extends DynamicEObjectImpl implements RelatedArtifactsDTO {

	public RelatedArtifactsDTOImpl() {
		// The no-argument form always uses the package's RelatedArtifactsDTO class.
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getRelatedArtifactsDTO());
	}

	protected RelatedArtifactsDTOImpl(EClass eClass) {
		super(eClass);
	}
}
