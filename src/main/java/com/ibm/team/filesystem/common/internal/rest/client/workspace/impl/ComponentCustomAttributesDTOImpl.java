/*
 * Gives the component custom-attributes EClass a Java type with no accessors. The no-arg
 * constructor, which the factory calls, takes the EClass from the package singleton, and the
 * protected one takes it from the caller.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getComponentCustomAttributesDTO()).
 */
public class ComponentCustomAttributesDTOImpl extends DynamicEObjectImpl implements ComponentCustomAttributesDTO {

	public ComponentCustomAttributesDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getComponentCustomAttributesDTO());
	}

	/**
	 * The EClass given here is the only thing the object stores itself, since every value sits in
	 * EMF settings.
	 */
	protected ComponentCustomAttributesDTOImpl(EClass eClass) {
		super(eClass);
	}
}
