/*
 * Concrete object for the AutoResolveLocalConflictsResultDTO EClass. The package declares no
 * attributes or references on that EClass, so an instance carries no property values.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.AutoResolveLocalConflictsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getAutoResolveLocalConflictsResultDTO()).
 */
public class AutoResolveLocalConflictsResultDTOImpl extends DynamicEObjectImpl implements AutoResolveLocalConflictsResultDTO {

	/**
	 * Binds the object to the shared package's EClass, so the package is initialized the first
	 * time one is constructed.
	 */
	public AutoResolveLocalConflictsResultDTOImpl() {
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getAutoResolveLocalConflictsResultDTO());
	}

	protected AutoResolveLocalConflictsResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
