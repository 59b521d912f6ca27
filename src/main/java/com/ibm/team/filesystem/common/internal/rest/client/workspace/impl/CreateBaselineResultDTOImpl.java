/*
 * Implements the baseline-creation result through EMF reflection. Each accessor fetches its
 * feature from FilesystemRestClientDTOworkspacePackage.eINSTANCE and goes through eGet or eSet, so
 * no value sits in a Java field. The package finds features by name, so these accessors work only
 * once its CreateBaselineResultDTO EClass carries features with those names. The eight lists come
 * back as EMF lists held by the object, and callers fill them in place. cancelled is the only
 * value with a setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOworkspacePackage.getCreateBaselineResultDTO()).
 */
public class CreateBaselineResultDTOImpl extends DynamicEObjectImpl implements CreateBaselineResultDTO {

	/**
	 * Binds the instance to the package's CreateBaselineResultDTO EClass, which must already hold
	 * every feature read below.
	 */
	public CreateBaselineResultDTOImpl() {
		this(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO());
	}

	protected CreateBaselineResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Passing true to eGet resolves proxies. The unchecked cast holds only while the package gives
	 * backedUpToShed the BackupInShedDTO element type.
	 */
	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_BackedUpToShed(), true);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineDTO> getBaselines() {
		return (List<BaselineDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_Baselines(), true);
	}

	/**
	 * Unboxes the Boolean that eGet returns; before any setCancelled call this is the feature's
	 * default value.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_Cancelled(), value);
	}

	/**
	 * configurationsWithConflicts and configurationsWithUnCheckedInChanges share the
	 * ConfigurationDescriptorDTO element type but are separate features, so a descriptor added to
	 * one list does not show up in the other.
	 */
	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithConflicts() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_ConfigurationsWithConflicts(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_EncodingFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers() {
		return (List<NonAtomicCheckInDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_NonAtomicCheckInOffers(), true);
	}

	/**
	 * Like the other list getters, repeated calls return the same list stored in the object's
	 * settings, not a fresh copy.
	 */
	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOworkspacePackage.eINSTANCE.getCreateBaselineResultDTO_OutOfSyncShares(), true);
	}
}
