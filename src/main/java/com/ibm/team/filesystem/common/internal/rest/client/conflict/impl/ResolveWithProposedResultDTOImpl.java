/*
 * Records the result of resolving with the proposed state as a dynamic EMF object: backups made to
 * the shed, missing required changes, out-of-sync shares and a cancelled flag. Each accessor looks
 * its feature up on the conflict package singleton and delegates to eGet or eSet, keeping no
 * fields of its own. The three list getters hand back the object's live lists.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getResolveWithProposedResultDTO()).
 */
public class ResolveWithProposedResultDTOImpl extends DynamicEObjectImpl implements ResolveWithProposedResultDTO {

	public ResolveWithProposedResultDTOImpl() {
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedResultDTO());
	}

	/**
	 * Kept for subclasses that supply their own EClass; that EClass must still hold this DTO's
	 * features.
	 */
	protected ResolveWithProposedResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedResultDTO_BackedUpToShed(), true);
	}

	/**
	 * Unboxes the stored Boolean, which relies on the feature never yielding null.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConflictedChangeDTO> getMissingRequiredChanges() {
		return (List<ConflictedChangeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedResultDTO_MissingRequiredChanges(), true);
	}

	/**
	 * The cast is unchecked because eGet returns Object.
	 */
	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveWithProposedResultDTO_OutOfSyncShares(), true);
	}
}
