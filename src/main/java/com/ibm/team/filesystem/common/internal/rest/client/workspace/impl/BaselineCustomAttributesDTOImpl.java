/*
 * Gives the baseline custom-attributes EClass a Java type with no accessors of its own. The
 * constructors only decide which EClass backs an instance, and the factory's typed create method
 * calls the no-arg one.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getBaselineCustomAttributesDTO()).
 */
public class BaselineCustomAttributesDTOImpl extends DynamicEObjectImpl implements BaselineCustomAttributesDTO {

	public BaselineCustomAttributesDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getBaselineCustomAttributesDTO());
	}

	/**
	 * Accepts any EClass, so an instance can be backed by an EClass other than the package's.
	 */
	protected BaselineCustomAttributesDTOImpl(EClass eClass) {
		super(eClass);
	}
}
