/*
 * Gives the change-set custom-attributes EClass a Java type with no accessors. The no-arg
 * constructor, which the factory uses, binds it to the package EClass, and the protected one lets
 * a caller supply another.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getChangeSetCustomAttributesDTO()).
 */
public class ChangeSetCustomAttributesDTOImpl extends DynamicEObjectImpl implements ChangeSetCustomAttributesDTO {

	public ChangeSetCustomAttributesDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getChangeSetCustomAttributesDTO());
	}

	/**
	 * Whatever EClass is passed here decides which features eGet and eSet accept on this object.
	 */
	protected ChangeSetCustomAttributesDTOImpl(EClass eClass) {
		super(eClass);
	}
}
