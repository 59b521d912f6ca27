/*
 * Describes the changeset DTOs to EMF, with one getter per DTO EClass and one per property, named
 * class_property, that returns that property's feature. Properties whose values are other DTOs are
 * EReferences, while strings, booleans, the int baseline id and lists of strings are EAttributes.
 * Code that works on a DTO reflectively can pass these features to EObject.eGet and eSet instead
 * of calling the typed getters.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the changeset DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOchangesetPackage extends EPackage {

	/**
	 * eNAME, eNS_URI and eNS_PREFIX are compile-time constants, so javac inlines them at each use.
	 * Reading them does not initialize this interface or run the init() behind eINSTANCE.
	 */
	public static final String eNAME = "changeset"; //$NON-NLS-1$

	/**
	 * A dotted name rather than a network address; EMF identifies a package by this URI.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.changeset.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOchangeset"; //$NON-NLS-1$

	/**
	 * Unlike the constants above, reading eINSTANCE forces this interface to initialize, which
	 * calls FilesystemRestClientDTOchangesetPackageImpl.init() once. The factory's eINSTANCE is
	 * initialized separately, in its own interface.
	 */
	public static final FilesystemRestClientDTOchangesetPackage eINSTANCE = FilesystemRestClientDTOchangesetPackageImpl.init();

	public EClass getAddChangeRequestDTO();

	public EClass getAssociateChangeRequestInfoDTO();

	public EClass getBackupInShedDTO();

	public EReference getBackupInShedDTO_Shareable();

	public EAttribute getBackupInShedDTO_ShedLocation();

	public EClass getCheckInResultDTO();

	public EReference getCheckInResultDTO_BackedUpToShed();

	public EAttribute getCheckInResultDTO_Cancelled();

	/**
	 * ChangeSetsCommitted is an EAttribute even though it holds many values, because its elements
	 * are String. BackedUpToShed next to it holds BackupInShedDTO objects, so it is an EReference.
	 */
	public EAttribute getCheckInResultDTO_ChangeSetsCommitted();

	public EReference getCheckInResultDTO_LineDelimiterFailures();

	public EReference getCheckInResultDTO_OutOfSyncShares();

	public EClass getCompleteChangeSetsResultDTO();

	public EClass getCreateResultDTO();

	public EAttribute getCreateResultDTO_ChangeSetItemId();

	public EClass getDeliverResultDTO();

	public EReference getDeliverResultDTO_BackedUpToShed();

	public EAttribute getDeliverResultDTO_Cancelled();

	public EAttribute getDeliverResultDTO_ComponentsToFlow();

	public EReference getDeliverResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getDeliverResultDTO_EncodingFailures();

	public EAttribute getDeliverResultDTO_FlowToNonDefaultTarget();

	public EReference getDeliverResultDTO_LineDelimiterFailures();

	public EReference getDeliverResultDTO_LocksToRelease();

	public EReference getDeliverResultDTO_LocksWereHeld();

	public EReference getDeliverResultDTO_NonAtomicCheckInOffers();

	public EReference getDeliverResultDTO_OutOfSyncShares();

	public EReference getDeliverResultDTO_StructuredResult();

	public EClass getDiscardResultDTO();

	public EReference getDiscardResultDTO_BackedUpToShed();

	public EAttribute getDiscardResultDTO_Cancelled();

	public EReference getDiscardResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getDiscardResultDTO_LineDelimiterFailures();

	public EReference getDiscardResultDTO_OutOfSyncShares();

	public EClass getGapChangeSetsDTO();

	/**
	 * The gap and problem change-set classes both have RepositoryURL, WorkspaceItemId and
	 * ChangeSetItemIds features, but each class returns its own feature objects. A feature taken
	 * from one EClass is not a feature of the other.
	 */
	public EAttribute getGapChangeSetsDTO_ChangeSetItemIds();

	public EAttribute getGapChangeSetsDTO_HandlingSuspended();

	public EAttribute getGapChangeSetsDTO_RepositoryURL();

	public EAttribute getGapChangeSetsDTO_WorkspaceItemId();

	public EClass getNonAtomicCheckInDTO();

	public EClass getProblemChangeSetsDTO();

	public EAttribute getProblemChangeSetsDTO_ChangeSetItemIds();

	public EAttribute getProblemChangeSetsDTO_RepositoryURL();

	public EAttribute getProblemChangeSetsDTO_WorkspaceItemId();

	public EClass getRemoveChangeRequestDTO();

	public EClass getResumeResultDTO();

	public EReference getResumeResultDTO_ActiveChangeSetsOverlap();

	public EReference getResumeResultDTO_BackedUpToShed();

	public EAttribute getResumeResultDTO_Cancelled();

	public EReference getResumeResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getResumeResultDTO_Gap();

	public EReference getResumeResultDTO_LineDelimiterFailures();

	public EReference getResumeResultDTO_OutOfSyncShares();

	public EClass getStructuredBaselineUpdateReportDTO();

	/**
	 * BaselineId holds an int in StructuredBaselineUpdateReportDTO, while BaselineItemId holds a
	 * String, so the two name a baseline in different forms.
	 */
	public EAttribute getStructuredBaselineUpdateReportDTO_BaselineId();

	public EAttribute getStructuredBaselineUpdateReportDTO_BaselineItemId();

	public EAttribute getStructuredBaselineUpdateReportDTO_BaselineName();

	public EClass getStructuredComponentConflictItemDTO();

	public EAttribute getStructuredComponentConflictItemDTO_ConflictedItemId();

	public EReference getStructuredComponentConflictItemDTO_LoadedShareables();

	public EClass getStructuredComponentUpdateReportDTO();

	public EReference getStructuredComponentUpdateReportDTO_AcceptedBaselines();

	public EReference getStructuredComponentUpdateReportDTO_AcceptedChangeSets();

	public EReference getStructuredComponentUpdateReportDTO_Baselines();

	public EAttribute getStructuredComponentUpdateReportDTO_ChangeSetItemIds();

	public EAttribute getStructuredComponentUpdateReportDTO_ComponentItemId();

	public EAttribute getStructuredComponentUpdateReportDTO_ComponentName();

	/**
	 * Conflicts come in two shapes: ConflictedItemIds is an attribute of plain strings, and
	 * ConflictedItems references StructuredComponentConflictItemDTO objects. Each of those objects
	 * carries its own ConflictedItemId and its loaded shareables.
	 */
	public EAttribute getStructuredComponentUpdateReportDTO_ConflictedItemIds();

	public EReference getStructuredComponentUpdateReportDTO_ConflictedItems();

	/**
	 * CurrentPatch is a single-valued reference to a CurrentPatchDTO, unlike the list references
	 * around it; its DTO has both a getter and a setter for it.
	 */
	public EReference getStructuredComponentUpdateReportDTO_CurrentPatch();

	public EClass getStructuredUpdateReportDTO();

	public EReference getStructuredUpdateReportDTO_Components();

	public EAttribute getStructuredUpdateReportDTO_HasConflicts();

	public EAttribute getStructuredUpdateReportDTO_WorkspaceItemId();

	public EAttribute getStructuredUpdateReportDTO_WorkspaceName();

	public EClass getStructuredWorkspaceUpdateReportDTO();

	/**
	 * Only the two repository features are declared for StructuredWorkspaceUpdateReportDTO. Its
	 * Java interface inherits the workspace and component properties from
	 * StructuredUpdateReportDTO, whose features are listed under that class above.
	 */
	public EAttribute getStructuredWorkspaceUpdateReportDTO_RepositoryName();

	/**
	 * Spelled RepositoryUrl here but RepositoryURL in the gap and problem change-set classes, so a
	 * search for these features must cover both spellings.
	 */
	public EAttribute getStructuredWorkspaceUpdateReportDTO_RepositoryUrl();

	public EClass getSuspendResultDTO();

	public EReference getSuspendResultDTO_BackedUpToShed();

	public EAttribute getSuspendResultDTO_Cancelled();

	public EReference getSuspendResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getSuspendResultDTO_LineDelimiterFailures();

	public EReference getSuspendResultDTO_OutOfSyncShares();

	public EClass getUndoCheckedInChangesResultDTO();

	public EReference getUndoCheckedInChangesResultDTO_BackedUpToShed();

	public EAttribute getUndoCheckedInChangesResultDTO_Cancelled();

	public EReference getUndoCheckedInChangesResultDTO_OutOfSyncShares();

	public EClass getUndoLocalChangesResultDTO();

	public EReference getUndoLocalChangesResultDTO_BackedUpToShed();

	public EAttribute getUndoLocalChangesResultDTO_Cancelled();

	public EReference getUndoLocalChangesResultDTO_OutOfSyncShares();

	public EClass getUndoMergesResultDTO();

	public EClass getWorkspaceUpdateResultDTO();

	/**
	 * WorkspaceUpdateResultDTO has 18 features. Among them are the Gap and ActiveChangeSetsOverlap
	 * pair also found on ResumeResultDTO, and the StructuredResult and NonAtomicCheckInOffers pair
	 * also found on DeliverResultDTO.
	 */
	public EAttribute getWorkspaceUpdateResultDTO_AcceptedSuspendedChanges();

	public EReference getWorkspaceUpdateResultDTO_ActiveChangeSets();

	public EReference getWorkspaceUpdateResultDTO_ActiveChangeSetsOverlap();

	public EReference getWorkspaceUpdateResultDTO_BackedUpToShed();

	public EAttribute getWorkspaceUpdateResultDTO_Cancelled();

	public EAttribute getWorkspaceUpdateResultDTO_ChangeSetsAlreadyInHistory();

	public EReference getWorkspaceUpdateResultDTO_ComponentFlowAdditions();

	public EReference getWorkspaceUpdateResultDTO_ComponentFlowDeletions();

	public EReference getWorkspaceUpdateResultDTO_ComponentReplacementCandidates();

	public EReference getWorkspaceUpdateResultDTO_ComponentsAdded();

	public EReference getWorkspaceUpdateResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getWorkspaceUpdateResultDTO_DisconnectedComponents();

	public EReference getWorkspaceUpdateResultDTO_EncodingFailures();

	public EReference getWorkspaceUpdateResultDTO_Gap();

	public EReference getWorkspaceUpdateResultDTO_LineDelimiterFailures();

	public EReference getWorkspaceUpdateResultDTO_NonAtomicCheckInOffers();

	public EReference getWorkspaceUpdateResultDTO_OutOfSyncShares();

	public EReference getWorkspaceUpdateResultDTO_StructuredResult();
}
