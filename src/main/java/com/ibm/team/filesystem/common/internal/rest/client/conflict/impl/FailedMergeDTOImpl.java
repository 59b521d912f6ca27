/*
 * Implements FailedMergeDTO the same way as the other conflict DTO impls: accessors delegate to
 * eGet and eSet with features taken from the shared package. Three of its names (componentItemId,
 * versionableItemId, versionableItemType) also exist on ConflictedChangeDTO, but they are separate
 * features. Each accessor therefore has to use the getFailedMergeDTO_ variant.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.FailedMergeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getFailedMergeDTO()).
 */
public class FailedMergeDTOImpl extends DynamicEObjectImpl implements FailedMergeDTO {

	public FailedMergeDTOImpl() {
		// Takes its EClass from eINSTANCE, which initializes the package on first use.
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO());
	}

	protected FailedMergeDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_ComponentItemId(), value);
	}

	/**
	 * eSet takes an Object, so the boolean is boxed to a Boolean for the EBOOLEAN feature. No
	 * getter exists here; the value is read back with eGet on the same feature.
	 */
	public void setNoMergerForContentType(boolean value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_NoMergerForContentType(), value);
	}

	public void setUnknownContentType(boolean value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_UnknownContentType(), value);
	}

	public String getVersionableItemId() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_VersionableItemId(), value);
	}

	public String getVersionableItemType() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_VersionableItemType(), true);
	}

	public void setVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getFailedMergeDTO_VersionableItemType(), value);
	}
}
