/*
 * Declares no accessors of its own. An instance is a dynamic EMF object of the package's
 * sub-component EClass, so any features that class has are reached only through the generic eGet
 * and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SubComponentSyncDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getSubComponentSyncDTO()).
 */
public class SubComponentSyncDTOImpl extends DynamicEObjectImpl implements SubComponentSyncDTO {

	public SubComponentSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSubComponentSyncDTO());
	}

	protected SubComponentSyncDTOImpl(EClass eClass) {
		super(eClass);
	}
}
