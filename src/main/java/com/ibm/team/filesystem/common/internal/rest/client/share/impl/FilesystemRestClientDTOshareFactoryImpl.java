/*
 * Implements the share DTO factory. Its init returns the factory registered for the share
 * namespace URI, or a new one, and create maps each of the package's three EClasses to its DTO
 * implementation for EMF's reflective creation. The typed create methods build the Impl classes
 * directly, and the package is taken from the EPackage the factory is attached to.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share.impl;

import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOshareFactory;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOsharePackage;
import com.ibm.team.filesystem.common.internal.rest.client.share.MultipleSandboxShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOshareFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOshareFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOshareFactory init() {
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOsharePackage.eNS_URI);
		// The instanceof check also covers a null lookup result, which falls through to a new
		// factory.
		if (registered instanceof FilesystemRestClientDTOshareFactory) {
			return (FilesystemRestClientDTOshareFactory) registered;
		}
		return new FilesystemRestClientDTOshareFactoryImpl();
	}

	public FilesystemRestClientDTOshareFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		FilesystemRestClientDTOsharePackage pkg = getFilesystemRestClientDTOsharePackage();
		// EClasses are compared by identity against this factory's package, so an EClass from
		// another package instance does not match.
		if (eClass == pkg.getMultipleSandboxShareDTO()) {
			return createMultipleSandboxShareDTO();
		}
		if (eClass == pkg.getShareOverlapDTO()) {
			return createShareOverlapDTO();
		}
		if (eClass == pkg.getShareResultDTO()) {
			return createShareResultDTO();
		}
		// Any other EClass is rejected with an exception naming the class, rather than producing a
		// null result.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public MultipleSandboxShareDTO createMultipleSandboxShareDTO() {
		return new MultipleSandboxShareDTOImpl();
	}

	public ShareOverlapDTO createShareOverlapDTO() {
		return new ShareOverlapDTOImpl();
	}

	public ShareResultDTO createShareResultDTO() {
		return new ShareResultDTOImpl();
	}

	public FilesystemRestClientDTOsharePackage getFilesystemRestClientDTOsharePackage() {
		// The cast assumes that the attached EPackage is the share package.
		return (FilesystemRestClientDTOsharePackage) getEPackage();
	}
}
