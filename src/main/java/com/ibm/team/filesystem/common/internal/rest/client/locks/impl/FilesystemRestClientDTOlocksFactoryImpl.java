/*
 * Creates the lock DTO implementation objects, both through typed create methods and through the
 * reflective create(EClass) that EMF's generic copy and load code calls. init prefers a factory
 * already registered for the package's namespace URI, so callers share one, and builds a fresh one
 * only otherwise. create matches by EClass identity against the package returned by getEPackage,
 * so it needs this factory's EPackage to be the built locks package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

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
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOlocksFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOlocksFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOlocksFactory init() {
		// getEFactory yields the factory of whatever package is registered under the URI, or null
		// when none is; the instanceof test covers both null and a factory of another type.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOlocksPackage.eNS_URI);
		if (registered instanceof FilesystemRestClientDTOlocksFactory) {
			return (FilesystemRestClientDTOlocksFactory) registered;
		}
		// A factory made here is not registered by this method.
		return new FilesystemRestClientDTOlocksFactoryImpl();
	}

	public FilesystemRestClientDTOlocksFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Comparison is by reference, so an EClass from another package instance, even one with
		// the same name, falls through to the exception; for example an EClass named LockEntryDTO
		// from a second copy of the model is rejected.
		FilesystemRestClientDTOlocksPackage pkg = getFilesystemRestClientDTOlocksPackage();
		if (eClass == pkg.getComponentLockReportDTO()) {
			return createComponentLockReportDTO();
		}
		if (eClass == pkg.getContributorNameDTO()) {
			return createContributorNameDTO();
		}
		if (eClass == pkg.getLockEntryDTO()) {
			return createLockEntryDTO();
		}
		if (eClass == pkg.getLockResourcesResultDTO()) {
			return createLockResourcesResultDTO();
		}
		if (eClass == pkg.getLockedResourcesDTO()) {
			return createLockedResourcesDTO();
		}
		if (eClass == pkg.getLockedShareableDTO()) {
			return createLockedShareableDTO();
		}
		if (eClass == pkg.getStreamLockReportDTO()) {
			return createStreamLockReportDTO();
		}
		if (eClass == pkg.getUnlockResourcesResultDTO()) {
			return createUnlockResourcesResultDTO();
		}
		if (eClass == pkg.getVersionableLockDTO()) {
			return createVersionableLockDTO();
		}
		// Reached for any EClass without a branch above, including one added to the package later
		// unless a matching branch is added here too.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ComponentLockReportDTO createComponentLockReportDTO() {
		return new ComponentLockReportDTOImpl();
	}

	public ContributorNameDTO createContributorNameDTO() {
		return new ContributorNameDTOImpl();
	}

	public LockEntryDTO createLockEntryDTO() {
		return new LockEntryDTOImpl();
	}

	public LockResourcesResultDTO createLockResourcesResultDTO() {
		return new LockResourcesResultDTOImpl();
	}

	public LockedResourcesDTO createLockedResourcesDTO() {
		return new LockedResourcesDTOImpl();
	}

	public LockedShareableDTO createLockedShareableDTO() {
		return new LockedShareableDTOImpl();
	}

	public StreamLockReportDTO createStreamLockReportDTO() {
		return new StreamLockReportDTOImpl();
	}

	public UnlockResourcesResultDTO createUnlockResourcesResultDTO() {
		return new UnlockResourcesResultDTOImpl();
	}

	public VersionableLockDTO createVersionableLockDTO() {
		return new VersionableLockDTOImpl();
	}

	public FilesystemRestClientDTOlocksPackage getFilesystemRestClientDTOlocksPackage() {
		// Casts the EPackage owned by this factory; create depends on it being the locks package.
		return (FilesystemRestClientDTOlocksPackage) getEPackage();
	}
}
