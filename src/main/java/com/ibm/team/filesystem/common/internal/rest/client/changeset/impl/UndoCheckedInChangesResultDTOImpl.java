/*
 * Carries a cancelled flag and two live lists, one of BackupInShedDTO and one of ShareDTO. Only
 * the flag has a setter. The lists are filled by adding to what the getters return, and all values
 * sit in EMF settings of this object's EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoCheckedInChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getUndoCheckedInChangesResultDTO()).
 */
public class UndoCheckedInChangesResultDTOImpl extends DynamicEObjectImpl implements UndoCheckedInChangesResultDTO {

	public UndoCheckedInChangesResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoCheckedInChangesResultDTO());
	}

	protected UndoCheckedInChangesResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		// Returns the live feature list, so elements added here stay part of this object.
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoCheckedInChangesResultDTO_BackedUpToShed(), true);
	}

	public boolean isCancelled() {
		// Unboxing requires a non-null Boolean in the setting or as the attribute's default, or it
		// throws NullPointerException.
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoCheckedInChangesResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoCheckedInChangesResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		// Shares are appended through this list. No setter replaces it as a whole.
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getUndoCheckedInChangesResultDTO_OutOfSyncShares(), true);
	}
}
