/*
 * Groups change entries under one folder path in a dynamic EMF object. It holds a path string, a
 * list of change DTOs and a separate change DTO for the folder itself, all reached through eGet or
 * eSet on features the package defines.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getChangeFolderSyncDTO()).
 */
public class ChangeFolderSyncDTOImpl extends DynamicEObjectImpl implements ChangeFolderSyncDTO {

	public ChangeFolderSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeFolderSyncDTO());
	}

	protected ChangeFolderSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeSyncDTO> getChanges() {
		// The child list has no setter. The folder's own change is set separately through
		// setFolderChange and is not part of this list unless a caller adds it.
		return (List<ChangeSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeFolderSyncDTO_Changes(), true);
	}

	public void setFolderChange(ChangeSyncDTO value) {
		// Only a setter is present for the folder change, so reading it back needs eGet on the
		// same feature.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeFolderSyncDTO_FolderChange(), value);
	}

	public String getPath() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeFolderSyncDTO_Path(), true);
	}

	public void setPath(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeFolderSyncDTO_Path(), value);
	}
}
