/*
 * Carries a cancelled flag and two live lists, one of BackupInShedDTO and one of ShareDTO. Each
 * accessor delegates to eGet or eSet on a feature taken from the package singleton. A result is
 * built by setting the flag and adding to the lists the getters return.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoLocalChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getUndoLocalChangesResultDTO()).
 */
public class UndoLocalChangesResultDTOImpl extends DynamicEObjectImpl implements UndoLocalChangesResultDTO {

	public UndoLocalChangesResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoLocalChangesResultDTO());
	}

	protected UndoLocalChangesResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		// The returned list is the stored one, not a copy.
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoLocalChangesResultDTO_BackedUpToShed(), true);
	}

	public boolean isCancelled() {
		// A null setting would make booleanValue throw NullPointerException.
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoLocalChangesResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		// Autoboxes to Boolean, matching the cast in isCancelled.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoLocalChangesResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoLocalChangesResultDTO_OutOfSyncShares(), true);
	}
}
