/*
 * Defines the EMF metamodel for the sync-view DTOs and hands out one shared package object. The
 * private constructor and a static synchronized init() decide whether that object is taken from
 * the global EPackage registry or built fresh. Two overridden hooks fill it in:
 * createPackageContents makes every EClass of this package and then its attributes and in-package
 * references, and createReferencesToOtherPackages adds the references whose target types come from
 * the core and patch DTO packages. The remaining public methods only read: class getters return
 * the cached EClass fields, and feature getters look a feature up by its exact string name on that
 * EClass and cast it to EAttribute or EReference.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.patch.impl.FilesystemRestClientDTOpatchPackageImpl;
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
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the sync DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOsyncPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOsyncPackage {

	/**
	 * Each EClass field stays null until createPackageContents assigns it, so every getter and
	 * every newReference call that reads one depends on that hook having run first.
	 */
	private EClass acceptAsPatchDTOEClass;

	private EClass baselineHistoryEntryDTOEClass;

	/**
	 * Target type of the incomingBaselines and outgoingBaselines references on ComponentSyncDTO.
	 */
	private EClass baselineSyncDTOEClass;

	private EClass cEBaselineSyncDTOEClass;

	private EClass cEComponentSyncDTOEClass;

	private EClass cESyncDTOEClass;

	private EClass changeFolderSyncDTOEClass;

	/**
	 * Most-referenced class of the package: BaselineSyncDTO.changeSets, ComponentSyncDTO's
	 * incoming and outgoing after-basis lists, ComponentSyncDTO.suspended and
	 * PendingPatchesDTO.patches all point here.
	 */
	private EClass changeSetSyncDTOEClass;

	/**
	 * Target of both ChangeFolderSyncDTO.changes and ChangeFolderSyncDTO.folderChange, which makes
	 * it the leaf of the workspace, component, baseline, change set, folder, change chain.
	 */
	private EClass changeSyncDTOEClass;

	/**
	 * Reached from WorkspaceSyncDTO.components; carries the largest feature set in the package,
	 * including two cross-package-free flows of baselines and change sets.
	 */
	private EClass componentSyncDTOEClass;

	/**
	 * Target of UnresolvedFolderSyncDTO.conflicts; has only string and boolean attributes, no
	 * references.
	 */
	private EClass conflictSyncDTOEClass;

	private EClass contributorListSyncDTOEClass;

	/**
	 * Target of ContributorListSyncDTO.contributors.
	 */
	private EClass contributorSyncDTOEClass;

	/**
	 * Target of DescriptionSyncDTO.items; each item is a category/value string pair.
	 */
	private EClass descriptionItemSyncDTOEClass;

	private EClass descriptionSyncDTOEClass;

	/**
	 * Gets no feature in createPackageContents; its only feature, baselineSets, is added in
	 * createReferencesToOtherPackages because its target type belongs to the core package.
	 */
	private EClass getBaselineSetsDTOEClass;

	private EClass getBaselinesDTOEClass;

	/**
	 * No attribute or reference is added to this class anywhere in this package, so it has no
	 * feature getters.
	 */
	private EClass itemIdDTOEClass;

	/**
	 * Target of UnresolvedFolderSyncDTO.localChanges.
	 */
	private EClass localChangeSyncDTOEClass;

	/**
	 * Carries the two attribute names conflictTypeOutgoing and conflictTypeProposed, which
	 * ConflictSyncDTO also declares; each EClass owns its own copy, so the getters of the two
	 * classes return different EAttribute objects.
	 */
	private EClass localConflictSyncDTOEClass;

	private EClass mergePatchDTOEClass;

	/**
	 * Target of ChangeSetSyncDTO.oslcLinks.
	 */
	private EClass oslcLinkDTOEClass;

	/**
	 * Target of OutOfSyncWorkspaceDTO.components.
	 */
	private EClass outOfSyncComponentDTOEClass;

	/**
	 * Target of OutOfSyncWorkspacesDTO.workspaces, forming a three-level workspaces, workspace,
	 * component nesting.
	 */
	private EClass outOfSyncWorkspaceDTOEClass;

	private EClass outOfSyncWorkspacesDTOEClass;

	private EClass pendingPatchesDTOEClass;

	/**
	 * Target of SameOccurrencesSyncDTO.occurrences.
	 */
	private EClass sameOccurrenceSyncDTOEClass;

	private EClass sameOccurrencesSyncDTOEClass;

	/**
	 * Declared here with no features added in this package.
	 */
	private EClass subComponentSyncDTOEClass;

	/**
	 * Declared here with no features added in this package.
	 */
	private EClass syncStatusDTOEClass;

	private EClass syncViewDTOEClass;

	private EClass syncViewFiltersDTOEClass;

	/**
	 * Target of ComponentSyncDTO.unresolved; groups conflicts and local changes under one folder
	 * entry.
	 */
	private EClass unresolvedFolderSyncDTOEClass;

	/**
	 * Declared here with no features added in this package.
	 */
	private EClass verifyInSyncResultDTOEClass;

	/**
	 * Target of ChangeSetSyncDTO.workItems.
	 */
	private EClass workItemSyncDTOEClass;

	/**
	 * Target of SyncViewDTO.workspaces; it and SyncViewDTO sit at the top of the sync tree.
	 */
	private EClass workspaceSyncDTOEClass;

	/**
	 * Private, so init() is the only place a new package object can be made; the namespace URI and
	 * the factory singleton are passed up to DTOPackageSupport.
	 */
	private FilesystemRestClientDTOsyncPackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOsyncFactory.eINSTANCE);
	}

	/**
	 * Cached result of init(), guarded by the class monitor because init() is static synchronized.
	 * Typed as the interface because it may hold a package found in the registry rather than one
	 * built here.
	 */
	private static FilesystemRestClientDTOsyncPackage instance;

	/**
	 * Returns the one package object: the cached one if set, else one already in the registry
	 * under eNS_URI, else a newly built one. Example: on a first call with nothing registered both
	 * checks fail, a package is constructed, cached and built; a second call returns it from the
	 * first check without touching the registry.
	 */
	public static synchronized FilesystemRestClientDTOsyncPackage init() {
		// Fast path for every call after the first; the synchronized modifier makes the read and
		// the later write happen under the same lock.
		if (instance != null) {
			return instance;
		}
		// The global registry is keyed by namespace URI; its value can be an EPackage, a lazy
		// EPackage.Descriptor, or null when nothing is registered.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		// instanceof is false for null and for a descriptor, so both cases fall through to
		// building a new package here instead of being cast.
		if (registered instanceof FilesystemRestClientDTOsyncPackage) {
			// Reuses a package already present in the registry, so the object returned matches the
			// one other EMF code resolves by the same URI.
			instance = (FilesystemRestClientDTOsyncPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOsyncPackageImpl thePackage = new FilesystemRestClientDTOsyncPackageImpl();
		// The field is set before build() runs. Java monitors are reentrant, so a nested call to
		// init() on the same thread during build() gets this half-built object from the first
		// check instead of constructing and building a second package.
		instance = thePackage;
		// Fills in the package; the overridden hooks below supply its EClasses and features.
		thePackage.build();
		// Returns the new object directly; it is the same one just stored in the cached field.
		return thePackage;
	}

	/**
	 * Hook that defines this package's own classes and every feature whose type is an Ecore data
	 * type or another EClass of this package.
	 */
	@Override
	protected void createPackageContents() {
		// Name, prefix and URI come from the interface constants, so they match the URI init()
		// used for the registry lookup.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Every class is created before the first feature is added, because newReference receives
		// the target EClass field and a field not yet assigned would still be null. Every newClass
		// call in this package passes false as its third argument. The NON-NLS markers tell
		// Eclipse tooling these literals are not user-facing text to translate.
		acceptAsPatchDTOEClass = newClass("AcceptAsPatchDTO", AcceptAsPatchDTO.class, false); //$NON-NLS-1$
		baselineHistoryEntryDTOEClass = newClass("BaselineHistoryEntryDTO", BaselineHistoryEntryDTO.class, false); //$NON-NLS-1$
		baselineSyncDTOEClass = newClass("BaselineSyncDTO", BaselineSyncDTO.class, false); //$NON-NLS-1$
		cEBaselineSyncDTOEClass = newClass("CEBaselineSyncDTO", CEBaselineSyncDTO.class, false); //$NON-NLS-1$
		cEComponentSyncDTOEClass = newClass("CEComponentSyncDTO", CEComponentSyncDTO.class, false); //$NON-NLS-1$
		cESyncDTOEClass = newClass("CESyncDTO", CESyncDTO.class, false); //$NON-NLS-1$
		changeFolderSyncDTOEClass = newClass("ChangeFolderSyncDTO", ChangeFolderSyncDTO.class, false); //$NON-NLS-1$
		changeSetSyncDTOEClass = newClass("ChangeSetSyncDTO", ChangeSetSyncDTO.class, false); //$NON-NLS-1$
		changeSyncDTOEClass = newClass("ChangeSyncDTO", ChangeSyncDTO.class, false); //$NON-NLS-1$
		componentSyncDTOEClass = newClass("ComponentSyncDTO", ComponentSyncDTO.class, false); //$NON-NLS-1$
		conflictSyncDTOEClass = newClass("ConflictSyncDTO", ConflictSyncDTO.class, false); //$NON-NLS-1$
		contributorListSyncDTOEClass = newClass("ContributorListSyncDTO", ContributorListSyncDTO.class, false); //$NON-NLS-1$
		contributorSyncDTOEClass = newClass("ContributorSyncDTO", ContributorSyncDTO.class, false); //$NON-NLS-1$
		descriptionItemSyncDTOEClass = newClass("DescriptionItemSyncDTO", DescriptionItemSyncDTO.class, false); //$NON-NLS-1$
		descriptionSyncDTOEClass = newClass("DescriptionSyncDTO", DescriptionSyncDTO.class, false); //$NON-NLS-1$
		getBaselineSetsDTOEClass = newClass("GetBaselineSetsDTO", GetBaselineSetsDTO.class, false); //$NON-NLS-1$
		getBaselinesDTOEClass = newClass("GetBaselinesDTO", GetBaselinesDTO.class, false); //$NON-NLS-1$
		itemIdDTOEClass = newClass("ItemIdDTO", ItemIdDTO.class, false); //$NON-NLS-1$
		localChangeSyncDTOEClass = newClass("LocalChangeSyncDTO", LocalChangeSyncDTO.class, false); //$NON-NLS-1$
		localConflictSyncDTOEClass = newClass("LocalConflictSyncDTO", LocalConflictSyncDTO.class, false); //$NON-NLS-1$
		mergePatchDTOEClass = newClass("MergePatchDTO", MergePatchDTO.class, false); //$NON-NLS-1$
		oslcLinkDTOEClass = newClass("OslcLinkDTO", OslcLinkDTO.class, false); //$NON-NLS-1$
		outOfSyncComponentDTOEClass = newClass("OutOfSyncComponentDTO", OutOfSyncComponentDTO.class, false); //$NON-NLS-1$
		outOfSyncWorkspaceDTOEClass = newClass("OutOfSyncWorkspaceDTO", OutOfSyncWorkspaceDTO.class, false); //$NON-NLS-1$
		outOfSyncWorkspacesDTOEClass = newClass("OutOfSyncWorkspacesDTO", OutOfSyncWorkspacesDTO.class, false); //$NON-NLS-1$
		pendingPatchesDTOEClass = newClass("PendingPatchesDTO", PendingPatchesDTO.class, false); //$NON-NLS-1$
		sameOccurrenceSyncDTOEClass = newClass("SameOccurrenceSyncDTO", SameOccurrenceSyncDTO.class, false); //$NON-NLS-1$
		sameOccurrencesSyncDTOEClass = newClass("SameOccurrencesSyncDTO", SameOccurrencesSyncDTO.class, false); //$NON-NLS-1$
		subComponentSyncDTOEClass = newClass("SubComponentSyncDTO", SubComponentSyncDTO.class, false); //$NON-NLS-1$
		syncStatusDTOEClass = newClass("SyncStatusDTO", SyncStatusDTO.class, false); //$NON-NLS-1$
		syncViewDTOEClass = newClass("SyncViewDTO", SyncViewDTO.class, false); //$NON-NLS-1$
		syncViewFiltersDTOEClass = newClass("SyncViewFiltersDTO", SyncViewFiltersDTO.class, false); //$NON-NLS-1$
		unresolvedFolderSyncDTOEClass = newClass("UnresolvedFolderSyncDTO", UnresolvedFolderSyncDTO.class, false); //$NON-NLS-1$
		verifyInSyncResultDTOEClass = newClass("VerifyInSyncResultDTO", VerifyInSyncResultDTO.class, false); //$NON-NLS-1$
		workItemSyncDTOEClass = newClass("WorkItemSyncDTO", WorkItemSyncDTO.class, false); //$NON-NLS-1$
		workspaceSyncDTOEClass = newClass("WorkspaceSyncDTO", WorkspaceSyncDTO.class, false); //$NON-NLS-1$
		// From here on, features are added class by class. The string given for each feature is
		// the key the matching getter later passes to getEStructuralFeature, so renaming one side
		// alone makes that getter return null.
		newAttribute(acceptAsPatchDTOEClass, "pendingPatchIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(baselineHistoryEntryDTOEClass, "deliveredByItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Date-like values are stored as ELONG, as is ChangeSetSyncDTO.lastChangeDate, while
		// counters and ids in this package use EINT.
		newAttribute(baselineHistoryEntryDTOEClass, "deliveryDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(baselineSyncDTOEClass, "baselineId", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(baselineSyncDTOEClass, "baselineItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineSyncDTOEClass, "baselineName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Example of why classes come first: BaselineSyncDTO is created before ChangeSetSyncDTO in
		// the list above, yet this reference needs the ChangeSetSyncDTO EClass, which exists by
		// now only because every newClass call has already run.
		newReference(baselineSyncDTOEClass, "changeSets", changeSetSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(baselineSyncDTOEClass, "changeSetsResolved", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// Here changeSets is an ESTRING attribute, while on BaselineSyncDTO the same name is a
		// reference to ChangeSetSyncDTO, so the getters for the two names return different kinds
		// of feature.
		newAttribute(cEBaselineSyncDTOEClass, "changeSets", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(cEComponentSyncDTOEClass, "changeSets", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		// Components are listed as three string features, one per kind of difference, each with
		// the final flag set.
		newAttribute(cESyncDTOEClass, "addedComponents", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(cESyncDTOEClass, "changedComponents", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(cESyncDTOEClass, "removedComponents", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		// ChangeFolderSyncDTO points to ChangeSyncDTO twice: changes with the final flag true and
		// folderChange with it false.
		newReference(changeFolderSyncDTOEClass, "changes", changeSyncDTOEClass, true); //$NON-NLS-1$
		newReference(changeFolderSyncDTOEClass, "folderChange", changeSyncDTOEClass, false); //$NON-NLS-1$
		newAttribute(changeFolderSyncDTOEClass, "path", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "authorContributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "authorContributorName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "changeSetComment", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "changeSetItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// ChangeSetSyncDTO.changes targets ChangeFolderSyncDTO, not ChangeSyncDTO, so a change
		// set's changes are reached through folder entries.
		newReference(changeSetSyncDTOEClass, "changes", changeFolderSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "componentName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// hiddenChanges and inaccessibleChanges are EINT attributes rather than lists of changes.
		newAttribute(changeSetSyncDTOEClass, "hiddenChanges", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "inaccessibleChanges", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "isActive", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "lastChangeDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "linkedToChangeSetInOtherDirection", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// oslcLinks and workItems are the change set's two references to other classes of this
		// package besides changes.
		newReference(changeSetSyncDTOEClass, "oslcLinks", oslcLinkDTOEClass, true); //$NON-NLS-1$
		newAttribute(changeSetSyncDTOEClass, "repositoryUrl", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(changeSetSyncDTOEClass, "workItems", workItemSyncDTOEClass, true); //$NON-NLS-1$
		// ChangeSyncDTO describes one change with a set of independent EBOOLEAN flags plus string
		// ids, hints and names; nothing in this package ties the flags to each other.
		newAttribute(changeSyncDTOEClass, "addType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "afterStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "afterStreamId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "beforeStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "beforeStreamId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "contentChange", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "deleteType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "lastMergeState", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "missingDetails", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "modifyType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "moveType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "newPathHint", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "noopType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "pathHint", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "potentialConflict", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "propertyChange", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "versionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSyncDTOEClass, "versionableName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// ComponentSyncDTO mixes scalar attributes with six references to other classes of this
		// package; its currentPatch reference is added later with the other cross-package
		// features.
		newAttribute(componentSyncDTOEClass, "acceptQueueSize", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "componentName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "currentOutgoingChangeSetItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Incoming and outgoing baselines share the target BaselineSyncDTO; the change sets after
		// basis share the target ChangeSetSyncDTO.
		newReference(componentSyncDTOEClass, "incomingBaselines", baselineSyncDTOEClass, true); //$NON-NLS-1$
		newReference(componentSyncDTOEClass, "incomingChangeSetsAfterBasis", changeSetSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "loaded", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "localAddedType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "localRemovedType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(componentSyncDTOEClass, "outgoingBaselines", baselineSyncDTOEClass, true); //$NON-NLS-1$
		newReference(componentSyncDTOEClass, "outgoingChangeSetsAfterBasis", changeSetSyncDTOEClass, true); //$NON-NLS-1$
		// On this class suspended is a reference to ChangeSetSyncDTO with the final flag true,
		// whereas SameOccurrenceSyncDTO.suspended is an EBOOLEAN attribute.
		newReference(componentSyncDTOEClass, "suspended", changeSetSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "targetAddedType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "targetRemovedType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "targetRepositoryUrl", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "targetWorkspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(componentSyncDTOEClass, "targetWorkspaceName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// unresolved leads to UnresolvedFolderSyncDTO, which in turn holds the conflicts and local
		// changes.
		newReference(componentSyncDTOEClass, "unresolved", unresolvedFolderSyncDTOEClass, true); //$NON-NLS-1$
		// ConflictSyncDTO uses string attributes for its state ids and type names and two booleans
		// for content and property conflicts.
		newAttribute(conflictSyncDTOEClass, "commonAncestorVersionableStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "conflictType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "conflictTypeOutgoing", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "conflictTypeProposed", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "contentConflict", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "kind", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "originalSelectedContributorVersionableStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "pathHint", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "propertyConflict", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "proposedContributorVersionableStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "selectedContributorVersionableStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictSyncDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// ContributorListSyncDTO has no attribute of its own, only this reference.
		newReference(contributorListSyncDTOEClass, "contributors", contributorSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(contributorSyncDTOEClass, "contributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorSyncDTOEClass, "emailAddress", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorSyncDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorSyncDTOEClass, "repositoryUrl", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorSyncDTOEClass, "userId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(descriptionItemSyncDTOEClass, "category", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(descriptionItemSyncDTOEClass, "value", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(descriptionSyncDTOEClass, "items", descriptionItemSyncDTOEClass, true); //$NON-NLS-1$
		// GetBaselinesDTO gets this in-package reference and totalEntries here; its third feature,
		// baselinesInRepository, waits for the cross-package hook.
		newReference(getBaselinesDTOEClass, "baselineHistoryEntriesInWorkspace", baselineHistoryEntryDTOEClass, true); //$NON-NLS-1$
		newAttribute(getBaselinesDTOEClass, "totalEntries", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		// LocalChangeSyncDTO records a change through boolean kind flags, an EINT id and several
		// path strings.
		newAttribute(localChangeSyncDTOEClass, "additionType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "attributesType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "contentType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "deletionType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "id", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "moveType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "originalPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "path", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "resultingPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "sandboxPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "targetVersionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "targetVersionableStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localChangeSyncDTOEClass, "versionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Only these two attributes are added to LocalConflictSyncDTO in this package.
		newAttribute(localConflictSyncDTOEClass, "conflictTypeOutgoing", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(localConflictSyncDTOEClass, "conflictTypeProposed", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(mergePatchDTOEClass, "someHunksFailed", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(mergePatchDTOEClass, "someHunksMatched", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(oslcLinkDTOEClass, "localDescription", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(oslcLinkDTOEClass, "resolvedDescription", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(oslcLinkDTOEClass, "targetUri", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(outOfSyncComponentDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(outOfSyncComponentDTOEClass, "outOfSyncSharesCount", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		// The out-of-sync classes nest as workspaces holding workspaces holding components; only
		// the component carries a count.
		newReference(outOfSyncWorkspaceDTOEClass, "components", outOfSyncComponentDTOEClass, true); //$NON-NLS-1$
		newAttribute(outOfSyncWorkspaceDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(outOfSyncWorkspacesDTOEClass, "workspaces", outOfSyncWorkspaceDTOEClass, true); //$NON-NLS-1$
		// Pending patches reuse ChangeSetSyncDTO as their element type instead of a patch class.
		newReference(pendingPatchesDTOEClass, "patches", changeSetSyncDTOEClass, true); //$NON-NLS-1$
		// SameOccurrenceSyncDTO pairs an EINT id with four EBOOLEAN flags.
		newAttribute(sameOccurrenceSyncDTOEClass, "id", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(sameOccurrenceSyncDTOEClass, "incoming", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(sameOccurrenceSyncDTOEClass, "outgoing", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(sameOccurrenceSyncDTOEClass, "suspended", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(sameOccurrenceSyncDTOEClass, "unresolved", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(sameOccurrencesSyncDTOEClass, "occurrences", sameOccurrenceSyncDTOEClass, true); //$NON-NLS-1$
		// SyncViewDTO has no attributes; its only feature is the list of WorkspaceSyncDTO.
		newReference(syncViewDTOEClass, "workspaces", workspaceSyncDTOEClass, true); //$NON-NLS-1$
		// Filter settings come in pairs, each value next to a matching Default attribute of the
		// same type.
		newAttribute(syncViewFiltersDTOEClass, "allFlowTargets", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(syncViewFiltersDTOEClass, "allFlowTargetsDefault", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(syncViewFiltersDTOEClass, "hideEmptyBaselines", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(syncViewFiltersDTOEClass, "hideEmptyBaselinesDefault", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(syncViewFiltersDTOEClass, "maxNumberChangesShownInChangeSet", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(syncViewFiltersDTOEClass, "maxNumberChangesShownInChangeSetDefault", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		// Both references of UnresolvedFolderSyncDTO are flagged true, like the other list-named
		// references here.
		newReference(unresolvedFolderSyncDTOEClass, "conflicts", conflictSyncDTOEClass, true); //$NON-NLS-1$
		newReference(unresolvedFolderSyncDTOEClass, "localChanges", localChangeSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(workItemSyncDTOEClass, "label", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workItemSyncDTOEClass, "workItemItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// WorkspaceSyncDTO closes the chain begun at SyncViewDTO; below it come ComponentSyncDTO
		// and its baselines and change sets.
		newReference(workspaceSyncDTOEClass, "components", componentSyncDTOEClass, true); //$NON-NLS-1$
		newAttribute(workspaceSyncDTOEClass, "repositoryUrl", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workspaceSyncDTOEClass, "targetRepositoryUrl", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workspaceSyncDTOEClass, "targetWorkspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workspaceSyncDTOEClass, "targetWorkspaceName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workspaceSyncDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workspaceSyncDTOEClass, "workspaceName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	/**
	 * Hook for the seven references whose target types belong to the core and patch DTO packages;
	 * it relies on the EClass fields set by createPackageContents.
	 */
	@Override
	protected void createReferencesToOtherPackages() {
		// The target package is initialised on demand through its own init(), which is called once
		// per reference here rather than kept in a local variable.
		newReference(baselineHistoryEntryDTOEClass, "baseline", FilesystemRestClientDTOcorePackageImpl.init().getBaselineDTO(), false); //$NON-NLS-1$
		newReference(cEComponentSyncDTOEClass, "baselines", FilesystemRestClientDTOcorePackageImpl.init().getBaselineDTO(), true); //$NON-NLS-1$
		// originalSource and source both target the same patch-package type; the getters tell them
		// apart only by their string names.
		newReference(changeSetSyncDTOEClass, "originalSource", FilesystemRestClientDTOpatchPackageImpl.init().getChangeSetSourceDTO(), false); //$NON-NLS-1$
		newReference(changeSetSyncDTOEClass, "source", FilesystemRestClientDTOpatchPackageImpl.init().getChangeSetSourceDTO(), false); //$NON-NLS-1$
		// currentPatch is the one cross-package feature of ComponentSyncDTO.
		newReference(componentSyncDTOEClass, "currentPatch", FilesystemRestClientDTOpatchPackageImpl.init().getCurrentPatchDTO(), false); //$NON-NLS-1$
		// This is the only feature GetBaselineSetsDTO receives.
		newReference(getBaselineSetsDTOEClass, "baselineSets", FilesystemRestClientDTOcorePackageImpl.init().getBaselineSetDTO(), true); //$NON-NLS-1$
		newReference(getBaselinesDTOEClass, "baselinesInRepository", FilesystemRestClientDTOcorePackageImpl.init().getBaselineDTO(), true); //$NON-NLS-1$
	}

	/**
	 * Class getters return the field directly, so they give null if called before
	 * createPackageContents has run.
	 */
	public EClass getAcceptAsPatchDTO() {
		return acceptAsPatchDTOEClass;
	}

	/**
	 * Feature getters look the feature up by name on every call; EClass.getEStructuralFeature
	 * returns null for an unknown name, and the cast passes null through.
	 */
	public EAttribute getAcceptAsPatchDTO_PendingPatchIds() {
		return (EAttribute) acceptAsPatchDTOEClass.getEStructuralFeature("pendingPatchIds"); //$NON-NLS-1$
	}

	public EClass getBaselineHistoryEntryDTO() {
		return baselineHistoryEntryDTOEClass;
	}

	/**
	 * Returns null until createReferencesToOtherPackages has added baseline, since this feature is
	 * not created with the class's other features.
	 */
	public EReference getBaselineHistoryEntryDTO_Baseline() {
		return (EReference) baselineHistoryEntryDTOEClass.getEStructuralFeature("baseline"); //$NON-NLS-1$
	}

	public EAttribute getBaselineHistoryEntryDTO_DeliveredByItemId() {
		return (EAttribute) baselineHistoryEntryDTOEClass.getEStructuralFeature("deliveredByItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineHistoryEntryDTO_DeliveryDate() {
		return (EAttribute) baselineHistoryEntryDTOEClass.getEStructuralFeature("deliveryDate"); //$NON-NLS-1$
	}

	public EClass getBaselineSyncDTO() {
		return baselineSyncDTOEClass;
	}

	/**
	 * baselineId is an EINT attribute, whereas baselineItemId and baselineName are strings.
	 */
	public EAttribute getBaselineSyncDTO_BaselineId() {
		return (EAttribute) baselineSyncDTOEClass.getEStructuralFeature("baselineId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSyncDTO_BaselineItemId() {
		return (EAttribute) baselineSyncDTOEClass.getEStructuralFeature("baselineItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSyncDTO_BaselineName() {
		return (EAttribute) baselineSyncDTOEClass.getEStructuralFeature("baselineName"); //$NON-NLS-1$
	}

	/**
	 * The cast here is to EReference; casting a feature of the other kind throws
	 * ClassCastException, so the cast must track how the feature is created above.
	 */
	public EReference getBaselineSyncDTO_ChangeSets() {
		return (EReference) baselineSyncDTOEClass.getEStructuralFeature("changeSets"); //$NON-NLS-1$
	}

	/**
	 * A boolean attribute that sits beside the changeSets reference on the same class.
	 */
	public EAttribute getBaselineSyncDTO_ChangeSetsResolved() {
		return (EAttribute) baselineSyncDTOEClass.getEStructuralFeature("changeSetsResolved"); //$NON-NLS-1$
	}

	public EClass getCEBaselineSyncDTO() {
		return cEBaselineSyncDTOEClass;
	}

	/**
	 * Same feature name as getBaselineSyncDTO_ChangeSets but an EAttribute on a different class,
	 * so the two return unrelated feature objects.
	 */
	public EAttribute getCEBaselineSyncDTO_ChangeSets() {
		return (EAttribute) cEBaselineSyncDTOEClass.getEStructuralFeature("changeSets"); //$NON-NLS-1$
	}

	public EClass getCEComponentSyncDTO() {
		return cEComponentSyncDTOEClass;
	}

	/**
	 * Cross-package reference, present only after createReferencesToOtherPackages; the class's
	 * changeSets feature is an in-package string attribute.
	 */
	public EReference getCEComponentSyncDTO_Baselines() {
		return (EReference) cEComponentSyncDTOEClass.getEStructuralFeature("baselines"); //$NON-NLS-1$
	}

	public EAttribute getCEComponentSyncDTO_ChangeSets() {
		return (EAttribute) cEComponentSyncDTOEClass.getEStructuralFeature("changeSets"); //$NON-NLS-1$
	}

	public EClass getCESyncDTO() {
		return cESyncDTOEClass;
	}

	/**
	 * The added, changed and removed component lists are three separate string attributes on
	 * CESyncDTO.
	 */
	public EAttribute getCESyncDTO_AddedComponents() {
		return (EAttribute) cESyncDTOEClass.getEStructuralFeature("addedComponents"); //$NON-NLS-1$
	}

	public EAttribute getCESyncDTO_ChangedComponents() {
		return (EAttribute) cESyncDTOEClass.getEStructuralFeature("changedComponents"); //$NON-NLS-1$
	}

	public EAttribute getCESyncDTO_RemovedComponents() {
		return (EAttribute) cESyncDTOEClass.getEStructuralFeature("removedComponents"); //$NON-NLS-1$
	}

	public EClass getChangeFolderSyncDTO() {
		return changeFolderSyncDTOEClass;
	}

	/**
	 * Refers to ChangeSyncDTO, unlike getChangeSetSyncDTO_Changes, whose same-named feature refers
	 * to ChangeFolderSyncDTO.
	 */
	public EReference getChangeFolderSyncDTO_Changes() {
		return (EReference) changeFolderSyncDTOEClass.getEStructuralFeature("changes"); //$NON-NLS-1$
	}

	/**
	 * The single-valued sibling of changes on ChangeFolderSyncDTO, targeting the same
	 * ChangeSyncDTO class.
	 */
	public EReference getChangeFolderSyncDTO_FolderChange() {
		return (EReference) changeFolderSyncDTOEClass.getEStructuralFeature("folderChange"); //$NON-NLS-1$
	}

	public EAttribute getChangeFolderSyncDTO_Path() {
		return (EAttribute) changeFolderSyncDTOEClass.getEStructuralFeature("path"); //$NON-NLS-1$
	}

	public EClass getChangeSetSyncDTO() {
		return changeSetSyncDTOEClass;
	}

	public EAttribute getChangeSetSyncDTO_AuthorContributorItemId() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("authorContributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_AuthorContributorName() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("authorContributorName"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_ChangeSetComment() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("changeSetComment"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_ChangeSetItemId() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("changeSetItemId"); //$NON-NLS-1$
	}

	/**
	 * Returns the link from a change set to its folder entries; the individual changes are one
	 * level further down.
	 */
	public EReference getChangeSetSyncDTO_Changes() {
		return (EReference) changeSetSyncDTOEClass.getEStructuralFeature("changes"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_ComponentItemId() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_ComponentName() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("componentName"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_HiddenChanges() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("hiddenChanges"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_InaccessibleChanges() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("inaccessibleChanges"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_IsActive() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("isActive"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_LastChangeDate() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("lastChangeDate"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_LinkedToChangeSetInOtherDirection() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("linkedToChangeSetInOtherDirection"); //$NON-NLS-1$
	}

	/**
	 * Both originalSource and source are added by the cross-package hook and return null if looked
	 * up before it runs.
	 */
	public EReference getChangeSetSyncDTO_OriginalSource() {
		return (EReference) changeSetSyncDTOEClass.getEStructuralFeature("originalSource"); //$NON-NLS-1$
	}

	/**
	 * Leads to OslcLinkDTO, whose attributes are description strings and a targetUri string.
	 */
	public EReference getChangeSetSyncDTO_OslcLinks() {
		return (EReference) changeSetSyncDTOEClass.getEStructuralFeature("oslcLinks"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSyncDTO_RepositoryUrl() {
		return (EAttribute) changeSetSyncDTOEClass.getEStructuralFeature("repositoryUrl"); //$NON-NLS-1$
	}

	public EReference getChangeSetSyncDTO_Source() {
		return (EReference) changeSetSyncDTOEClass.getEStructuralFeature("source"); //$NON-NLS-1$
	}

	/**
	 * Leads to WorkItemSyncDTO, which has a label and an item id.
	 */
	public EReference getChangeSetSyncDTO_WorkItems() {
		return (EReference) changeSetSyncDTOEClass.getEStructuralFeature("workItems"); //$NON-NLS-1$
	}

	public EClass getChangeSyncDTO() {
		return changeSyncDTOEClass;
	}

	/**
	 * The ChangeSyncDTO getters below each return one EBOOLEAN or ESTRING attribute; the flags are
	 * independent features, none derived from another here.
	 */
	public EAttribute getChangeSyncDTO_AddType() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("addType"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_AfterStateId() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("afterStateId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_AfterStreamId() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("afterStreamId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_BeforeStateId() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("beforeStateId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_BeforeStreamId() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("beforeStreamId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_ContentChange() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("contentChange"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_DeleteType() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("deleteType"); //$NON-NLS-1$
	}

	/**
	 * lastMergeState is stored as a string, not as a boolean or enum.
	 */
	public EAttribute getChangeSyncDTO_LastMergeState() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("lastMergeState"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_MissingDetails() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("missingDetails"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_ModifyType() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("modifyType"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_MoveType() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("moveType"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_NewPathHint() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("newPathHint"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_NoopType() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("noopType"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_PathHint() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("pathHint"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_PotentialConflict() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("potentialConflict"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_PropertyChange() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("propertyChange"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_VersionableItemId() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_VersionableItemType() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("versionableItemType"); //$NON-NLS-1$
	}

	public EAttribute getChangeSyncDTO_VersionableName() {
		return (EAttribute) changeSyncDTOEClass.getEStructuralFeature("versionableName"); //$NON-NLS-1$
	}

	public EClass getComponentSyncDTO() {
		return componentSyncDTOEClass;
	}

	/**
	 * acceptQueueSize is an EINT attribute of ComponentSyncDTO.
	 */
	public EAttribute getComponentSyncDTO_AcceptQueueSize() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("acceptQueueSize"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_ComponentItemId() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_ComponentName() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("componentName"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_CurrentOutgoingChangeSetItemId() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("currentOutgoingChangeSetItemId"); //$NON-NLS-1$
	}

	/**
	 * Cross-package reference to the patch package, available only after
	 * createReferencesToOtherPackages.
	 */
	public EReference getComponentSyncDTO_CurrentPatch() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("currentPatch"); //$NON-NLS-1$
	}

	/**
	 * Baseline references of ComponentSyncDTO point to BaselineSyncDTO, each of which again
	 * references ChangeSetSyncDTO.
	 */
	public EReference getComponentSyncDTO_IncomingBaselines() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("incomingBaselines"); //$NON-NLS-1$
	}

	public EReference getComponentSyncDTO_IncomingChangeSetsAfterBasis() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("incomingChangeSetsAfterBasis"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_Loaded() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("loaded"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_LocalAddedType() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("localAddedType"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_LocalRemovedType() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("localRemovedType"); //$NON-NLS-1$
	}

	public EReference getComponentSyncDTO_OutgoingBaselines() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("outgoingBaselines"); //$NON-NLS-1$
	}

	public EReference getComponentSyncDTO_OutgoingChangeSetsAfterBasis() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("outgoingChangeSetsAfterBasis"); //$NON-NLS-1$
	}

	/**
	 * Cast to EReference because suspended on this class is a reference, unlike
	 * getSameOccurrenceSyncDTO_Suspended.
	 */
	public EReference getComponentSyncDTO_Suspended() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("suspended"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_TargetAddedType() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("targetAddedType"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_TargetRemovedType() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("targetRemovedType"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_TargetRepositoryUrl() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("targetRepositoryUrl"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_TargetWorkspaceItemId() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("targetWorkspaceItemId"); //$NON-NLS-1$
	}

	public EAttribute getComponentSyncDTO_TargetWorkspaceName() {
		return (EAttribute) componentSyncDTOEClass.getEStructuralFeature("targetWorkspaceName"); //$NON-NLS-1$
	}

	/**
	 * Returns the reference into UnresolvedFolderSyncDTO, through which conflicts and local
	 * changes are reached.
	 */
	public EReference getComponentSyncDTO_Unresolved() {
		return (EReference) componentSyncDTOEClass.getEStructuralFeature("unresolved"); //$NON-NLS-1$
	}

	public EClass getConflictSyncDTO() {
		return conflictSyncDTOEClass;
	}

	/**
	 * The ConflictSyncDTO getters return only attributes, since that class has no references.
	 */
	public EAttribute getConflictSyncDTO_CommonAncestorVersionableStateId() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("commonAncestorVersionableStateId"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_ConflictType() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("conflictType"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_ConflictTypeOutgoing() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("conflictTypeOutgoing"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_ConflictTypeProposed() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("conflictTypeProposed"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_ContentConflict() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("contentConflict"); //$NON-NLS-1$
	}

	/**
	 * kind is a free string attribute; nothing in this package limits its values.
	 */
	public EAttribute getConflictSyncDTO_Kind() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("kind"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_OriginalSelectedContributorVersionableStateId() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("originalSelectedContributorVersionableStateId"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_PathHint() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("pathHint"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_PropertyConflict() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("propertyConflict"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_ProposedContributorVersionableStateId() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("proposedContributorVersionableStateId"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_SelectedContributorVersionableStateId() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("selectedContributorVersionableStateId"); //$NON-NLS-1$
	}

	public EAttribute getConflictSyncDTO_VersionableItemId() {
		return (EAttribute) conflictSyncDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}

	public EClass getContributorListSyncDTO() {
		return contributorListSyncDTOEClass;
	}

	/**
	 * The only feature of ContributorListSyncDTO.
	 */
	public EReference getContributorListSyncDTO_Contributors() {
		return (EReference) contributorListSyncDTOEClass.getEStructuralFeature("contributors"); //$NON-NLS-1$
	}

	public EClass getContributorSyncDTO() {
		return contributorSyncDTOEClass;
	}

	public EAttribute getContributorSyncDTO_ContributorItemId() {
		return (EAttribute) contributorSyncDTOEClass.getEStructuralFeature("contributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getContributorSyncDTO_EmailAddress() {
		return (EAttribute) contributorSyncDTOEClass.getEStructuralFeature("emailAddress"); //$NON-NLS-1$
	}

	public EAttribute getContributorSyncDTO_Name() {
		return (EAttribute) contributorSyncDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	public EAttribute getContributorSyncDTO_RepositoryUrl() {
		return (EAttribute) contributorSyncDTOEClass.getEStructuralFeature("repositoryUrl"); //$NON-NLS-1$
	}

	/**
	 * ContributorSyncDTO has five string attributes, userId among them.
	 */
	public EAttribute getContributorSyncDTO_UserId() {
		return (EAttribute) contributorSyncDTOEClass.getEStructuralFeature("userId"); //$NON-NLS-1$
	}

	public EClass getDescriptionItemSyncDTO() {
		return descriptionItemSyncDTOEClass;
	}

	public EAttribute getDescriptionItemSyncDTO_Category() {
		return (EAttribute) descriptionItemSyncDTOEClass.getEStructuralFeature("category"); //$NON-NLS-1$
	}

	public EAttribute getDescriptionItemSyncDTO_Value() {
		return (EAttribute) descriptionItemSyncDTOEClass.getEStructuralFeature("value"); //$NON-NLS-1$
	}

	public EClass getDescriptionSyncDTO() {
		return descriptionSyncDTOEClass;
	}

	/**
	 * The only feature of DescriptionSyncDTO; its elements carry category and value strings.
	 */
	public EReference getDescriptionSyncDTO_Items() {
		return (EReference) descriptionSyncDTOEClass.getEStructuralFeature("items"); //$NON-NLS-1$
	}

	public EClass getGetBaselineSetsDTO() {
		return getBaselineSetsDTOEClass;
	}

	/**
	 * Added only by the cross-package hook, so it is null before that hook has run.
	 */
	public EReference getGetBaselineSetsDTO_BaselineSets() {
		return (EReference) getBaselineSetsDTOEClass.getEStructuralFeature("baselineSets"); //$NON-NLS-1$
	}

	public EClass getGetBaselinesDTO() {
		return getBaselinesDTOEClass;
	}

	/**
	 * Created with the in-package features, so it is available as soon as createPackageContents
	 * has run.
	 */
	public EReference getGetBaselinesDTO_BaselineHistoryEntriesInWorkspace() {
		return (EReference) getBaselinesDTOEClass.getEStructuralFeature("baselineHistoryEntriesInWorkspace"); //$NON-NLS-1$
	}

	/**
	 * Created by the cross-package hook and targets the core package's baseline type.
	 */
	public EReference getGetBaselinesDTO_BaselinesInRepository() {
		return (EReference) getBaselinesDTOEClass.getEStructuralFeature("baselinesInRepository"); //$NON-NLS-1$
	}

	/**
	 * totalEntries is an EINT attribute, separate from both baseline lists on this class.
	 */
	public EAttribute getGetBaselinesDTO_TotalEntries() {
		return (EAttribute) getBaselinesDTOEClass.getEStructuralFeature("totalEntries"); //$NON-NLS-1$
	}

	/**
	 * Only the class is exposed; no feature getters exist for ItemIdDTO.
	 */
	public EClass getItemIdDTO() {
		return itemIdDTOEClass;
	}

	public EClass getLocalChangeSyncDTO() {
		return localChangeSyncDTOEClass;
	}

	public EAttribute getLocalChangeSyncDTO_AdditionType() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("additionType"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_AttributesType() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("attributesType"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_ContentType() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("contentType"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_DeletionType() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("deletionType"); //$NON-NLS-1$
	}

	/**
	 * id is an EINT attribute here as on SameOccurrenceSyncDTO; the two classes own separate
	 * features.
	 */
	public EAttribute getLocalChangeSyncDTO_Id() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("id"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_MoveType() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("moveType"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_Name() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_OriginalPath() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("originalPath"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_Path() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("path"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_ResultingPath() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("resultingPath"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_SandboxPath() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("sandboxPath"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_TargetVersionableItemId() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("targetVersionableItemId"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_TargetVersionableStateId() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("targetVersionableStateId"); //$NON-NLS-1$
	}

	public EAttribute getLocalChangeSyncDTO_VersionableItemType() {
		return (EAttribute) localChangeSyncDTOEClass.getEStructuralFeature("versionableItemType"); //$NON-NLS-1$
	}

	public EClass getLocalConflictSyncDTO() {
		return localConflictSyncDTOEClass;
	}

	/**
	 * Distinct from getConflictSyncDTO_ConflictTypeOutgoing even though the name is the same,
	 * because each lookup runs on its own EClass.
	 */
	public EAttribute getLocalConflictSyncDTO_ConflictTypeOutgoing() {
		return (EAttribute) localConflictSyncDTOEClass.getEStructuralFeature("conflictTypeOutgoing"); //$NON-NLS-1$
	}

	public EAttribute getLocalConflictSyncDTO_ConflictTypeProposed() {
		return (EAttribute) localConflictSyncDTOEClass.getEStructuralFeature("conflictTypeProposed"); //$NON-NLS-1$
	}

	public EClass getMergePatchDTO() {
		return mergePatchDTOEClass;
	}

	/**
	 * someHunksFailed and someHunksMatched are the only features of MergePatchDTO.
	 */
	public EAttribute getMergePatchDTO_SomeHunksFailed() {
		return (EAttribute) mergePatchDTOEClass.getEStructuralFeature("someHunksFailed"); //$NON-NLS-1$
	}

	public EAttribute getMergePatchDTO_SomeHunksMatched() {
		return (EAttribute) mergePatchDTOEClass.getEStructuralFeature("someHunksMatched"); //$NON-NLS-1$
	}

	public EClass getOslcLinkDTO() {
		return oslcLinkDTOEClass;
	}

	public EAttribute getOslcLinkDTO_LocalDescription() {
		return (EAttribute) oslcLinkDTOEClass.getEStructuralFeature("localDescription"); //$NON-NLS-1$
	}

	public EAttribute getOslcLinkDTO_ResolvedDescription() {
		return (EAttribute) oslcLinkDTOEClass.getEStructuralFeature("resolvedDescription"); //$NON-NLS-1$
	}

	/**
	 * targetUri is held as a plain string attribute.
	 */
	public EAttribute getOslcLinkDTO_TargetUri() {
		return (EAttribute) oslcLinkDTOEClass.getEStructuralFeature("targetUri"); //$NON-NLS-1$
	}

	public EClass getOutOfSyncComponentDTO() {
		return outOfSyncComponentDTOEClass;
	}

	public EAttribute getOutOfSyncComponentDTO_ComponentItemId() {
		return (EAttribute) outOfSyncComponentDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	/**
	 * outOfSyncSharesCount is the one EINT attribute in the out-of-sync classes.
	 */
	public EAttribute getOutOfSyncComponentDTO_OutOfSyncSharesCount() {
		return (EAttribute) outOfSyncComponentDTOEClass.getEStructuralFeature("outOfSyncSharesCount"); //$NON-NLS-1$
	}

	public EClass getOutOfSyncWorkspaceDTO() {
		return outOfSyncWorkspaceDTOEClass;
	}

	public EReference getOutOfSyncWorkspaceDTO_Components() {
		return (EReference) outOfSyncWorkspaceDTOEClass.getEStructuralFeature("components"); //$NON-NLS-1$
	}

	public EAttribute getOutOfSyncWorkspaceDTO_WorkspaceItemId() {
		return (EAttribute) outOfSyncWorkspaceDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}

	public EClass getOutOfSyncWorkspacesDTO() {
		return outOfSyncWorkspacesDTOEClass;
	}

	/**
	 * Top of the out-of-sync nesting: a list of OutOfSyncWorkspaceDTO.
	 */
	public EReference getOutOfSyncWorkspacesDTO_Workspaces() {
		return (EReference) outOfSyncWorkspacesDTOEClass.getEStructuralFeature("workspaces"); //$NON-NLS-1$
	}

	public EClass getPendingPatchesDTO() {
		return pendingPatchesDTOEClass;
	}

	/**
	 * Elements are ChangeSetSyncDTO objects, the same type used for change sets in the sync view.
	 */
	public EReference getPendingPatchesDTO_Patches() {
		return (EReference) pendingPatchesDTOEClass.getEStructuralFeature("patches"); //$NON-NLS-1$
	}

	public EClass getSameOccurrenceSyncDTO() {
		return sameOccurrenceSyncDTOEClass;
	}

	/**
	 * SameOccurrenceSyncDTO getters return one EINT and four EBOOLEAN attributes.
	 */
	public EAttribute getSameOccurrenceSyncDTO_Id() {
		return (EAttribute) sameOccurrenceSyncDTOEClass.getEStructuralFeature("id"); //$NON-NLS-1$
	}

	public EAttribute getSameOccurrenceSyncDTO_Incoming() {
		return (EAttribute) sameOccurrenceSyncDTOEClass.getEStructuralFeature("incoming"); //$NON-NLS-1$
	}

	public EAttribute getSameOccurrenceSyncDTO_Outgoing() {
		return (EAttribute) sameOccurrenceSyncDTOEClass.getEStructuralFeature("outgoing"); //$NON-NLS-1$
	}

	/**
	 * Cast to EAttribute because here suspended is a boolean, unlike the same-named reference on
	 * ComponentSyncDTO.
	 */
	public EAttribute getSameOccurrenceSyncDTO_Suspended() {
		return (EAttribute) sameOccurrenceSyncDTOEClass.getEStructuralFeature("suspended"); //$NON-NLS-1$
	}

	public EAttribute getSameOccurrenceSyncDTO_Unresolved() {
		return (EAttribute) sameOccurrenceSyncDTOEClass.getEStructuralFeature("unresolved"); //$NON-NLS-1$
	}

	public EClass getSameOccurrencesSyncDTO() {
		return sameOccurrencesSyncDTOEClass;
	}

	/**
	 * The only feature of SameOccurrencesSyncDTO.
	 */
	public EReference getSameOccurrencesSyncDTO_Occurrences() {
		return (EReference) sameOccurrencesSyncDTOEClass.getEStructuralFeature("occurrences"); //$NON-NLS-1$
	}

	/**
	 * SubComponentSyncDTO and SyncStatusDTO expose only their classes; no features are added to
	 * them here.
	 */
	public EClass getSubComponentSyncDTO() {
		return subComponentSyncDTOEClass;
	}

	public EClass getSyncStatusDTO() {
		return syncStatusDTOEClass;
	}

	public EClass getSyncViewDTO() {
		return syncViewDTOEClass;
	}

	/**
	 * The only feature of SyncViewDTO and the entry point into the workspace tree.
	 */
	public EReference getSyncViewDTO_Workspaces() {
		return (EReference) syncViewDTOEClass.getEStructuralFeature("workspaces"); //$NON-NLS-1$
	}

	public EClass getSyncViewFiltersDTO() {
		return syncViewFiltersDTOEClass;
	}

	/**
	 * Each filter getter has a Default twin that looks up a separate attribute of the same type.
	 */
	public EAttribute getSyncViewFiltersDTO_AllFlowTargets() {
		return (EAttribute) syncViewFiltersDTOEClass.getEStructuralFeature("allFlowTargets"); //$NON-NLS-1$
	}

	public EAttribute getSyncViewFiltersDTO_AllFlowTargetsDefault() {
		return (EAttribute) syncViewFiltersDTOEClass.getEStructuralFeature("allFlowTargetsDefault"); //$NON-NLS-1$
	}

	public EAttribute getSyncViewFiltersDTO_HideEmptyBaselines() {
		return (EAttribute) syncViewFiltersDTOEClass.getEStructuralFeature("hideEmptyBaselines"); //$NON-NLS-1$
	}

	public EAttribute getSyncViewFiltersDTO_HideEmptyBaselinesDefault() {
		return (EAttribute) syncViewFiltersDTOEClass.getEStructuralFeature("hideEmptyBaselinesDefault"); //$NON-NLS-1$
	}

	/**
	 * The change-count limit and its default are EINT attributes, while the other filters are
	 * EBOOLEAN.
	 */
	public EAttribute getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSet() {
		return (EAttribute) syncViewFiltersDTOEClass.getEStructuralFeature("maxNumberChangesShownInChangeSet"); //$NON-NLS-1$
	}

	public EAttribute getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSetDefault() {
		return (EAttribute) syncViewFiltersDTOEClass.getEStructuralFeature("maxNumberChangesShownInChangeSetDefault"); //$NON-NLS-1$
	}

	public EClass getUnresolvedFolderSyncDTO() {
		return unresolvedFolderSyncDTOEClass;
	}

	/**
	 * Both UnresolvedFolderSyncDTO getters return references: to ConflictSyncDTO here and to
	 * LocalChangeSyncDTO next.
	 */
	public EReference getUnresolvedFolderSyncDTO_Conflicts() {
		return (EReference) unresolvedFolderSyncDTOEClass.getEStructuralFeature("conflicts"); //$NON-NLS-1$
	}

	public EReference getUnresolvedFolderSyncDTO_LocalChanges() {
		return (EReference) unresolvedFolderSyncDTOEClass.getEStructuralFeature("localChanges"); //$NON-NLS-1$
	}

	/**
	 * Only the class is exposed; VerifyInSyncResultDTO gets no features in this package.
	 */
	public EClass getVerifyInSyncResultDTO() {
		return verifyInSyncResultDTOEClass;
	}

	public EClass getWorkItemSyncDTO() {
		return workItemSyncDTOEClass;
	}

	/**
	 * label and workItemItemId are the two string attributes of WorkItemSyncDTO.
	 */
	public EAttribute getWorkItemSyncDTO_Label() {
		return (EAttribute) workItemSyncDTOEClass.getEStructuralFeature("label"); //$NON-NLS-1$
	}

	public EAttribute getWorkItemSyncDTO_WorkItemItemId() {
		return (EAttribute) workItemSyncDTOEClass.getEStructuralFeature("workItemItemId"); //$NON-NLS-1$
	}

	public EClass getWorkspaceSyncDTO() {
		return workspaceSyncDTOEClass;
	}

	/**
	 * Leads from a workspace to its ComponentSyncDTO entries.
	 */
	public EReference getWorkspaceSyncDTO_Components() {
		return (EReference) workspaceSyncDTOEClass.getEStructuralFeature("components"); //$NON-NLS-1$
	}

	/**
	 * WorkspaceSyncDTO repeats several target names also on ComponentSyncDTO; each class owns its
	 * own attribute objects.
	 */
	public EAttribute getWorkspaceSyncDTO_RepositoryUrl() {
		return (EAttribute) workspaceSyncDTOEClass.getEStructuralFeature("repositoryUrl"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceSyncDTO_TargetRepositoryUrl() {
		return (EAttribute) workspaceSyncDTOEClass.getEStructuralFeature("targetRepositoryUrl"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceSyncDTO_TargetWorkspaceItemId() {
		return (EAttribute) workspaceSyncDTOEClass.getEStructuralFeature("targetWorkspaceItemId"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceSyncDTO_TargetWorkspaceName() {
		return (EAttribute) workspaceSyncDTOEClass.getEStructuralFeature("targetWorkspaceName"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceSyncDTO_WorkspaceItemId() {
		return (EAttribute) workspaceSyncDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}

	/**
	 * Last of the feature getters; like the others it repeats the name lookup on every call and
	 * does not cache the result.
	 */
	public EAttribute getWorkspaceSyncDTO_WorkspaceName() {
		return (EAttribute) workspaceSyncDTOEClass.getEStructuralFeature("workspaceName"); //$NON-NLS-1$
	}
}
