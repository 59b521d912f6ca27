/*
 * Declares the EMF metadata for the sync DTOs. Each DTO has an EClass accessor, and each property
 * has an accessor for its feature. A feature is an EReference when its value is another DTO or a
 * list of them, and an EAttribute for strings, numbers, booleans and string lists. The one package
 * object sits in eINSTANCE, produced by FilesystemRestClientDTOsyncPackageImpl.init(), and the
 * sync factory's create methods cover the same classes. The share DTO impls show how such features
 * are used: fetched from eINSTANCE and passed to eGet or eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.sync.impl.FilesystemRestClientDTOsyncPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the sync DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOsyncPackage extends EPackage {

	/**
	 * eNAME, eNS_URI and eNS_PREFIX are compile-time constants, so javac inlines reads of them.
	 * Reading them does not initialize this interface or run the init() behind eINSTANCE.
	 */
	public static final String eNAME = "sync"; //$NON-NLS-1$

	/**
	 * The namespace URI identifies the package, so changing it changes the key under which any
	 * EPackage.Registry lookup finds it.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.sync.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOsync"; //$NON-NLS-1$

	/**
	 * Evaluated once, when the interface is initialized, so every feature lookup through eINSTANCE
	 * goes to this one object.
	 */
	public static final FilesystemRestClientDTOsyncPackage eINSTANCE = FilesystemRestClientDTOsyncPackageImpl.init();

	/**
	 * Accessors are named getX for the EClass and getX_Feature for each feature of X. The feature
	 * part is the DTO property with its first letter capitalised; for example,
	 * AcceptAsPatchDTO.getPendingPatchIds maps to getAcceptAsPatchDTO_PendingPatchIds.
	 */
	public EClass getAcceptAsPatchDTO();

	/**
	 * This is an EAttribute even though it is a list: pendingPatchIds holds Strings, and this
	 * model treats string lists as attributes.
	 */
	public EAttribute getAcceptAsPatchDTO_PendingPatchIds();

	public EClass getBaselineHistoryEntryDTO();

	public EReference getBaselineHistoryEntryDTO_Baseline();

	public EAttribute getBaselineHistoryEntryDTO_DeliveredByItemId();

	public EAttribute getBaselineHistoryEntryDTO_DeliveryDate();

	public EClass getBaselineSyncDTO();

	public EAttribute getBaselineSyncDTO_BaselineId();

	public EAttribute getBaselineSyncDTO_BaselineItemId();

	public EAttribute getBaselineSyncDTO_BaselineName();

	/**
	 * Example of the attribute/reference split. BaselineSyncDTO changeSets holds ChangeSetSyncDTO
	 * objects and is an EReference. CEBaselineSyncDTO changeSets, below, holds Strings and is an
	 * EAttribute.
	 */
	public EReference getBaselineSyncDTO_ChangeSets();

	public EAttribute getBaselineSyncDTO_ChangeSetsResolved();

	public EClass getCEBaselineSyncDTO();

	public EAttribute getCEBaselineSyncDTO_ChangeSets();

	public EClass getCEComponentSyncDTO();

	public EReference getCEComponentSyncDTO_Baselines();

	public EAttribute getCEComponentSyncDTO_ChangeSets();

	public EClass getCESyncDTO();

	public EAttribute getCESyncDTO_AddedComponents();

	public EAttribute getCESyncDTO_ChangedComponents();

	public EAttribute getCESyncDTO_RemovedComponents();

	public EClass getChangeFolderSyncDTO();

	public EReference getChangeFolderSyncDTO_Changes();

	/**
	 * FolderChange is a single ChangeSyncDTO reference that sits beside the Changes list of the
	 * same type.
	 */
	public EReference getChangeFolderSyncDTO_FolderChange();

	public EAttribute getChangeFolderSyncDTO_Path();

	public EClass getChangeSetSyncDTO();

	public EAttribute getChangeSetSyncDTO_AuthorContributorItemId();

	public EAttribute getChangeSetSyncDTO_AuthorContributorName();

	public EAttribute getChangeSetSyncDTO_ChangeSetComment();

	public EAttribute getChangeSetSyncDTO_ChangeSetItemId();

	/**
	 * Here Changes is a list of ChangeFolderSyncDTO, one level above the ChangeSyncDTO list of
	 * ChangeFolderSyncDTO_Changes.
	 */
	public EReference getChangeSetSyncDTO_Changes();

	public EAttribute getChangeSetSyncDTO_ComponentItemId();

	public EAttribute getChangeSetSyncDTO_ComponentName();

	public EAttribute getChangeSetSyncDTO_HiddenChanges();

	public EAttribute getChangeSetSyncDTO_InaccessibleChanges();

	public EAttribute getChangeSetSyncDTO_IsActive();

	public EAttribute getChangeSetSyncDTO_LastChangeDate();

	public EAttribute getChangeSetSyncDTO_LinkedToChangeSetInOtherDirection();

	/**
	 * OriginalSource and Source both refer to ChangeSetSourceDTO of the patch package, so this
	 * model depends on that package.
	 */
	public EReference getChangeSetSyncDTO_OriginalSource();

	public EReference getChangeSetSyncDTO_OslcLinks();

	public EAttribute getChangeSetSyncDTO_RepositoryUrl();

	public EReference getChangeSetSyncDTO_Source();

	public EReference getChangeSetSyncDTO_WorkItems();

	/**
	 * Every ChangeSyncDTO feature is an attribute; the class holds no reference to another DTO.
	 */
	public EClass getChangeSyncDTO();

	public EAttribute getChangeSyncDTO_AddType();

	public EAttribute getChangeSyncDTO_AfterStateId();

	public EAttribute getChangeSyncDTO_AfterStreamId();

	public EAttribute getChangeSyncDTO_BeforeStateId();

	public EAttribute getChangeSyncDTO_BeforeStreamId();

	public EAttribute getChangeSyncDTO_ContentChange();

	public EAttribute getChangeSyncDTO_DeleteType();

	public EAttribute getChangeSyncDTO_LastMergeState();

	public EAttribute getChangeSyncDTO_MissingDetails();

	public EAttribute getChangeSyncDTO_ModifyType();

	public EAttribute getChangeSyncDTO_MoveType();

	public EAttribute getChangeSyncDTO_NewPathHint();

	public EAttribute getChangeSyncDTO_NoopType();

	public EAttribute getChangeSyncDTO_PathHint();

	public EAttribute getChangeSyncDTO_PotentialConflict();

	public EAttribute getChangeSyncDTO_PropertyChange();

	public EAttribute getChangeSyncDTO_VersionableItemId();

	public EAttribute getChangeSyncDTO_VersionableItemType();

	public EAttribute getChangeSyncDTO_VersionableName();

	public EClass getComponentSyncDTO();

	public EAttribute getComponentSyncDTO_AcceptQueueSize();

	public EAttribute getComponentSyncDTO_ComponentItemId();

	public EAttribute getComponentSyncDTO_ComponentName();

	public EAttribute getComponentSyncDTO_CurrentOutgoingChangeSetItemId();

	/**
	 * CurrentPatch refers to CurrentPatchDTO of the patch package.
	 */
	public EReference getComponentSyncDTO_CurrentPatch();

	/**
	 * Each component has five change-set collections, all list EReferences. They are incoming and
	 * outgoing baselines (BaselineSyncDTO), incoming and outgoing change sets after the basis, and
	 * Suspended.
	 */
	public EReference getComponentSyncDTO_IncomingBaselines();

	public EReference getComponentSyncDTO_IncomingChangeSetsAfterBasis();

	public EAttribute getComponentSyncDTO_Loaded();

	public EAttribute getComponentSyncDTO_LocalAddedType();

	public EAttribute getComponentSyncDTO_LocalRemovedType();

	public EReference getComponentSyncDTO_OutgoingBaselines();

	public EReference getComponentSyncDTO_OutgoingChangeSetsAfterBasis();

	public EReference getComponentSyncDTO_Suspended();

	public EAttribute getComponentSyncDTO_TargetAddedType();

	public EAttribute getComponentSyncDTO_TargetRemovedType();

	public EAttribute getComponentSyncDTO_TargetRepositoryUrl();

	public EAttribute getComponentSyncDTO_TargetWorkspaceItemId();

	public EAttribute getComponentSyncDTO_TargetWorkspaceName();

	public EReference getComponentSyncDTO_Unresolved();

	/**
	 * Like ChangeSyncDTO, ConflictSyncDTO has only attributes.
	 */
	public EClass getConflictSyncDTO();

	public EAttribute getConflictSyncDTO_CommonAncestorVersionableStateId();

	public EAttribute getConflictSyncDTO_ConflictType();

	public EAttribute getConflictSyncDTO_ConflictTypeOutgoing();

	public EAttribute getConflictSyncDTO_ConflictTypeProposed();

	public EAttribute getConflictSyncDTO_ContentConflict();

	public EAttribute getConflictSyncDTO_Kind();

	public EAttribute getConflictSyncDTO_OriginalSelectedContributorVersionableStateId();

	public EAttribute getConflictSyncDTO_PathHint();

	public EAttribute getConflictSyncDTO_PropertyConflict();

	public EAttribute getConflictSyncDTO_ProposedContributorVersionableStateId();

	public EAttribute getConflictSyncDTO_SelectedContributorVersionableStateId();

	public EAttribute getConflictSyncDTO_VersionableItemId();

	/**
	 * ContributorListSyncDTO has a single reference, Contributors, which
	 * ContributorListSyncDTO.getContributors returns as a ContributorSyncDTO list.
	 */
	public EClass getContributorListSyncDTO();

	public EReference getContributorListSyncDTO_Contributors();

	public EClass getContributorSyncDTO();

	public EAttribute getContributorSyncDTO_ContributorItemId();

	public EAttribute getContributorSyncDTO_EmailAddress();

	public EAttribute getContributorSyncDTO_Name();

	public EAttribute getContributorSyncDTO_RepositoryUrl();

	public EAttribute getContributorSyncDTO_UserId();

	public EClass getDescriptionItemSyncDTO();

	public EAttribute getDescriptionItemSyncDTO_Category();

	public EAttribute getDescriptionItemSyncDTO_Value();

	public EClass getDescriptionSyncDTO();

	public EReference getDescriptionSyncDTO_Items();

	/**
	 * GetBaselineSetsDTO holds one reference. GetBaselinesDTO holds two references plus a
	 * TotalEntries attribute.
	 */
	public EClass getGetBaselineSetsDTO();

	public EReference getGetBaselineSetsDTO_BaselineSets();

	public EClass getGetBaselinesDTO();

	public EReference getGetBaselinesDTO_BaselineHistoryEntriesInWorkspace();

	public EReference getGetBaselinesDTO_BaselinesInRepository();

	public EAttribute getGetBaselinesDTO_TotalEntries();

	/**
	 * ItemIdDTO, SubComponentSyncDTO, SyncStatusDTO and VerifyInSyncResultDTO have EClass
	 * accessors only; this interface declares no feature accessors for them.
	 */
	public EClass getItemIdDTO();

	/**
	 * LocalChangeSyncDTO is described entirely by attributes, fourteen of them, and has no
	 * references.
	 */
	public EClass getLocalChangeSyncDTO();

	public EAttribute getLocalChangeSyncDTO_AdditionType();

	public EAttribute getLocalChangeSyncDTO_AttributesType();

	public EAttribute getLocalChangeSyncDTO_ContentType();

	public EAttribute getLocalChangeSyncDTO_DeletionType();

	public EAttribute getLocalChangeSyncDTO_Id();

	public EAttribute getLocalChangeSyncDTO_MoveType();

	public EAttribute getLocalChangeSyncDTO_Name();

	public EAttribute getLocalChangeSyncDTO_OriginalPath();

	public EAttribute getLocalChangeSyncDTO_Path();

	public EAttribute getLocalChangeSyncDTO_ResultingPath();

	public EAttribute getLocalChangeSyncDTO_SandboxPath();

	public EAttribute getLocalChangeSyncDTO_TargetVersionableItemId();

	public EAttribute getLocalChangeSyncDTO_TargetVersionableStateId();

	public EAttribute getLocalChangeSyncDTO_VersionableItemType();

	/**
	 * These two share names with ConflictSyncDTO features but are distinct feature objects, since
	 * an EMF feature belongs to exactly one EClass. Use the accessor that matches the DTO's class.
	 */
	public EClass getLocalConflictSyncDTO();

	public EAttribute getLocalConflictSyncDTO_ConflictTypeOutgoing();

	public EAttribute getLocalConflictSyncDTO_ConflictTypeProposed();

	public EClass getMergePatchDTO();

	public EAttribute getMergePatchDTO_SomeHunksFailed();

	public EAttribute getMergePatchDTO_SomeHunksMatched();

	public EClass getOslcLinkDTO();

	public EAttribute getOslcLinkDTO_LocalDescription();

	public EAttribute getOslcLinkDTO_ResolvedDescription();

	public EAttribute getOslcLinkDTO_TargetUri();

	public EClass getOutOfSyncComponentDTO();

	public EAttribute getOutOfSyncComponentDTO_ComponentItemId();

	public EAttribute getOutOfSyncComponentDTO_OutOfSyncSharesCount();

	/**
	 * OutOfSyncWorkspacesDTO and OutOfSyncWorkspaceDTO each hold one reference (Workspaces and
	 * Components respectively). OutOfSyncComponentDTO holds only attributes.
	 */
	public EClass getOutOfSyncWorkspaceDTO();

	public EReference getOutOfSyncWorkspaceDTO_Components();

	public EAttribute getOutOfSyncWorkspaceDTO_WorkspaceItemId();

	public EClass getOutOfSyncWorkspacesDTO();

	public EReference getOutOfSyncWorkspacesDTO_Workspaces();

	public EClass getPendingPatchesDTO();

	public EReference getPendingPatchesDTO_Patches();

	/**
	 * Incoming, Outgoing, Suspended, Unresolved and Id are all attributes of
	 * SameOccurrenceSyncDTO. SameOccurrencesSyncDTO has one reference, Occurrences.
	 */
	public EClass getSameOccurrenceSyncDTO();

	public EAttribute getSameOccurrenceSyncDTO_Id();

	public EAttribute getSameOccurrenceSyncDTO_Incoming();

	public EAttribute getSameOccurrenceSyncDTO_Outgoing();

	public EAttribute getSameOccurrenceSyncDTO_Suspended();

	public EAttribute getSameOccurrenceSyncDTO_Unresolved();

	public EClass getSameOccurrencesSyncDTO();

	public EReference getSameOccurrencesSyncDTO_Occurrences();

	public EClass getSubComponentSyncDTO();

	public EClass getSyncStatusDTO();

	public EClass getSyncViewDTO();

	public EReference getSyncViewDTO_Workspaces();

	public EClass getSyncViewFiltersDTO();

	/**
	 * SyncViewFiltersDTO pairs each of its three settings with a matching Default attribute,
	 * giving six attributes and no references.
	 */
	public EAttribute getSyncViewFiltersDTO_AllFlowTargets();

	public EAttribute getSyncViewFiltersDTO_AllFlowTargetsDefault();

	public EAttribute getSyncViewFiltersDTO_HideEmptyBaselines();

	public EAttribute getSyncViewFiltersDTO_HideEmptyBaselinesDefault();

	public EAttribute getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSet();

	public EAttribute getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSetDefault();

	public EClass getUnresolvedFolderSyncDTO();

	/**
	 * UnresolvedFolderSyncDTO has two references, Conflicts and LocalChanges.
	 * ComponentSyncDTO.getUnresolved() returns a list of these folder objects.
	 */
	public EReference getUnresolvedFolderSyncDTO_Conflicts();

	public EReference getUnresolvedFolderSyncDTO_LocalChanges();

	public EClass getVerifyInSyncResultDTO();

	public EClass getWorkItemSyncDTO();

	public EAttribute getWorkItemSyncDTO_Label();

	public EAttribute getWorkItemSyncDTO_WorkItemItemId();

	public EClass getWorkspaceSyncDTO();

	/**
	 * WorkspaceSyncDTO has one reference, Components, and six string-named attributes for the
	 * workspace and its target.
	 */
	public EReference getWorkspaceSyncDTO_Components();

	public EAttribute getWorkspaceSyncDTO_RepositoryUrl();

	public EAttribute getWorkspaceSyncDTO_TargetRepositoryUrl();

	public EAttribute getWorkspaceSyncDTO_TargetWorkspaceItemId();

	public EAttribute getWorkspaceSyncDTO_TargetWorkspaceName();

	public EAttribute getWorkspaceSyncDTO_WorkspaceItemId();

	public EAttribute getWorkspaceSyncDTO_WorkspaceName();
}
