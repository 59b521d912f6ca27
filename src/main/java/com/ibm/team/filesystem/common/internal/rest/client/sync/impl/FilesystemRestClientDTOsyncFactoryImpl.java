/*
 * Turns EClasses of the sync DTO package into new DTO instances, both for typed callers and for
 * EMF's reflective code. init finds the factory registered under the package namespace URI, or
 * builds a fresh one when none of the right type is registered. create(EClass) compares the
 * requested EClass by identity against each EClass that getFilesystemRestClientDTOsyncPackage
 * provides, then delegates to the matching createXxx method, which constructs a new Impl object on
 * every call with no caching. The package reference comes from getEPackage, so a factory must be
 * attached to its package before create is called.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.AcceptAsPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorListSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselineSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ItemIdDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.MergePatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OslcLinkDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspaceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspacesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.PendingPatchesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrenceSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrencesSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SubComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncStatusDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.VerifyInSyncResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Extending EFactoryImpl supplies getEPackage and the reflective entry points, and this class adds
 * one typed create method for each DTO EClass.
 */
public class FilesystemRestClientDTOsyncFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOsyncFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOsyncFactory init() {
		// Looks up the registry under the namespace URI; the registry can return null when the
		// package is not registered, or a factory object of a different type.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOsyncPackage.eNS_URI);
		// Only a registered factory that implements this package's factory interface is reused;
		// anything else, including null, falls through.
		if (registered instanceof FilesystemRestClientDTOsyncFactory) {
			return (FilesystemRestClientDTOsyncFactory) registered;
		}
		// The new factory is neither registered nor tied to a package here, so getEPackage returns
		// null until a package is set on it, and create(EClass) would throw a NullPointerException
		// at its first comparison before then.
		return new FilesystemRestClientDTOsyncFactoryImpl();
	}

	/**
	 * Leaves the EPackage link empty; setEPackage from EFactoryImpl must be called before
	 * create(EClass) can work.
	 */
	public FilesystemRestClientDTOsyncFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Fetched once per call so that every comparison uses the same package instance; an EClass
		// from a different instance of the package never matches by identity and ends in the
		// exception below.
		FilesystemRestClientDTOsyncPackage pkg = getFilesystemRestClientDTOsyncPackage();
		// Checks run in this fixed order and the first identical EClass wins, so as long as the
		// package's EClasses are distinct, the order only sets how many comparisons a request
		// costs. For example, a request for pkg.getChangeSyncDTO() fails the eight checks before
		// it, matches on the ninth and returns a new ChangeSyncDTOImpl.
		if (eClass == pkg.getAcceptAsPatchDTO()) {
			return createAcceptAsPatchDTO();
		}
		if (eClass == pkg.getBaselineHistoryEntryDTO()) {
			return createBaselineHistoryEntryDTO();
		}
		if (eClass == pkg.getBaselineSyncDTO()) {
			return createBaselineSyncDTO();
		}
		if (eClass == pkg.getCEBaselineSyncDTO()) {
			return createCEBaselineSyncDTO();
		}
		if (eClass == pkg.getCEComponentSyncDTO()) {
			return createCEComponentSyncDTO();
		}
		if (eClass == pkg.getCESyncDTO()) {
			return createCESyncDTO();
		}
		if (eClass == pkg.getChangeFolderSyncDTO()) {
			return createChangeFolderSyncDTO();
		}
		if (eClass == pkg.getChangeSetSyncDTO()) {
			return createChangeSetSyncDTO();
		}
		if (eClass == pkg.getChangeSyncDTO()) {
			return createChangeSyncDTO();
		}
		// Matching is by exact identity, not by subtype: an EClass whose supertype is
		// ComponentSyncDTO does not reach this branch and is rejected unless it has a check of its
		// own.
		if (eClass == pkg.getComponentSyncDTO()) {
			return createComponentSyncDTO();
		}
		if (eClass == pkg.getConflictSyncDTO()) {
			return createConflictSyncDTO();
		}
		if (eClass == pkg.getContributorListSyncDTO()) {
			return createContributorListSyncDTO();
		}
		if (eClass == pkg.getContributorSyncDTO()) {
			return createContributorSyncDTO();
		}
		if (eClass == pkg.getDescriptionItemSyncDTO()) {
			return createDescriptionItemSyncDTO();
		}
		if (eClass == pkg.getDescriptionSyncDTO()) {
			return createDescriptionSyncDTO();
		}
		if (eClass == pkg.getGetBaselineSetsDTO()) {
			return createGetBaselineSetsDTO();
		}
		if (eClass == pkg.getGetBaselinesDTO()) {
			return createGetBaselinesDTO();
		}
		if (eClass == pkg.getItemIdDTO()) {
			return createItemIdDTO();
		}
		if (eClass == pkg.getLocalChangeSyncDTO()) {
			return createLocalChangeSyncDTO();
		}
		if (eClass == pkg.getLocalConflictSyncDTO()) {
			return createLocalConflictSyncDTO();
		}
		if (eClass == pkg.getMergePatchDTO()) {
			return createMergePatchDTO();
		}
		if (eClass == pkg.getOslcLinkDTO()) {
			return createOslcLinkDTO();
		}
		if (eClass == pkg.getOutOfSyncComponentDTO()) {
			return createOutOfSyncComponentDTO();
		}
		if (eClass == pkg.getOutOfSyncWorkspaceDTO()) {
			return createOutOfSyncWorkspaceDTO();
		}
		if (eClass == pkg.getOutOfSyncWorkspacesDTO()) {
			return createOutOfSyncWorkspacesDTO();
		}
		if (eClass == pkg.getPendingPatchesDTO()) {
			return createPendingPatchesDTO();
		}
		if (eClass == pkg.getSameOccurrenceSyncDTO()) {
			return createSameOccurrenceSyncDTO();
		}
		if (eClass == pkg.getSameOccurrencesSyncDTO()) {
			return createSameOccurrencesSyncDTO();
		}
		if (eClass == pkg.getSubComponentSyncDTO()) {
			return createSubComponentSyncDTO();
		}
		if (eClass == pkg.getSyncStatusDTO()) {
			return createSyncStatusDTO();
		}
		if (eClass == pkg.getSyncViewDTO()) {
			return createSyncViewDTO();
		}
		if (eClass == pkg.getSyncViewFiltersDTO()) {
			return createSyncViewFiltersDTO();
		}
		if (eClass == pkg.getUnresolvedFolderSyncDTO()) {
			return createUnresolvedFolderSyncDTO();
		}
		if (eClass == pkg.getVerifyInSyncResultDTO()) {
			return createVerifyInSyncResultDTO();
		}
		if (eClass == pkg.getWorkItemSyncDTO()) {
			return createWorkItemSyncDTO();
		}
		// The last of the 36 checks; an EClass that fails all of them is not one that this factory
		// builds.
		if (eClass == pkg.getWorkspaceSyncDTO()) {
			return createWorkspaceSyncDTO();
		}
		// Rejects any EClass not listed above; a null eClass, compared against non-null package
		// EClasses, also fails every check and then throws NullPointerException when its name is
		// read for the message.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public AcceptAsPatchDTO createAcceptAsPatchDTO() {
		// Each call returns a distinct new object with nothing cached, so callers always get
		// independent instances.
		return new AcceptAsPatchDTOImpl();
	}

	public BaselineHistoryEntryDTO createBaselineHistoryEntryDTO() {
		return new BaselineHistoryEntryDTOImpl();
	}

	public BaselineSyncDTO createBaselineSyncDTO() {
		return new BaselineSyncDTOImpl();
	}

	public CEBaselineSyncDTO createCEBaselineSyncDTO() {
		return new CEBaselineSyncDTOImpl();
	}

	public CEComponentSyncDTO createCEComponentSyncDTO() {
		return new CEComponentSyncDTOImpl();
	}

	public CESyncDTO createCESyncDTO() {
		return new CESyncDTOImpl();
	}

	public ChangeFolderSyncDTO createChangeFolderSyncDTO() {
		return new ChangeFolderSyncDTOImpl();
	}

	public ChangeSetSyncDTO createChangeSetSyncDTO() {
		return new ChangeSetSyncDTOImpl();
	}

	public ChangeSyncDTO createChangeSyncDTO() {
		// Returns a new ChangeSyncDTOImpl, whose no-argument constructor takes its EClass from
		// FilesystemRestClientDTOsyncPackage.eINSTANCE rather than from this factory's
		// getEPackage; the two must be the same package instance for create(EClass) and the
		// object's features to agree.
		return new ChangeSyncDTOImpl();
	}

	public ComponentSyncDTO createComponentSyncDTO() {
		// Returns a new ComponentSyncDTOImpl, whose six list features start empty and are filled
		// through their getters.
		return new ComponentSyncDTOImpl();
	}

	public ConflictSyncDTO createConflictSyncDTO() {
		return new ConflictSyncDTOImpl();
	}

	public ContributorListSyncDTO createContributorListSyncDTO() {
		// Returns a new ContributorListSyncDTOImpl, whose contributor list stays empty until
		// entries are added through getContributors.
		return new ContributorListSyncDTOImpl();
	}

	public ContributorSyncDTO createContributorSyncDTO() {
		return new ContributorSyncDTOImpl();
	}

	public DescriptionItemSyncDTO createDescriptionItemSyncDTO() {
		return new DescriptionItemSyncDTOImpl();
	}

	public DescriptionSyncDTO createDescriptionSyncDTO() {
		return new DescriptionSyncDTOImpl();
	}

	public GetBaselineSetsDTO createGetBaselineSetsDTO() {
		return new GetBaselineSetsDTOImpl();
	}

	public GetBaselinesDTO createGetBaselinesDTO() {
		return new GetBaselinesDTOImpl();
	}

	public ItemIdDTO createItemIdDTO() {
		return new ItemIdDTOImpl();
	}

	public LocalChangeSyncDTO createLocalChangeSyncDTO() {
		return new LocalChangeSyncDTOImpl();
	}

	public LocalConflictSyncDTO createLocalConflictSyncDTO() {
		return new LocalConflictSyncDTOImpl();
	}

	public MergePatchDTO createMergePatchDTO() {
		return new MergePatchDTOImpl();
	}

	public OslcLinkDTO createOslcLinkDTO() {
		return new OslcLinkDTOImpl();
	}

	public OutOfSyncComponentDTO createOutOfSyncComponentDTO() {
		return new OutOfSyncComponentDTOImpl();
	}

	public OutOfSyncWorkspaceDTO createOutOfSyncWorkspaceDTO() {
		return new OutOfSyncWorkspaceDTOImpl();
	}

	public OutOfSyncWorkspacesDTO createOutOfSyncWorkspacesDTO() {
		return new OutOfSyncWorkspacesDTOImpl();
	}

	public PendingPatchesDTO createPendingPatchesDTO() {
		return new PendingPatchesDTOImpl();
	}

	public SameOccurrenceSyncDTO createSameOccurrenceSyncDTO() {
		return new SameOccurrenceSyncDTOImpl();
	}

	public SameOccurrencesSyncDTO createSameOccurrencesSyncDTO() {
		return new SameOccurrencesSyncDTOImpl();
	}

	public SubComponentSyncDTO createSubComponentSyncDTO() {
		return new SubComponentSyncDTOImpl();
	}

	public SyncStatusDTO createSyncStatusDTO() {
		return new SyncStatusDTOImpl();
	}

	public SyncViewDTO createSyncViewDTO() {
		return new SyncViewDTOImpl();
	}

	public SyncViewFiltersDTO createSyncViewFiltersDTO() {
		return new SyncViewFiltersDTOImpl();
	}

	public UnresolvedFolderSyncDTO createUnresolvedFolderSyncDTO() {
		return new UnresolvedFolderSyncDTOImpl();
	}

	public VerifyInSyncResultDTO createVerifyInSyncResultDTO() {
		return new VerifyInSyncResultDTOImpl();
	}

	public WorkItemSyncDTO createWorkItemSyncDTO() {
		return new WorkItemSyncDTOImpl();
	}

	public WorkspaceSyncDTO createWorkspaceSyncDTO() {
		return new WorkspaceSyncDTOImpl();
	}

	public FilesystemRestClientDTOsyncPackage getFilesystemRestClientDTOsyncPackage() {
		// Casts the EPackage held by EFactoryImpl; it is null until a package is set, and a
		// package of a different type would raise ClassCastException here.
		return (FilesystemRestClientDTOsyncPackage) getEPackage();
	}
}
