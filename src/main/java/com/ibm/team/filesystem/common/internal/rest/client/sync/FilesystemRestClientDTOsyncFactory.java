/*
 * Produces an instance of each sync DTO interface: every EClass accessor in
 * FilesystemRestClientDTOsyncPackage has a create method here, and
 * getFilesystemRestClientDTOsyncPackage links back to that package. Callers create a DTO and set
 * its scalar values. They build nested structures by adding created children to the parent's list
 * getters, because list properties have no setters.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.sync.impl.FilesystemRestClientDTOsyncFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the sync DTOs.
 */
public interface FilesystemRestClientDTOsyncFactory extends EFactory {

	/**
	 * Assigned when the interface is first initialized, for example on the first read of
	 * eINSTANCE. FilesystemRestClientDTOsyncFactoryImpl.init() decides which object it holds.
	 */
	public static final FilesystemRestClientDTOsyncFactory eINSTANCE = FilesystemRestClientDTOsyncFactoryImpl.init();

	/**
	 * AcceptAsPatchDTO has only a list property, so the created object is filled solely through
	 * getPendingPatchIds().
	 */
	public AcceptAsPatchDTO createAcceptAsPatchDTO();

	public BaselineHistoryEntryDTO createBaselineHistoryEntryDTO();

	public BaselineSyncDTO createBaselineSyncDTO();

	public CEBaselineSyncDTO createCEBaselineSyncDTO();

	public CEComponentSyncDTO createCEComponentSyncDTO();

	public CESyncDTO createCESyncDTO();

	public ChangeFolderSyncDTO createChangeFolderSyncDTO();

	public ChangeSetSyncDTO createChangeSetSyncDTO();

	public ChangeSyncDTO createChangeSyncDTO();

	/**
	 * A component tree uses objects created here, from BaselineSyncDTO and ChangeSetSyncDTO down
	 * to ChangeFolderSyncDTO and ChangeSyncDTO. Each one is attached by adding it to its parent's
	 * list.
	 */
	public ComponentSyncDTO createComponentSyncDTO();

	public ConflictSyncDTO createConflictSyncDTO();

	public ContributorListSyncDTO createContributorListSyncDTO();

	public ContributorSyncDTO createContributorSyncDTO();

	public DescriptionItemSyncDTO createDescriptionItemSyncDTO();

	public DescriptionSyncDTO createDescriptionSyncDTO();

	public GetBaselineSetsDTO createGetBaselineSetsDTO();

	public GetBaselinesDTO createGetBaselinesDTO();

	public ItemIdDTO createItemIdDTO();

	public LocalChangeSyncDTO createLocalChangeSyncDTO();

	public LocalConflictSyncDTO createLocalConflictSyncDTO();

	public MergePatchDTO createMergePatchDTO();

	public OslcLinkDTO createOslcLinkDTO();

	public OutOfSyncComponentDTO createOutOfSyncComponentDTO();

	public OutOfSyncWorkspaceDTO createOutOfSyncWorkspaceDTO();

	public OutOfSyncWorkspacesDTO createOutOfSyncWorkspacesDTO();

	public PendingPatchesDTO createPendingPatchesDTO();

	public SameOccurrenceSyncDTO createSameOccurrenceSyncDTO();

	public SameOccurrencesSyncDTO createSameOccurrencesSyncDTO();

	public SubComponentSyncDTO createSubComponentSyncDTO();

	public SyncStatusDTO createSyncStatusDTO();

	public SyncViewDTO createSyncViewDTO();

	public SyncViewFiltersDTO createSyncViewFiltersDTO();

	public UnresolvedFolderSyncDTO createUnresolvedFolderSyncDTO();

	public VerifyInSyncResultDTO createVerifyInSyncResultDTO();

	public WorkItemSyncDTO createWorkItemSyncDTO();

	public WorkspaceSyncDTO createWorkspaceSyncDTO();

	public FilesystemRestClientDTOsyncPackage getFilesystemRestClientDTOsyncPackage();
}
