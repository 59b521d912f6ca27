/*
 * Carries the outcome of an auto-merge resolve as a dynamic EMF object whose values live in the
 * settings DynamicEObjectImpl keeps for the EClass taken from the conflict package singleton.
 * Every accessor fetches its feature from that singleton on each call and passes it to eGet or
 * eSet, so no field is held here. Lists are returned live, so results are built by adding to them.
 * Compared with the as-merged result, it adds missing storage mergers and has no unmerged-changes
 * list.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FailedMergeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getResolveAutoMergeResultDTO()).
 */
public class ResolveAutoMergeResultDTOImpl extends DynamicEObjectImpl implements ResolveAutoMergeResultDTO {

	/**
	 * Uses the auto-merge result EClass from the package singleton, which is loaded on first
	 * access to eINSTANCE.
	 */
	public ResolveAutoMergeResultDTOImpl() {
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO());
	}

	/**
	 * Subclasses may pass another EClass, but it must still define the auto-merge result features
	 * that the accessors name.
	 */
	protected ResolveAutoMergeResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_BackedUpToShed(), true);
	}

	/**
	 * Casts to Boolean before unboxing; a null setting would throw.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_Cancelled(), true)).booleanValue();
	}

	/**
	 * Autoboxes the value; the stored Boolean is what isCancelled later unboxes.
	 */
	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_EncodingFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConflictedChangeDTO> getMissingRequiredChanges() {
		return (List<ConflictedChangeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_MissingRequiredChanges(), true);
	}

	/**
	 * Holds FailedMergeDTO entries rather than ConflictedChangeDTO. The cast trusts the feature's
	 * declared type and is not checked at runtime, so a wrong element would surface only when read
	 * as FailedMergeDTO.
	 */
	@SuppressWarnings("unchecked")
	public List<FailedMergeDTO> getMissingStorageMergers() {
		return (List<FailedMergeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_MissingStorageMergers(), true);
	}

	@SuppressWarnings("unchecked")
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers() {
		return (List<NonAtomicCheckInDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_NonAtomicCheckInOffers(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAutoMergeResultDTO_OutOfSyncShares(), true);
	}
}
