/*
 * A dynamic EMF object for a page descriptor, with no typed accessors; every value it carries
 * lives in the feature settings of the EClass fixed at construction.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PageDescriptorDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getPageDescriptorDTO()).
 */
public class PageDescriptorDTOImpl extends DynamicEObjectImpl implements PageDescriptorDTO {

	public PageDescriptorDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getPageDescriptorDTO());
	}

	/**
	 * The EClass passed here becomes this object's type and decides which features it has.
	 */
	protected PageDescriptorDTOImpl(EClass eClass) {
		super(eClass);
	}
}
