/*
 * Builds the runtime Ecore model for the lock DTOs: nine EClasses, their string and boolean
 * attributes, the references between them, and one reference into the core REST package. init
 * keeps a single instance in a static field, first reusing a package already registered under the
 * namespace URI and otherwise constructing one and calling build, inherited from
 * DTOPackageSupport. The EClass fields are filled by createPackageContents, and the feature
 * getters then look features up by name on those EClasses, so before then the EClass getters
 * return null and the feature getters cannot work.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.locks.ComponentLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksFactory;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.UnlockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.VersionableLockDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the locks DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOlocksPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOlocksPackage {

	/**
	 * The EClasses are the only direct state; structural features live inside them and are found
	 * again by name.
	 */
	private EClass componentLockReportDTOEClass;

	private EClass contributorNameDTOEClass;

	private EClass lockEntryDTOEClass;

	private EClass lockResourcesResultDTOEClass;

	private EClass lockedResourcesDTOEClass;

	private EClass lockedShareableDTOEClass;

	private EClass streamLockReportDTOEClass;

	private EClass unlockResourcesResultDTOEClass;

	private EClass versionableLockDTOEClass;

	private FilesystemRestClientDTOlocksPackageImpl() {
		// Passes the namespace URI and the factory's shared instance to DTOPackageSupport; the
		// constructor is private so only init creates packages.
		super(eNS_URI, FilesystemRestClientDTOlocksFactory.eINSTANCE);
	}

	/**
	 * Cached result of init, guarded by the class lock that the synchronized init takes.
	 */
	private static FilesystemRestClientDTOlocksPackage instance;

	public static synchronized FilesystemRestClientDTOlocksPackage init() {
		// Every call after the first returns the cached package without touching the registry.
		if (instance != null) {
			return instance;
		}
		// A package already registered under the URI is adopted, so the registry and eINSTANCE
		// refer to one object.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOlocksPackage) {
			instance = (FilesystemRestClientDTOlocksPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOlocksPackageImpl thePackage = new FilesystemRestClientDTOlocksPackageImpl();
		// instance is set before build runs so that a call to init from the same thread during the
		// build, allowed because synchronized locks are reentrant, returns this package instead of
		// constructing a second one; that caller may get a package not yet fully built.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		// Name, prefix and URI come from the interface constants; the URI is the same one init and
		// the factory use for registry lookups.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All EClasses are created before any feature because features take other EClasses of the
		// package as their types, e.g. versionableLocks needs versionableLockDTOEClass, created
		// eight lines later, to exist.
		componentLockReportDTOEClass = newClass("ComponentLockReportDTO", ComponentLockReportDTO.class, false); //$NON-NLS-1$
		contributorNameDTOEClass = newClass("ContributorNameDTO", ContributorNameDTO.class, false); //$NON-NLS-1$
		lockEntryDTOEClass = newClass("LockEntryDTO", LockEntryDTO.class, false); //$NON-NLS-1$
		lockResourcesResultDTOEClass = newClass("LockResourcesResultDTO", LockResourcesResultDTO.class, false); //$NON-NLS-1$
		lockedResourcesDTOEClass = newClass("LockedResourcesDTO", LockedResourcesDTO.class, false); //$NON-NLS-1$
		lockedShareableDTOEClass = newClass("LockedShareableDTO", LockedShareableDTO.class, false); //$NON-NLS-1$
		streamLockReportDTOEClass = newClass("StreamLockReportDTO", StreamLockReportDTO.class, false); //$NON-NLS-1$
		unlockResourcesResultDTOEClass = newClass("UnlockResourcesResultDTO", UnlockResourcesResultDTO.class, false); //$NON-NLS-1$
		versionableLockDTOEClass = newClass("VersionableLockDTO", VersionableLockDTO.class, false); //$NON-NLS-1$
		// These names are the strings the feature getters below look up, so renaming one here
		// needs the same change in its getter.
		newAttribute(componentLockReportDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// The trailing true here and for every other reference backing a List getter contrasts
		// with false for each attribute and for the single-valued lockedShareable reference.
		newReference(componentLockReportDTOEClass, "versionableLocks", versionableLockDTOEClass, true); //$NON-NLS-1$
		newAttribute(contributorNameDTOEClass, "contributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorNameDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(lockedResourcesDTOEClass, "lockedShareables", lockedShareableDTOEClass, true); //$NON-NLS-1$
		newReference(lockedResourcesDTOEClass, "owners", contributorNameDTOEClass, true); //$NON-NLS-1$
		// teamLocks and userLocks share the StreamLockReportDTO type; only the feature tells the
		// two lists apart.
		newReference(lockedResourcesDTOEClass, "teamLocks", streamLockReportDTOEClass, true); //$NON-NLS-1$
		newReference(lockedResourcesDTOEClass, "userLocks", streamLockReportDTOEClass, true); //$NON-NLS-1$
		newReference(streamLockReportDTOEClass, "componentLockReports", componentLockReportDTOEClass, true); //$NON-NLS-1$
		newAttribute(streamLockReportDTOEClass, "streamItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(streamLockReportDTOEClass, "streamName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// cancelled is the only EBOOLEAN attribute; UnlockResourcesResultDTOImpl unboxes it from a
		// Boolean.
		newAttribute(unlockResourcesResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(unlockResourcesResultDTOEClass, "currentUserDoesntOwnLocks", lockEntryDTOEClass, true); //$NON-NLS-1$
		newAttribute(versionableLockDTOEClass, "contributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableLockDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// The one reference into another package, made in a separate step from the local features;
		// the core package is obtained through its own init and its ShareableDTO EClass is the
		// target type.
		newReference(lockedShareableDTOEClass, "lockedShareable", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), false); //$NON-NLS-1$
	}

	public EClass getComponentLockReportDTO() {
		// Returns the field as set by createPackageContents, or null before it has run.
		return componentLockReportDTOEClass;
	}

	public EAttribute getComponentLockReportDTO_ComponentItemId() {
		// Looks the feature up by name on each call rather than caching it; a name with no
		// matching feature gives null.
		return (EAttribute) componentLockReportDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EReference getComponentLockReportDTO_VersionableLocks() {
		return (EReference) componentLockReportDTOEClass.getEStructuralFeature("versionableLocks"); //$NON-NLS-1$
	}

	public EClass getContributorNameDTO() {
		return contributorNameDTOEClass;
	}

	public EAttribute getContributorNameDTO_ContributorItemId() {
		return (EAttribute) contributorNameDTOEClass.getEStructuralFeature("contributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getContributorNameDTO_Name() {
		return (EAttribute) contributorNameDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	public EClass getLockEntryDTO() {
		return lockEntryDTOEClass;
	}

	public EClass getLockResourcesResultDTO() {
		return lockResourcesResultDTOEClass;
	}

	public EClass getLockedResourcesDTO() {
		return lockedResourcesDTOEClass;
	}

	public EReference getLockedResourcesDTO_LockedShareables() {
		return (EReference) lockedResourcesDTOEClass.getEStructuralFeature("lockedShareables"); //$NON-NLS-1$
	}

	public EReference getLockedResourcesDTO_Owners() {
		return (EReference) lockedResourcesDTOEClass.getEStructuralFeature("owners"); //$NON-NLS-1$
	}

	public EReference getLockedResourcesDTO_TeamLocks() {
		return (EReference) lockedResourcesDTOEClass.getEStructuralFeature("teamLocks"); //$NON-NLS-1$
	}

	public EReference getLockedResourcesDTO_UserLocks() {
		return (EReference) lockedResourcesDTOEClass.getEStructuralFeature("userLocks"); //$NON-NLS-1$
	}

	public EClass getLockedShareableDTO() {
		return lockedShareableDTOEClass;
	}

	public EReference getLockedShareableDTO_LockedShareable() {
		// Exists only after createReferencesToOtherPackages has added it, unlike the other
		// features, which come from createPackageContents.
		return (EReference) lockedShareableDTOEClass.getEStructuralFeature("lockedShareable"); //$NON-NLS-1$
	}

	public EClass getStreamLockReportDTO() {
		return streamLockReportDTOEClass;
	}

	public EReference getStreamLockReportDTO_ComponentLockReports() {
		return (EReference) streamLockReportDTOEClass.getEStructuralFeature("componentLockReports"); //$NON-NLS-1$
	}

	public EAttribute getStreamLockReportDTO_StreamItemId() {
		return (EAttribute) streamLockReportDTOEClass.getEStructuralFeature("streamItemId"); //$NON-NLS-1$
	}

	public EAttribute getStreamLockReportDTO_StreamName() {
		return (EAttribute) streamLockReportDTOEClass.getEStructuralFeature("streamName"); //$NON-NLS-1$
	}

	public EClass getUnlockResourcesResultDTO() {
		return unlockResourcesResultDTOEClass;
	}

	public EAttribute getUnlockResourcesResultDTO_Cancelled() {
		return (EAttribute) unlockResourcesResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getUnlockResourcesResultDTO_CurrentUserDoesntOwnLocks() {
		return (EReference) unlockResourcesResultDTOEClass.getEStructuralFeature("currentUserDoesntOwnLocks"); //$NON-NLS-1$
	}

	public EClass getVersionableLockDTO() {
		return versionableLockDTOEClass;
	}

	public EAttribute getVersionableLockDTO_ContributorItemId() {
		// Same name as ContributorNameDTO's contributorItemId, but a separate feature of a
		// different EClass, so the two getters return distinct objects.
		return (EAttribute) versionableLockDTOEClass.getEStructuralFeature("contributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getVersionableLockDTO_VersionableItemId() {
		return (EAttribute) versionableLockDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}
}
