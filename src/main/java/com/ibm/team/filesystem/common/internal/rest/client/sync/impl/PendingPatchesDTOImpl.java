/*
 * Holds a list of pending patches, each a change set sync DTO, in the EMF settings of the
 * package's pending patches EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.PendingPatchesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getPendingPatchesDTO()).
 */
public class PendingPatchesDTOImpl extends DynamicEObjectImpl implements PendingPatchesDTO {

	public PendingPatchesDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getPendingPatchesDTO());
	}

	protected PendingPatchesDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * This is the only accessor. Since no setter replaces the list, callers fill or read the live
	 * list that eGet returns; the cast is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public List<ChangeSetSyncDTO> getPatches() {
		return (List<ChangeSetSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getPendingPatchesDTO_Patches(), true);
	}
}
