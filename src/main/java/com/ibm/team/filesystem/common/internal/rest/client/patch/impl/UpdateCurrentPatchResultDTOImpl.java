/*
 * A dynamic EMF object for the outcome of updating the current patch: a cancelled flag, the
 * current patch, and two string lists of resolved change detail ids and resolved versionable ids.
 * Single values are written through setters, while the lists have only getters and are filled in
 * place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.UpdateCurrentPatchResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getUpdateCurrentPatchResultDTO()).
 */
public class UpdateCurrentPatchResultDTOImpl extends DynamicEObjectImpl implements UpdateCurrentPatchResultDTO {

	public UpdateCurrentPatchResultDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO());
	}

	protected UpdateCurrentPatchResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isCancelled() {
		// The cast and unboxing assume the feature yields a non-null Boolean; a null would raise
		// NullPointerException here.
		return ((Boolean) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		// The boolean is boxed to a Boolean before eSet stores it.
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO_Cancelled(), value);
	}

	public CurrentPatchDTO getCurrentPatch() {
		return (CurrentPatchDTO) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO_CurrentPatch(), true);
	}

	public void setCurrentPatch(CurrentPatchDTO value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO_CurrentPatch(), value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getResolvedChangeDetailIds() {
		// For a many-valued feature EMF returns the object's own list, so adding to it changes
		// this result; the unchecked cast trusts the feature to hold strings, as does
		// getResolvedVersionableIds.
		return (List<String>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO_ResolvedChangeDetailIds(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getResolvedVersionableIds() {
		return (List<String>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getUpdateCurrentPatchResultDTO_ResolvedVersionableIds(), true);
	}
}
