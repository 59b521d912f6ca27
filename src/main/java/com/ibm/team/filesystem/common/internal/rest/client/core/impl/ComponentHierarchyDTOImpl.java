/*
 * Creates component hierarchy objects bound to the package's ComponentHierarchyDTO EClass;
 * createPackageContents adds no features to that EClass, so instances carry no values of their
 * own.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ComponentHierarchyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getComponentHierarchyDTO()).
 */
public class ComponentHierarchyDTOImpl extends DynamicEObjectImpl implements ComponentHierarchyDTO {

	public ComponentHierarchyDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getComponentHierarchyDTO());
	}

	/**
	 * Lets a subclass bind to another EClass instead.
	 */
	protected ComponentHierarchyDTOImpl(EClass eClass) {
		super(eClass);
	}
}
