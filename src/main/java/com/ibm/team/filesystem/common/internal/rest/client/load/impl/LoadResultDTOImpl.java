/*
 * Exposes one list-valued backedUpToShed reference, stored in the EMF settings of its EClass. Its
 * element type, BackupInShedDTO, belongs to the changeset package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getLoadResultDTO()).
 */
public class LoadResultDTOImpl extends DynamicEObjectImpl implements LoadResultDTO {

	public LoadResultDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadResultDTO());
	}

	protected LoadResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		// This feature is added in createReferencesToOtherPackages rather than
		// createPackageContents. Since no setter exists, the returned list is edited in place.
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getLoadResultDTO_BackedUpToShed(), true);
	}
}
