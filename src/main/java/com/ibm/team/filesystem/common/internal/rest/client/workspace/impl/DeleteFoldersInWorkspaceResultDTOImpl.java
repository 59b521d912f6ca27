/*
 * Implements the folder-deletion result with three EMF features: the cancelled flag and the
 * backedUpToShed and outOfSyncShares lists. Each accessor looks up its feature on
 * FilesystemRestClientDTOworkspacePackage.eINSTANCE and goes through eGet or eSet, so nothing is
 * kept in Java fields.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.DeleteFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getDeleteFoldersInWorkspaceResultDTO()).
 */
public class DeleteFoldersInWorkspaceResultDTOImpl extends DynamicEObjectImpl implements DeleteFoldersInWorkspaceResultDTO {

	/**
	 * Uses the package's DeleteFoldersInWorkspaceResultDTO EClass. Its features are distinct from
	 * the same-named ones on the move and baseline results, so only the DeleteFolders feature
	 * getters apply here.
	 */
	public DeleteFoldersInWorkspaceResultDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getDeleteFoldersInWorkspaceResultDTO());
	}

	protected DeleteFoldersInWorkspaceResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getDeleteFoldersInWorkspaceResultDTO_BackedUpToShed(), true);
	}

	/**
	 * Unboxes the Boolean from eGet; until setCancelled runs, it is the feature's default value.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getDeleteFoldersInWorkspaceResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getDeleteFoldersInWorkspaceResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getDeleteFoldersInWorkspaceResultDTO_OutOfSyncShares(), true);
	}
}
