/*
 * Declares the Ecore model of the lock DTOs: constants naming the package, a shared instance, and
 * accessors returning each EClass and each of its attributes and references. The DTO
 * implementations read and write their values through these feature accessors on eINSTANCE, and
 * the factory compares incoming EClasses against the EClass accessors, so both depend on the
 * package having been built first.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks;

import com.ibm.team.filesystem.common.internal.rest.client.locks.impl.FilesystemRestClientDTOlocksPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the locks DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOlocksPackage extends EPackage {

	public static final String eNAME = "locks"; //$NON-NLS-1$

	/**
	 * Key under which both the package (Registry.get) and its factory (Registry.getEFactory) are
	 * looked up in the global EPackage registry.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.locks.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOlocks"; //$NON-NLS-1$

	/**
	 * Assigned when the interface is first initialized, which runs
	 * FilesystemRestClientDTOlocksPackageImpl.init; that returns a cached or already registered
	 * package, or builds a new one.
	 */
	public static final FilesystemRestClientDTOlocksPackage eINSTANCE = FilesystemRestClientDTOlocksPackageImpl.init();

	public EClass getComponentLockReportDTO();

	/**
	 * Features are returned by name from the built EClass, so each name must match the one given
	 * in createPackageContents.
	 */
	public EAttribute getComponentLockReportDTO_ComponentItemId();

	public EReference getComponentLockReportDTO_VersionableLocks();

	public EClass getContributorNameDTO();

	public EAttribute getContributorNameDTO_ContributorItemId();

	public EAttribute getContributorNameDTO_Name();

	public EClass getLockEntryDTO();

	public EClass getLockResourcesResultDTO();

	public EClass getLockedResourcesDTO();

	public EReference getLockedResourcesDTO_LockedShareables();

	public EReference getLockedResourcesDTO_Owners();

	public EReference getLockedResourcesDTO_TeamLocks();

	public EReference getLockedResourcesDTO_UserLocks();

	public EClass getLockedShareableDTO();

	public EReference getLockedShareableDTO_LockedShareable();

	public EClass getStreamLockReportDTO();

	public EReference getStreamLockReportDTO_ComponentLockReports();

	public EAttribute getStreamLockReportDTO_StreamItemId();

	public EAttribute getStreamLockReportDTO_StreamName();

	public EClass getUnlockResourcesResultDTO();

	public EAttribute getUnlockResourcesResultDTO_Cancelled();

	public EReference getUnlockResourcesResultDTO_CurrentUserDoesntOwnLocks();

	public EClass getVersionableLockDTO();

	public EAttribute getVersionableLockDTO_ContributorItemId();

	public EAttribute getVersionableLockDTO_VersionableItemId();
}
