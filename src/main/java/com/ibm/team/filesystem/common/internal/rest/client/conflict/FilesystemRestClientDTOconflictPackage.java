/*
 * Names the conflict model's namespace and exposes its EClasses and their features as typed
 * handles. The DTO impl classes fetch a feature here and pass it to eGet or eSet for each read or
 * write. There is one shared instance, reached through eINSTANCE, so its EClass and feature
 * objects are the ones every caller compares against and stores values under.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.impl.FilesystemRestClientDTOconflictPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the conflict DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOconflictPackage extends EPackage {

	public static final String eNAME = "conflict"; //$NON-NLS-1$

	/**
	 * This is the registry key. FilesystemRestClientDTOconflictPackageImpl.init() and
	 * FilesystemRestClientDTOconflictFactoryImpl.init() both look up existing registrations under
	 * this URI, so changing it makes them miss anything registered under the old value.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.conflict.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOconflict"; //$NON-NLS-1$

	/**
	 * Reading this runs FilesystemRestClientDTOconflictPackageImpl.init(), which returns the
	 * cached or registered package or builds a new one. The DTO impl constructors reach their
	 * EClass through it.
	 */
	public static final FilesystemRestClientDTOconflictPackage eINSTANCE = FilesystemRestClientDTOconflictPackageImpl.init();

	public EClass getAutoResolveLocalConflictsResultDTO();

	public EClass getConflictedChangeDTO();

	/**
	 * In the implementation, each feature getter looks its feature up by name on the owning EClass
	 * on every call, so it yields null if asked before that feature has been added.
	 */
	public EAttribute getConflictedChangeDTO_ComponentItemId();

	public EAttribute getConflictedChangeDTO_ConflictType();

	public EAttribute getConflictedChangeDTO_Kind();

	/**
	 * A single PathDTO from the core package, unlike the List-valued references of the result
	 * DTOs.
	 */
	public EReference getConflictedChangeDTO_Path();

	public EAttribute getConflictedChangeDTO_VersionableItemId();

	public EAttribute getConflictedChangeDTO_VersionableItemType();

	public EClass getFailedMergeDTO();

	public EAttribute getFailedMergeDTO_ComponentItemId();

	public EAttribute getFailedMergeDTO_NoMergerForContentType();

	public EAttribute getFailedMergeDTO_UnknownContentType();

	public EAttribute getFailedMergeDTO_VersionableItemId();

	public EAttribute getFailedMergeDTO_VersionableItemType();

	public EClass getResolveAsMergedResultDTO();

	public EReference getResolveAsMergedResultDTO_BackedUpToShed();

	public EAttribute getResolveAsMergedResultDTO_Cancelled();

	public EReference getResolveAsMergedResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getResolveAsMergedResultDTO_EncodingFailures();

	public EReference getResolveAsMergedResultDTO_LineDelimiterFailures();

	public EReference getResolveAsMergedResultDTO_MissingRequiredChanges();

	public EReference getResolveAsMergedResultDTO_NonAtomicCheckInOffers();

	public EReference getResolveAsMergedResultDTO_OutOfSyncShares();

	public EReference getResolveAsMergedResultDTO_UnmergedChanges();

	public EClass getResolveAutoMergeResultDTO();

	public EReference getResolveAutoMergeResultDTO_BackedUpToShed();

	/**
	 * It has the same name as the cancelled attributes of the other two result classes, but it is
	 * a distinct EAttribute owned by the ResolveAutoMergeResultDTO EClass.
	 */
	public EAttribute getResolveAutoMergeResultDTO_Cancelled();

	public EReference getResolveAutoMergeResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getResolveAutoMergeResultDTO_EncodingFailures();

	public EReference getResolveAutoMergeResultDTO_LineDelimiterFailures();

	public EReference getResolveAutoMergeResultDTO_MissingRequiredChanges();

	public EReference getResolveAutoMergeResultDTO_MissingStorageMergers();

	public EReference getResolveAutoMergeResultDTO_NonAtomicCheckInOffers();

	public EReference getResolveAutoMergeResultDTO_OutOfSyncShares();

	public EClass getResolveWithProposedEvaluationDTO();

	public EReference getResolveWithProposedEvaluationDTO_NeedContentToRemoved();

	public EReference getResolveWithProposedEvaluationDTO_NeedParentForResolution();

	public EClass getResolveWithProposedResultDTO();

	public EReference getResolveWithProposedResultDTO_BackedUpToShed();

	public EAttribute getResolveWithProposedResultDTO_Cancelled();

	public EReference getResolveWithProposedResultDTO_MissingRequiredChanges();

	public EReference getResolveWithProposedResultDTO_OutOfSyncShares();
}
