/*
 * Lists what is unresolved in a folder as two separate lists, conflicts and local changes. Both
 * are many-valued features of the package's unresolved folder EClass, held in its EMF settings.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getUnresolvedFolderSyncDTO()).
 */
public class UnresolvedFolderSyncDTOImpl extends DynamicEObjectImpl implements UnresolvedFolderSyncDTO {

	public UnresolvedFolderSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getUnresolvedFolderSyncDTO());
	}

	protected UnresolvedFolderSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the object's live conflict list; since there is no setter, items are added to it
	 * directly.
	 */
	@SuppressWarnings("unchecked")
	public List<ConflictSyncDTO> getConflicts() {
		return (List<ConflictSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getUnresolvedFolderSyncDTO_Conflicts(), true);
	}

	/**
	 * Follows the same pattern for local changes. It uses a different feature, so neither list
	 * ever shows the other's entries.
	 */
	@SuppressWarnings("unchecked")
	public List<LocalChangeSyncDTO> getLocalChanges() {
		return (List<LocalChangeSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getUnresolvedFolderSyncDTO_LocalChanges(), true);
	}
}
