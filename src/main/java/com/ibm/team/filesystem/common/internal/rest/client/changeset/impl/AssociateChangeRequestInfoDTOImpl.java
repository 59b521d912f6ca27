/*
 * Gives the factory a concrete AssociateChangeRequestInfoDTO to create. The package adds no
 * attributes or references to this EClass, so an instance holds no values beyond its type, and no
 * typed accessors are declared.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.AssociateChangeRequestInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getAssociateChangeRequestInfoDTO()).
 */
public class AssociateChangeRequestInfoDTOImpl extends DynamicEObjectImpl implements AssociateChangeRequestInfoDTO {

	public AssociateChangeRequestInfoDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getAssociateChangeRequestInfoDTO());
	}

	protected AssociateChangeRequestInfoDTOImpl(EClass eClass) {
		super(eClass);
	}
}
