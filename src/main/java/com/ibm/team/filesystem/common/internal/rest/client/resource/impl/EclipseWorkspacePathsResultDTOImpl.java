/*
 * Creates the Eclipse workspace paths result DTO as a dynamic EMF object bound to its EClass. The
 * package declares no features for this class, so it has no accessors and carries only its type.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.EclipseWorkspacePathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getEclipseWorkspacePathsResultDTO()).
 */
public class EclipseWorkspacePathsResultDTOImpl extends DynamicEObjectImpl implements EclipseWorkspacePathsResultDTO {

	public EclipseWorkspacePathsResultDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getEclipseWorkspacePathsResultDTO());
	}

	protected EclipseWorkspacePathsResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
