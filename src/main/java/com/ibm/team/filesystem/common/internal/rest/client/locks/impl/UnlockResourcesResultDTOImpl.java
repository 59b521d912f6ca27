/*
 * Result of an unlock request: a cancelled flag stored as an EBOOLEAN attribute and a list of lock
 * entries under currentUserDoesntOwnLocks, both in the EMF settings of the
 * UnlockResourcesResultDTO EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.UnlockResourcesResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getUnlockResourcesResultDTO()).
 */
public class UnlockResourcesResultDTOImpl extends DynamicEObjectImpl implements UnlockResourcesResultDTO {

	public UnlockResourcesResultDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getUnlockResourcesResultDTO());
	}

	protected UnlockResourcesResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isCancelled() {
		// The value is cast to Boolean and unboxed, so this relies on eGet returning a Boolean for
		// the EBOOLEAN attribute even before it is set.
		return ((Boolean) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getUnlockResourcesResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		// The boolean is autoboxed to a Boolean for eSet.
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getUnlockResourcesResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<LockEntryDTO> getCurrentUserDoesntOwnLocks() {
		return (List<LockEntryDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getUnlockResourcesResultDTO_CurrentUserDoesntOwnLocks(), true);
	}
}
