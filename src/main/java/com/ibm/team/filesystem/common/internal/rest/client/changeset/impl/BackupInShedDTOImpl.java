/*
 * Wraps a backup record with two features, a single ShareableDTO reference and a shedLocation
 * string. Both are read and written through EMF's reflective eGet and eSet, using the feature
 * objects the package looks up by name.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getBackupInShedDTO()).
 */
public class BackupInShedDTOImpl extends DynamicEObjectImpl implements BackupInShedDTO {

	public BackupInShedDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getBackupInShedDTO());
	}

	protected BackupInShedDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Passing true lets EMF resolve the reference if it holds a proxy. An unset single reference
	 * reads as null, so this returns null until setShareable has stored a value.
	 */
	public ShareableDTO getShareable() {
		return (ShareableDTO) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getBackupInShedDTO_Shareable(), true);
	}

	public void setShareable(ShareableDTO value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getBackupInShedDTO_Shareable(), value);
	}

	public void setShedLocation(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getBackupInShedDTO_ShedLocation(), value);
	}
}
