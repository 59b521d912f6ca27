/*
 * Implements the folder-move result through EMF reflection: a cancelled flag plus six lists. Each
 * accessor fetches its feature from FilesystemRestClientDTOworkspacePackage.eINSTANCE and goes
 * through eGet or eSet. The lists are EMF lists held by the object, and the interface offers no
 * list setters, so callers fill them in place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.MoveFoldersInWorkspaceResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getMoveFoldersInWorkspaceResultDTO()).
 */
public class MoveFoldersInWorkspaceResultDTOImpl extends DynamicEObjectImpl implements MoveFoldersInWorkspaceResultDTO {

	/**
	 * Backs the object with the move EClass. Its features are separate from the same-named ones on
	 * the baseline and delete results, so these accessors must use the
	 * getMoveFoldersInWorkspaceResultDTO_ feature getters.
	 */
	public MoveFoldersInWorkspaceResultDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO());
	}

	protected MoveFoldersInWorkspaceResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * eGet returns the list kept in the object's settings and creates it on first access, so two
	 * calls give the same list.
	 */
	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_BackedUpToShed(), true);
	}

	/**
	 * Unboxes the Boolean from eGet; before setCancelled is called, it holds the feature's default
	 * value.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_Cancelled(), value);
	}

	/**
	 * The ConfigurationDescriptorDTO element type comes from the core package. The cast is
	 * unchecked, so it holds only while the package declares that type for this reference.
	 */
	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_EncodingFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers() {
		return (List<NonAtomicCheckInDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_NonAtomicCheckInOffers(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getMoveFoldersInWorkspaceResultDTO_OutOfSyncShares(), true);
	}
}
