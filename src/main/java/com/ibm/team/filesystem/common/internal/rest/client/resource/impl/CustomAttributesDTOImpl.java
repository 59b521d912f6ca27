/*
 * Creates the custom attributes DTO as a dynamic EMF object bound to its EClass. The package
 * declares no features for this class, so the object has no accessors and carries only its type.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.CustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getCustomAttributesDTO()).
 */
public class CustomAttributesDTOImpl extends DynamicEObjectImpl implements CustomAttributesDTO {

	public CustomAttributesDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getCustomAttributesDTO());
	}

	protected CustomAttributesDTOImpl(EClass eClass) {
		super(eClass);
	}
}
