/*
 * Implements SandboxPathsResultDTO as a dynamic EMF object whose only typed accessor returns a
 * list of ShareableDTO paths.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getSandboxPathsResultDTO()).
 */
public class SandboxPathsResultDTOImpl extends DynamicEObjectImpl implements SandboxPathsResultDTO {

	public SandboxPathsResultDTOImpl() {
		// Uses the package's SandboxPathsResultDTO class, so the eGet below finds the Paths
		// feature on it.
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getSandboxPathsResultDTO());
	}

	protected SandboxPathsResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ShareableDTO> getPaths() {
		// Returns the live list, so entries added to it become part of this object.
		return (List<ShareableDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getSandboxPathsResultDTO_Paths(), true);
	}
}
