/*
 * Backs the lock resources result with an EMF object bound to the LockResourcesResultDTO EClass,
 * which declares no attributes or references, so an instance carries only its type; the protected
 * constructor lets a subclass bind another EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockResourcesResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getLockResourcesResultDTO()).
 */
public class LockResourcesResultDTOImpl extends DynamicEObjectImpl implements LockResourcesResultDTO {

	public LockResourcesResultDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockResourcesResultDTO());
	}

	protected LockResourcesResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
