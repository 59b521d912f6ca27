/*
 * Declares no accessors. Its state is whatever features the package's verify-in-sync result EClass
 * defines, kept in the dynamic EMF settings and reached through the generic eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.VerifyInSyncResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getVerifyInSyncResultDTO()).
 */
public class VerifyInSyncResultDTOImpl extends DynamicEObjectImpl implements VerifyInSyncResultDTO {

	public VerifyInSyncResultDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getVerifyInSyncResultDTO());
	}

	protected VerifyInSyncResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
