/*
 * Adds no accessors. The object's state is whatever features the package's sync status EClass
 * defines, stored in its dynamic EMF settings and read or written with the generic eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncStatusDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getSyncStatusDTO()).
 */
public class SyncStatusDTOImpl extends DynamicEObjectImpl implements SyncStatusDTO {

	public SyncStatusDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncStatusDTO());
	}

	protected SyncStatusDTOImpl(EClass eClass) {
		super(eClass);
	}
}
