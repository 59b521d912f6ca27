/*
 * Defines the changeset DTO model at run time: it creates one EClass per DTO type, adds their
 * attributes and references, and serves them to the Impl classes and the factory. init() hands out
 * one shared instance. That instance is taken from the global EPackage registry when already
 * present, and built on first use otherwise. createPackageContents makes the local classes and
 * every feature typed by Ecore data types or local classes. createReferencesToOtherPackages adds
 * the features typed by classes of the core, resource, locks, sync and patch packages,
 * initializing those packages on the way. Feature getters look features up by name, so names must
 * match exactly.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.AddChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.AssociateChangeRequestInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CompleteChangeSetsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CreateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.RemoveChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredBaselineUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentConflictItemDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredWorkspaceUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoCheckedInChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoLocalChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoMergesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.locks.impl.FilesystemRestClientDTOlocksPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.patch.impl.FilesystemRestClientDTOpatchPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.resource.impl.FilesystemRestClientDTOresourcePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.sync.impl.FilesystemRestClientDTOsyncPackageImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the changeset DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOchangesetPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOchangesetPackage {

	/**
	 * Each EClass field starts null and is set once in createPackageContents. The EClass getters
	 * return these fields directly, so they return null if called before that hook runs.
	 */
	private EClass addChangeRequestDTOEClass;

	private EClass associateChangeRequestInfoDTOEClass;

	private EClass backupInShedDTOEClass;

	private EClass checkInResultDTOEClass;

	private EClass completeChangeSetsResultDTOEClass;

	private EClass createResultDTOEClass;

	private EClass deliverResultDTOEClass;

	private EClass discardResultDTOEClass;

	private EClass gapChangeSetsDTOEClass;

	private EClass nonAtomicCheckInDTOEClass;

	private EClass problemChangeSetsDTOEClass;

	private EClass removeChangeRequestDTOEClass;

	private EClass resumeResultDTOEClass;

	private EClass structuredBaselineUpdateReportDTOEClass;

	private EClass structuredComponentConflictItemDTOEClass;

	private EClass structuredComponentUpdateReportDTOEClass;

	private EClass structuredUpdateReportDTOEClass;

	private EClass structuredWorkspaceUpdateReportDTOEClass;

	private EClass suspendResultDTOEClass;

	private EClass undoCheckedInChangesResultDTOEClass;

	private EClass undoLocalChangesResultDTOEClass;

	private EClass undoMergesResultDTOEClass;

	/**
	 * This class has the most features, eighteen: nine added in createPackageContents and nine in
	 * createReferencesToOtherPackages.
	 */
	private EClass workspaceUpdateResultDTOEClass;

	/**
	 * Private, so init() is the only way to obtain an instance. It passes the namespace URI and
	 * the factory singleton to DTOPackageSupport.
	 */
	private FilesystemRestClientDTOchangesetPackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOchangesetFactory.eINSTANCE);
	}

	/**
	 * Shared by every caller of init() and guarded by the class lock that the synchronized init()
	 * holds.
	 */
	private static FilesystemRestClientDTOchangesetPackage instance;

	/**
	 * Synchronized on the class, so concurrent first calls build at most one package. Once the
	 * field is set, later calls return it without consulting the registry.
	 */
	public static synchronized FilesystemRestClientDTOchangesetPackage init() {
		if (instance != null) {
			return instance;
		}
		// Looks in the global registry by namespace URI first, so a package already registered
		// under that URI is reused rather than duplicated.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		// The instanceof test also rejects null and any other kind of EPackage registered under
		// the same URI. In both cases a new package is built.
		if (registered instanceof FilesystemRestClientDTOchangesetPackage) {
			instance = (FilesystemRestClientDTOchangesetPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOchangesetPackageImpl thePackage = new FilesystemRestClientDTOchangesetPackageImpl();
		// The instance is stored before build() runs. If anything during building calls init()
		// again on this thread, that call gets this same half-built object instead of constructing
		// a second one. Java monitors are reentrant, so the synchronized method does not deadlock
		// on such a call.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		// Name, prefix and URI come from constants of the package interface. The URI is the same
		// key init() uses for its registry lookup.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All 23 classes are created before any feature is added. Later newReference calls pass
		// these fields as target types, and a field whose class had not yet been created would
		// still be null.
		addChangeRequestDTOEClass = newClass("AddChangeRequestDTO", AddChangeRequestDTO.class, false); //$NON-NLS-1$
		associateChangeRequestInfoDTOEClass = newClass("AssociateChangeRequestInfoDTO", AssociateChangeRequestInfoDTO.class, false); //$NON-NLS-1$
		backupInShedDTOEClass = newClass("BackupInShedDTO", BackupInShedDTO.class, false); //$NON-NLS-1$
		checkInResultDTOEClass = newClass("CheckInResultDTO", CheckInResultDTO.class, false); //$NON-NLS-1$
		completeChangeSetsResultDTOEClass = newClass("CompleteChangeSetsResultDTO", CompleteChangeSetsResultDTO.class, false); //$NON-NLS-1$
		createResultDTOEClass = newClass("CreateResultDTO", CreateResultDTO.class, false); //$NON-NLS-1$
		deliverResultDTOEClass = newClass("DeliverResultDTO", DeliverResultDTO.class, false); //$NON-NLS-1$
		discardResultDTOEClass = newClass("DiscardResultDTO", DiscardResultDTO.class, false); //$NON-NLS-1$
		gapChangeSetsDTOEClass = newClass("GapChangeSetsDTO", GapChangeSetsDTO.class, false); //$NON-NLS-1$
		nonAtomicCheckInDTOEClass = newClass("NonAtomicCheckInDTO", NonAtomicCheckInDTO.class, false); //$NON-NLS-1$
		problemChangeSetsDTOEClass = newClass("ProblemChangeSetsDTO", ProblemChangeSetsDTO.class, false); //$NON-NLS-1$
		removeChangeRequestDTOEClass = newClass("RemoveChangeRequestDTO", RemoveChangeRequestDTO.class, false); //$NON-NLS-1$
		resumeResultDTOEClass = newClass("ResumeResultDTO", ResumeResultDTO.class, false); //$NON-NLS-1$
		structuredBaselineUpdateReportDTOEClass = newClass("StructuredBaselineUpdateReportDTO", StructuredBaselineUpdateReportDTO.class, false); //$NON-NLS-1$
		structuredComponentConflictItemDTOEClass = newClass("StructuredComponentConflictItemDTO", StructuredComponentConflictItemDTO.class, false); //$NON-NLS-1$
		structuredComponentUpdateReportDTOEClass = newClass("StructuredComponentUpdateReportDTO", StructuredComponentUpdateReportDTO.class, false); //$NON-NLS-1$
		structuredUpdateReportDTOEClass = newClass("StructuredUpdateReportDTO", StructuredUpdateReportDTO.class, false); //$NON-NLS-1$
		structuredWorkspaceUpdateReportDTOEClass = newClass("StructuredWorkspaceUpdateReportDTO", StructuredWorkspaceUpdateReportDTO.class, false); //$NON-NLS-1$
		suspendResultDTOEClass = newClass("SuspendResultDTO", SuspendResultDTO.class, false); //$NON-NLS-1$
		undoCheckedInChangesResultDTOEClass = newClass("UndoCheckedInChangesResultDTO", UndoCheckedInChangesResultDTO.class, false); //$NON-NLS-1$
		undoLocalChangesResultDTOEClass = newClass("UndoLocalChangesResultDTO", UndoLocalChangesResultDTO.class, false); //$NON-NLS-1$
		undoMergesResultDTOEClass = newClass("UndoMergesResultDTO", UndoMergesResultDTO.class, false); //$NON-NLS-1$
		workspaceUpdateResultDTOEClass = newClass("WorkspaceUpdateResultDTO", WorkspaceUpdateResultDTO.class, false); //$NON-NLS-1$
		// From here on, each call adds one feature to the named class. The last argument is true
		// for many-valued features and false for single values, as the Impl getters bear out:
		// changeSetsCommitted (true) is read as a List of String, while shedLocation (false) is
		// set as a single String.
		newAttribute(backupInShedDTOEClass, "shedLocation", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// backedUpToShed is added to eight result classes, and cancelled to the same eight. Each
		// call makes a separate feature, so each Impl must fetch its own class's feature, as
		// getCheckInResultDTO_BackedUpToShed and getDeliverResultDTO_BackedUpToShed do.
		newReference(checkInResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(checkInResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(checkInResultDTOEClass, "changeSetsCommitted", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(createResultDTOEClass, "changeSetItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(deliverResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(deliverResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(deliverResultDTOEClass, "componentsToFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(deliverResultDTOEClass, "flowToNonDefaultTarget", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// nonAtomicCheckInOffers targets NonAtomicCheckInDTO, a class with no features of its own,
		// so its entries carry no data beyond their type.
		newReference(deliverResultDTOEClass, "nonAtomicCheckInOffers", nonAtomicCheckInDTOEClass, true); //$NON-NLS-1$
		newReference(deliverResultDTOEClass, "structuredResult", structuredUpdateReportDTOEClass, true); //$NON-NLS-1$
		newReference(discardResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(discardResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// GapChangeSetsDTO and ProblemChangeSetsDTO share the names changeSetItemIds,
		// repositoryURL and workspaceItemId, but they are unrelated classes, each with its own
		// features and getters. Only the gap class adds handlingSuspended.
		newAttribute(gapChangeSetsDTOEClass, "changeSetItemIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(gapChangeSetsDTOEClass, "handlingSuspended", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(gapChangeSetsDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(gapChangeSetsDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(problemChangeSetsDTOEClass, "changeSetItemIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(problemChangeSetsDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(problemChangeSetsDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// The resume result gets activeChangeSetsOverlap but not activeChangeSets. The workspace
		// update result, further down, gets both, and each is typed by ProblemChangeSetsDTO.
		newReference(resumeResultDTOEClass, "activeChangeSetsOverlap", problemChangeSetsDTOEClass, true); //$NON-NLS-1$
		newReference(resumeResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(resumeResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(resumeResultDTOEClass, "gap", gapChangeSetsDTOEClass, true); //$NON-NLS-1$
		// baselineId is an EInt, so an unset value reads as 0. baselineItemId and baselineName are
		// strings and read as null until set.
		newAttribute(structuredBaselineUpdateReportDTOEClass, "baselineId", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(structuredBaselineUpdateReportDTOEClass, "baselineItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(structuredBaselineUpdateReportDTOEClass, "baselineName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(structuredComponentConflictItemDTOEClass, "conflictedItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// acceptedBaselines and baselines are two separate lists that hold the same
		// StructuredBaselineUpdateReportDTO type.
		newReference(structuredComponentUpdateReportDTOEClass, "acceptedBaselines", structuredBaselineUpdateReportDTOEClass, true); //$NON-NLS-1$
		newReference(structuredComponentUpdateReportDTOEClass, "baselines", structuredBaselineUpdateReportDTOEClass, true); //$NON-NLS-1$
		newAttribute(structuredComponentUpdateReportDTOEClass, "changeSetItemIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(structuredComponentUpdateReportDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(structuredComponentUpdateReportDTOEClass, "componentName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// The component report carries conflicts in two forms: conflictedItemIds as plain strings
		// and conflictedItems as StructuredComponentConflictItemDTO objects.
		newAttribute(structuredComponentUpdateReportDTOEClass, "conflictedItemIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newReference(structuredComponentUpdateReportDTOEClass, "conflictedItems", structuredComponentConflictItemDTOEClass, true); //$NON-NLS-1$
		// components links an update report to its per-component reports, which in turn link to
		// baseline reports and conflict items. Together these form a three-level tree.
		newReference(structuredUpdateReportDTOEClass, "components", structuredComponentUpdateReportDTOEClass, true); //$NON-NLS-1$
		newAttribute(structuredUpdateReportDTOEClass, "hasConflicts", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(structuredUpdateReportDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(structuredUpdateReportDTOEClass, "workspaceName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Makes StructuredWorkspaceUpdateReportDTO a subtype, so it inherits components,
		// hasConflicts, workspaceItemId and workspaceName. With repositoryName and repositoryUrl
		// added next, it has six features. This line must follow the newClass calls above, because
		// both fields have to be set by then.
		structuredWorkspaceUpdateReportDTOEClass.getESuperTypes().add(structuredUpdateReportDTOEClass);
		// repositoryUrl is spelled with lower-case "rl" here, unlike repositoryURL on the gap and
		// problem classes. Name lookups are case-sensitive, so each getter uses the spelling
		// declared for its class.
		newAttribute(structuredWorkspaceUpdateReportDTOEClass, "repositoryName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(structuredWorkspaceUpdateReportDTOEClass, "repositoryUrl", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(suspendResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(suspendResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(undoCheckedInChangesResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(undoCheckedInChangesResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(undoLocalChangesResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(undoLocalChangesResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// The workspace update result gets here its nine features that need only local types. Its
		// nine features typed by other packages' classes follow in
		// createReferencesToOtherPackages.
		newAttribute(workspaceUpdateResultDTOEClass, "acceptedSuspendedChanges", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "activeChangeSets", problemChangeSetsDTOEClass, true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "activeChangeSetsOverlap", problemChangeSetsDTOEClass, true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "backedUpToShed", backupInShedDTOEClass, true); //$NON-NLS-1$
		newAttribute(workspaceUpdateResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceUpdateResultDTOEClass, "changeSetsAlreadyInHistory", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "gap", gapChangeSetsDTOEClass, true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "nonAtomicCheckInOffers", nonAtomicCheckInDTOEClass, true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "structuredResult", structuredUpdateReportDTOEClass, true); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// These calls use the local EClass fields, so they rely on createPackageContents having
		// run first. Each target class comes from the other package's init(). shareable and the
		// later currentPatch are the only single-valued references added in this method.
		newReference(backupInShedDTOEClass, "shareable", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), false); //$NON-NLS-1$
		newReference(checkInResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(checkInResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		// configurationsWithUnCheckedInChanges is added to five result classes, each as its own
		// reference to the core package's ConfigurationDescriptorDTO.
		newReference(deliverResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(deliverResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
		newReference(deliverResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(deliverResultDTOEClass, "locksToRelease", FilesystemRestClientDTOlocksPackageImpl.init().getStreamLockReportDTO(), true); //$NON-NLS-1$
		newReference(deliverResultDTOEClass, "locksWereHeld", FilesystemRestClientDTOlocksPackageImpl.init().getStreamLockReportDTO(), true); //$NON-NLS-1$
		// outOfSyncShares appears on eight result classes, always typed by the core package's
		// ShareDTO.
		newReference(deliverResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(discardResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(discardResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(discardResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(resumeResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(resumeResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(resumeResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		// loadedShareables is the conflict item's only list. It holds ShareableDTO objects, the
		// same type that BackupInShedDTO references singly through shareable.
		newReference(structuredComponentConflictItemDTOEClass, "loadedShareables", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), true); //$NON-NLS-1$
		// acceptedChangeSets and currentPatch tie the component report to the sync and patch
		// packages. They are the only features here that use those two packages.
		newReference(structuredComponentUpdateReportDTOEClass, "acceptedChangeSets", FilesystemRestClientDTOsyncPackageImpl.init().getChangeSetSyncDTO(), true); //$NON-NLS-1$
		newReference(structuredComponentUpdateReportDTOEClass, "currentPatch", FilesystemRestClientDTOpatchPackageImpl.init().getCurrentPatchDTO(), false); //$NON-NLS-1$
		newReference(suspendResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(suspendResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(suspendResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(undoCheckedInChangesResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(undoLocalChangesResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		// The remaining nine are the workspace update result's features typed by other packages:
		// six ConfigurationDescriptorDTO lists, then encoding failures, line-delimiter failures
		// and out-of-sync shares.
		newReference(workspaceUpdateResultDTOEClass, "componentFlowAdditions", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "componentFlowDeletions", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "componentReplacementCandidates", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "componentsAdded", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "disconnectedComponents", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(workspaceUpdateResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
	}

	/**
	 * Returns the field set by createPackageContents. The factory compares this value by identity
	 * in create(EClass), so it must remain the same object for the life of the package.
	 */
	public EClass getAddChangeRequestDTO() {
		return addChangeRequestDTOEClass;
	}

	public EClass getAssociateChangeRequestInfoDTO() {
		return associateChangeRequestInfoDTOEClass;
	}

	/**
	 * The EClass that BackupInShedDTOImpl binds to. Eight result classes list its instances under
	 * backedUpToShed.
	 */
	public EClass getBackupInShedDTO() {
		return backupInShedDTOEClass;
	}

	/**
	 * Looks the feature up by name on every call and casts it. A name that differs from the one
	 * passed to newReference yields null; a feature created as an attribute would throw
	 * ClassCastException here.
	 */
	public EReference getBackupInShedDTO_Shareable() {
		return (EReference) backupInShedDTOEClass.getEStructuralFeature("shareable"); //$NON-NLS-1$
	}

	/**
	 * Cast to EAttribute because shedLocation was made with newAttribute. BackupInShedDTOImpl
	 * passes the result to eSet.
	 */
	public EAttribute getBackupInShedDTO_ShedLocation() {
		return (EAttribute) backupInShedDTOEClass.getEStructuralFeature("shedLocation"); //$NON-NLS-1$
	}

	public EClass getCheckInResultDTO() {
		return checkInResultDTOEClass;
	}

	public EReference getCheckInResultDTO_BackedUpToShed() {
		return (EReference) checkInResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	/**
	 * Each cancelled getter returns the attribute of its own class. Using DeliverResultDTO's
	 * cancelled on a CheckInResultDTO object would be rejected by eGet, because that feature does
	 * not belong to the object's class.
	 */
	public EAttribute getCheckInResultDTO_Cancelled() {
		return (EAttribute) checkInResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	/**
	 * This feature is an EAttribute even though it holds many values, because its element type is
	 * the EString data type, not a class.
	 */
	public EAttribute getCheckInResultDTO_ChangeSetsCommitted() {
		return (EAttribute) checkInResultDTOEClass.getEStructuralFeature("changeSetsCommitted"); //$NON-NLS-1$
	}

	public EReference getCheckInResultDTO_LineDelimiterFailures() {
		return (EReference) checkInResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	/**
	 * Typed by ShareDTO from the core package. The feature is added in
	 * createReferencesToOtherPackages, so this returns null before that hook runs.
	 */
	public EReference getCheckInResultDTO_OutOfSyncShares() {
		return (EReference) checkInResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getCompleteChangeSetsResultDTO() {
		return completeChangeSetsResultDTOEClass;
	}

	public EClass getCreateResultDTO() {
		return createResultDTOEClass;
	}

	/**
	 * The only feature of CreateResultDTO. CreateResultDTOImpl uses it both to read and to write
	 * the item id.
	 */
	public EAttribute getCreateResultDTO_ChangeSetItemId() {
		return (EAttribute) createResultDTOEClass.getEStructuralFeature("changeSetItemId"); //$NON-NLS-1$
	}

	/**
	 * Twelve features, six from each hook.
	 */
	public EClass getDeliverResultDTO() {
		return deliverResultDTOEClass;
	}

	public EReference getDeliverResultDTO_BackedUpToShed() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getDeliverResultDTO_Cancelled() {
		return (EAttribute) deliverResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	/**
	 * Found under the exact name componentsToFlow. DeliverResultDTOImpl only writes through it.
	 */
	public EAttribute getDeliverResultDTO_ComponentsToFlow() {
		return (EAttribute) deliverResultDTOEClass.getEStructuralFeature("componentsToFlow"); //$NON-NLS-1$
	}

	/**
	 * A reference rather than an attribute, because ConfigurationDescriptorDTO is an EClass of the
	 * core package; the cast to EReference depends on that.
	 */
	public EReference getDeliverResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	/**
	 * Entries are EncodingErrorDTO objects from the resource package. The same type serves the
	 * workspace update result's encodingFailures.
	 */
	public EReference getDeliverResultDTO_EncodingFailures() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EAttribute getDeliverResultDTO_FlowToNonDefaultTarget() {
		return (EAttribute) deliverResultDTOEClass.getEStructuralFeature("flowToNonDefaultTarget"); //$NON-NLS-1$
	}

	public EReference getDeliverResultDTO_LineDelimiterFailures() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	/**
	 * locksToRelease and locksWereHeld are looked up by separate names, so they return two
	 * different EReference objects even though both point at StreamLockReportDTO.
	 */
	public EReference getDeliverResultDTO_LocksToRelease() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("locksToRelease"); //$NON-NLS-1$
	}

	public EReference getDeliverResultDTO_LocksWereHeld() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("locksWereHeld"); //$NON-NLS-1$
	}

	public EReference getDeliverResultDTO_NonAtomicCheckInOffers() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("nonAtomicCheckInOffers"); //$NON-NLS-1$
	}

	public EReference getDeliverResultDTO_OutOfSyncShares() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	/**
	 * structuredResult is declared with StructuredUpdateReportDTO as its type, so it also accepts
	 * the workspace subtype.
	 */
	public EReference getDeliverResultDTO_StructuredResult() {
		return (EReference) deliverResultDTOEClass.getEStructuralFeature("structuredResult"); //$NON-NLS-1$
	}

	public EClass getDiscardResultDTO() {
		return discardResultDTOEClass;
	}

	public EReference getDiscardResultDTO_BackedUpToShed() {
		return (EReference) discardResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getDiscardResultDTO_Cancelled() {
		return (EAttribute) discardResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getDiscardResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) discardResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getDiscardResultDTO_LineDelimiterFailures() {
		return (EReference) discardResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getDiscardResultDTO_OutOfSyncShares() {
		return (EReference) discardResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getGapChangeSetsDTO() {
		return gapChangeSetsDTOEClass;
	}

	/**
	 * Belongs to the gap class only. getProblemChangeSetsDTO_ChangeSetItemIds returns the problem
	 * class's separate attribute of the same name.
	 */
	public EAttribute getGapChangeSetsDTO_ChangeSetItemIds() {
		return (EAttribute) gapChangeSetsDTOEClass.getEStructuralFeature("changeSetItemIds"); //$NON-NLS-1$
	}

	/**
	 * handlingSuspended exists only on GapChangeSetsDTO. It is an EBoolean and reads false when
	 * unset.
	 */
	public EAttribute getGapChangeSetsDTO_HandlingSuspended() {
		return (EAttribute) gapChangeSetsDTOEClass.getEStructuralFeature("handlingSuspended"); //$NON-NLS-1$
	}

	public EAttribute getGapChangeSetsDTO_RepositoryURL() {
		return (EAttribute) gapChangeSetsDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EAttribute getGapChangeSetsDTO_WorkspaceItemId() {
		return (EAttribute) gapChangeSetsDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}

	/**
	 * NonAtomicCheckInDTO has no features, so the package offers no feature getters for it.
	 */
	public EClass getNonAtomicCheckInDTO() {
		return nonAtomicCheckInDTOEClass;
	}

	/**
	 * Referenced by activeChangeSets and activeChangeSetsOverlap. Its changeSetItemIds is a
	 * many-valued string attribute.
	 */
	public EClass getProblemChangeSetsDTO() {
		return problemChangeSetsDTOEClass;
	}

	public EAttribute getProblemChangeSetsDTO_ChangeSetItemIds() {
		return (EAttribute) problemChangeSetsDTOEClass.getEStructuralFeature("changeSetItemIds"); //$NON-NLS-1$
	}

	public EAttribute getProblemChangeSetsDTO_RepositoryURL() {
		return (EAttribute) problemChangeSetsDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EAttribute getProblemChangeSetsDTO_WorkspaceItemId() {
		return (EAttribute) problemChangeSetsDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}

	public EClass getRemoveChangeRequestDTO() {
		return removeChangeRequestDTOEClass;
	}

	/**
	 * Seven features: four from the first hook and three from the second.
	 */
	public EClass getResumeResultDTO() {
		return resumeResultDTOEClass;
	}

	/**
	 * The resume result's overlap list. Its entries are ProblemChangeSetsDTO objects, like those
	 * in the workspace update result's two active-change-set lists.
	 */
	public EReference getResumeResultDTO_ActiveChangeSetsOverlap() {
		return (EReference) resumeResultDTOEClass.getEStructuralFeature("activeChangeSetsOverlap"); //$NON-NLS-1$
	}

	public EReference getResumeResultDTO_BackedUpToShed() {
		return (EReference) resumeResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getResumeResultDTO_Cancelled() {
		return (EAttribute) resumeResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getResumeResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) resumeResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	/**
	 * gap holds GapChangeSetsDTO entries. The resume result and the workspace update result are
	 * the only two classes with this feature.
	 */
	public EReference getResumeResultDTO_Gap() {
		return (EReference) resumeResultDTOEClass.getEStructuralFeature("gap"); //$NON-NLS-1$
	}

	public EReference getResumeResultDTO_LineDelimiterFailures() {
		return (EReference) resumeResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getResumeResultDTO_OutOfSyncShares() {
		return (EReference) resumeResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	/**
	 * Target of the component report's acceptedBaselines and baselines references.
	 */
	public EClass getStructuredBaselineUpdateReportDTO() {
		return structuredBaselineUpdateReportDTOEClass;
	}

	/**
	 * An EInt attribute, the only integer feature in the package; every other attribute is a
	 * string or a boolean.
	 */
	public EAttribute getStructuredBaselineUpdateReportDTO_BaselineId() {
		return (EAttribute) structuredBaselineUpdateReportDTOEClass.getEStructuralFeature("baselineId"); //$NON-NLS-1$
	}

	public EAttribute getStructuredBaselineUpdateReportDTO_BaselineItemId() {
		return (EAttribute) structuredBaselineUpdateReportDTOEClass.getEStructuralFeature("baselineItemId"); //$NON-NLS-1$
	}

	public EAttribute getStructuredBaselineUpdateReportDTO_BaselineName() {
		return (EAttribute) structuredBaselineUpdateReportDTOEClass.getEStructuralFeature("baselineName"); //$NON-NLS-1$
	}

	/**
	 * Target of conflictedItems. Its conflictedItemId attribute is a single string.
	 */
	public EClass getStructuredComponentConflictItemDTO() {
		return structuredComponentConflictItemDTOEClass;
	}

	public EAttribute getStructuredComponentConflictItemDTO_ConflictedItemId() {
		return (EAttribute) structuredComponentConflictItemDTOEClass.getEStructuralFeature("conflictedItemId"); //$NON-NLS-1$
	}

	/**
	 * Added in createReferencesToOtherPackages, so this returns null if called before that hook
	 * has run.
	 */
	public EReference getStructuredComponentConflictItemDTO_LoadedShareables() {
		return (EReference) structuredComponentConflictItemDTOEClass.getEStructuralFeature("loadedShareables"); //$NON-NLS-1$
	}

	/**
	 * Nine features: seven added in the first hook and two, acceptedChangeSets and currentPatch,
	 * added in the second.
	 */
	public EClass getStructuredComponentUpdateReportDTO() {
		return structuredComponentUpdateReportDTOEClass;
	}

	public EReference getStructuredComponentUpdateReportDTO_AcceptedBaselines() {
		return (EReference) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("acceptedBaselines"); //$NON-NLS-1$
	}

	/**
	 * Also added in the second hook, with its target type taken from the sync package.
	 */
	public EReference getStructuredComponentUpdateReportDTO_AcceptedChangeSets() {
		return (EReference) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("acceptedChangeSets"); //$NON-NLS-1$
	}

	public EReference getStructuredComponentUpdateReportDTO_Baselines() {
		return (EReference) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("baselines"); //$NON-NLS-1$
	}

	public EAttribute getStructuredComponentUpdateReportDTO_ChangeSetItemIds() {
		return (EAttribute) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("changeSetItemIds"); //$NON-NLS-1$
	}

	public EAttribute getStructuredComponentUpdateReportDTO_ComponentItemId() {
		return (EAttribute) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getStructuredComponentUpdateReportDTO_ComponentName() {
		return (EAttribute) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("componentName"); //$NON-NLS-1$
	}

	/**
	 * Strings that name conflicted items, kept apart from
	 * getStructuredComponentUpdateReportDTO_ConflictedItems, which holds objects.
	 */
	public EAttribute getStructuredComponentUpdateReportDTO_ConflictedItemIds() {
		return (EAttribute) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("conflictedItemIds"); //$NON-NLS-1$
	}

	public EReference getStructuredComponentUpdateReportDTO_ConflictedItems() {
		return (EReference) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("conflictedItems"); //$NON-NLS-1$
	}

	/**
	 * The only single-valued reference into the patch package. It holds one CurrentPatchDTO or
	 * null.
	 */
	public EReference getStructuredComponentUpdateReportDTO_CurrentPatch() {
		return (EReference) structuredComponentUpdateReportDTOEClass.getEStructuralFeature("currentPatch"); //$NON-NLS-1$
	}

	/**
	 * The deliver and workspace update results both reference this class through structuredResult,
	 * and the workspace report class extends it.
	 */
	public EClass getStructuredUpdateReportDTO() {
		return structuredUpdateReportDTOEClass;
	}

	/**
	 * Returns the feature of the base report class. The workspace report class inherits it, so
	 * this same object is the feature for both classes.
	 */
	public EReference getStructuredUpdateReportDTO_Components() {
		return (EReference) structuredUpdateReportDTOEClass.getEStructuralFeature("components"); //$NON-NLS-1$
	}

	public EAttribute getStructuredUpdateReportDTO_HasConflicts() {
		return (EAttribute) structuredUpdateReportDTOEClass.getEStructuralFeature("hasConflicts"); //$NON-NLS-1$
	}

	public EAttribute getStructuredUpdateReportDTO_WorkspaceItemId() {
		return (EAttribute) structuredUpdateReportDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}

	public EAttribute getStructuredUpdateReportDTO_WorkspaceName() {
		return (EAttribute) structuredUpdateReportDTOEClass.getEStructuralFeature("workspaceName"); //$NON-NLS-1$
	}

	/**
	 * Its EClass has six features, four of them inherited from the base report class.
	 */
	public EClass getStructuredWorkspaceUpdateReportDTO() {
		return structuredWorkspaceUpdateReportDTOEClass;
	}

	/**
	 * Looks up by name on the workspace report class. getEStructuralFeature also searches
	 * inherited features, but repositoryName is declared on this class itself.
	 */
	public EAttribute getStructuredWorkspaceUpdateReportDTO_RepositoryName() {
		return (EAttribute) structuredWorkspaceUpdateReportDTOEClass.getEStructuralFeature("repositoryName"); //$NON-NLS-1$
	}

	/**
	 * Spelled repositoryUrl, matching the newAttribute call. Asking this class for repositoryURL
	 * would return null.
	 */
	public EAttribute getStructuredWorkspaceUpdateReportDTO_RepositoryUrl() {
		return (EAttribute) structuredWorkspaceUpdateReportDTOEClass.getEStructuralFeature("repositoryUrl"); //$NON-NLS-1$
	}

	/**
	 * Five features: backedUpToShed and cancelled from the first hook, then configurations,
	 * line-delimiter failures and out-of-sync shares from the second.
	 */
	public EClass getSuspendResultDTO() {
		return suspendResultDTOEClass;
	}

	public EReference getSuspendResultDTO_BackedUpToShed() {
		return (EReference) suspendResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getSuspendResultDTO_Cancelled() {
		return (EAttribute) suspendResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getSuspendResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) suspendResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getSuspendResultDTO_LineDelimiterFailures() {
		return (EReference) suspendResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getSuspendResultDTO_OutOfSyncShares() {
		return (EReference) suspendResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getUndoCheckedInChangesResultDTO() {
		return undoCheckedInChangesResultDTOEClass;
	}

	/**
	 * UndoCheckedInChangesResultDTO and UndoLocalChangesResultDTO have the same three features,
	 * backedUpToShed, cancelled and outOfSyncShares, each defined separately for its class.
	 */
	public EReference getUndoCheckedInChangesResultDTO_BackedUpToShed() {
		return (EReference) undoCheckedInChangesResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getUndoCheckedInChangesResultDTO_Cancelled() {
		return (EAttribute) undoCheckedInChangesResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getUndoCheckedInChangesResultDTO_OutOfSyncShares() {
		return (EReference) undoCheckedInChangesResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getUndoLocalChangesResultDTO() {
		return undoLocalChangesResultDTOEClass;
	}

	public EReference getUndoLocalChangesResultDTO_BackedUpToShed() {
		return (EReference) undoLocalChangesResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getUndoLocalChangesResultDTO_Cancelled() {
		return (EAttribute) undoLocalChangesResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getUndoLocalChangesResultDTO_OutOfSyncShares() {
		return (EReference) undoLocalChangesResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	/**
	 * UndoMergesResultDTO has no features, so only its EClass is served.
	 */
	public EClass getUndoMergesResultDTO() {
		return undoMergesResultDTOEClass;
	}

	public EClass getWorkspaceUpdateResultDTO() {
		return workspaceUpdateResultDTOEClass;
	}

	/**
	 * The workspace update result's getters start here. They cover all eighteen of its features,
	 * each fetched by name from its EClass.
	 */
	public EAttribute getWorkspaceUpdateResultDTO_AcceptedSuspendedChanges() {
		return (EAttribute) workspaceUpdateResultDTOEClass.getEStructuralFeature("acceptedSuspendedChanges"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_ActiveChangeSets() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("activeChangeSets"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_ActiveChangeSetsOverlap() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("activeChangeSetsOverlap"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_BackedUpToShed() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceUpdateResultDTO_Cancelled() {
		return (EAttribute) workspaceUpdateResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	/**
	 * One of the workspace update result's three EBoolean attributes, together with
	 * acceptedSuspendedChanges and cancelled.
	 */
	public EAttribute getWorkspaceUpdateResultDTO_ChangeSetsAlreadyInHistory() {
		return (EAttribute) workspaceUpdateResultDTOEClass.getEStructuralFeature("changeSetsAlreadyInHistory"); //$NON-NLS-1$
	}

	/**
	 * From here down to OutOfSyncShares, every getter except those for gap and
	 * nonAtomicCheckInOffers returns a feature added in the second hook.
	 */
	public EReference getWorkspaceUpdateResultDTO_ComponentFlowAdditions() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("componentFlowAdditions"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_ComponentFlowDeletions() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("componentFlowDeletions"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_ComponentReplacementCandidates() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("componentReplacementCandidates"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_ComponentsAdded() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("componentsAdded"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_DisconnectedComponents() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("disconnectedComponents"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_EncodingFailures() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_Gap() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("gap"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_LineDelimiterFailures() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_NonAtomicCheckInOffers() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("nonAtomicCheckInOffers"); //$NON-NLS-1$
	}

	public EReference getWorkspaceUpdateResultDTO_OutOfSyncShares() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	/**
	 * The last feature getter. Like DeliverResultDTO's, this structuredResult is a list of
	 * StructuredUpdateReportDTO entries, defined separately for its class.
	 */
	public EReference getWorkspaceUpdateResultDTO_StructuredResult() {
		return (EReference) workspaceUpdateResultDTOEClass.getEStructuralFeature("structuredResult"); //$NON-NLS-1$
	}
}
