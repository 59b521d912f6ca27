/*
 * Holds a versionable item id paired with a contributor item id, two string attributes in the EMF
 * settings of the VersionableLockDTO EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.VersionableLockDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getVersionableLockDTO()).
 */
public class VersionableLockDTOImpl extends DynamicEObjectImpl implements VersionableLockDTO {

	public VersionableLockDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getVersionableLockDTO());
	}

	protected VersionableLockDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getContributorItemId() {
		// Uses the VersionableLockDTO feature, not the same-named ContributorNameDTO one; EMF's
		// eGet rejects a feature that does not belong to this object's EClass.
		return (String) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getVersionableLockDTO_ContributorItemId(), true);
	}

	public void setContributorItemId(String value) {
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getVersionableLockDTO_ContributorItemId(), value);
	}

	public String getVersionableItemId() {
		return (String) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getVersionableLockDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getVersionableLockDTO_VersionableItemId(), value);
	}
}
