/*
 * Holds the outcome of a resolve-as-merged request as a dynamic EMF object. Each getter and setter
 * takes its feature from the conflict package singleton and hands it to eGet or eSet, so all state
 * sits in the per-feature settings that DynamicEObjectImpl keeps for its EClass. The list getters
 * return the object's own list for that feature rather than a copy, so callers fill the result by
 * adding to those lists. Cancelled is the only single-valued property, and the only one with a
 * setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getResolveAsMergedResultDTO()).
 */
public class ResolveAsMergedResultDTOImpl extends DynamicEObjectImpl implements ResolveAsMergedResultDTO {

	/**
	 * Binds the object to this DTO's EClass from the package singleton; reading eINSTANCE here
	 * loads the conflict package first if nothing has done so yet.
	 */
	public ResolveAsMergedResultDTOImpl() {
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO());
	}

	/**
	 * Lets a subclass supply its own EClass; the accessors below still name features of this DTO's
	 * EClass, so a supplied EClass has to carry those features for eGet and eSet to accept them.
	 */
	protected ResolveAsMergedResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The true argument asks eGet to resolve proxies; the unchecked cast is needed because eGet
	 * returns Object, and it holds only while the feature's type is BackupInShedDTO.
	 */
	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_BackedUpToShed(), true);
	}

	/**
	 * Unboxes whatever eGet yields, so a null value for this feature would throw
	 * NullPointerException rather than read as false.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_EncodingFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConflictedChangeDTO> getMissingRequiredChanges() {
		return (List<ConflictedChangeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_MissingRequiredChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers() {
		return (List<NonAtomicCheckInDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_NonAtomicCheckInOffers(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_OutOfSyncShares(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConflictedChangeDTO> getUnmergedChanges() {
		return (List<ConflictedChangeDTO>) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getResolveAsMergedResultDTO_UnmergedChanges(), true);
	}
}
