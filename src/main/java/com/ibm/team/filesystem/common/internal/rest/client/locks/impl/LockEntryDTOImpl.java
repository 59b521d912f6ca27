/*
 * Backs the lock entry DTO with an EMF object bound to the LockEntryDTO EClass, which declares no
 * features, so instances carry no values; the class is the element type of
 * currentUserDoesntOwnLocks.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockEntryDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getLockEntryDTO()).
 */
public class LockEntryDTOImpl extends DynamicEObjectImpl implements LockEntryDTO {

	public LockEntryDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getLockEntryDTO());
	}

	protected LockEntryDTOImpl(EClass eClass) {
		super(eClass);
	}
}
