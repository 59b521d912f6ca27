/*
 * Makes an EMF dynamic object for the workspace custom attributes DTO; it has no accessors of its
 * own, so its values are reached only through reflective eGet and eSet on its EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getWorkspaceCustomAttributesDTO()).
 */
public class WorkspaceCustomAttributesDTOImpl extends DynamicEObjectImpl implements WorkspaceCustomAttributesDTO {

	public WorkspaceCustomAttributesDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getWorkspaceCustomAttributesDTO());
	}

	/**
	 * Lets a subclass supply a different EClass, whose features then decide what the object can
	 * hold.
	 */
	protected WorkspaceCustomAttributesDTOImpl(EClass eClass) {
		super(eClass);
	}
}
