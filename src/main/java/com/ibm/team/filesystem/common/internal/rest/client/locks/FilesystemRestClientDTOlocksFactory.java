/*
 * Declares a creator for each of the nine locks DTO types and gives access to the locks package.
 * All callers share one instance, eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks;

import com.ibm.team.filesystem.common.internal.rest.client.locks.impl.FilesystemRestClientDTOlocksFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the locks DTOs.
 */
public interface FilesystemRestClientDTOlocksFactory extends EFactory {

	/**
	 * Set once, when the interface is initialized, to whatever
	 * FilesystemRestClientDTOlocksFactoryImpl.init() returns, so every reader of eINSTANCE shares
	 * that object.
	 */
	public static final FilesystemRestClientDTOlocksFactory eINSTANCE = FilesystemRestClientDTOlocksFactoryImpl.init();

	public ComponentLockReportDTO createComponentLockReportDTO();

	public ContributorNameDTO createContributorNameDTO();

	public LockEntryDTO createLockEntryDTO();

	public LockResourcesResultDTO createLockResourcesResultDTO();

	public LockedResourcesDTO createLockedResourcesDTO();

	public LockedShareableDTO createLockedShareableDTO();

	public StreamLockReportDTO createStreamLockReportDTO();

	public UnlockResourcesResultDTO createUnlockResourcesResultDTO();

	public VersionableLockDTO createVersionableLockDTO();

	public FilesystemRestClientDTOlocksPackage getFilesystemRestClientDTOlocksPackage();
}
