/*
 * Its EClass has no features in the package impl, so an instance conveys only its type.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.UnLoadResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getUnLoadResultDTO()).
 */
public class UnLoadResultDTOImpl extends DynamicEObjectImpl implements UnLoadResultDTO {

	public UnLoadResultDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getUnLoadResultDTO());
	}

	/**
	 * The no-argument constructor passes the EClass from the package's eINSTANCE; this one accepts
	 * any EClass a subclass supplies.
	 */
	protected UnLoadResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
