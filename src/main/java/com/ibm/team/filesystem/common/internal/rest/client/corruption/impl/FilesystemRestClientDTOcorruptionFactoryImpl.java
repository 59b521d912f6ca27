/*
 * Makes the corruption DTOs, either directly through the create methods or reflectively from an
 * EClass of the package. init hands back any factory already registered for the namespace URI, so
 * the registry's factory wins over a fresh one. create relies on the factory being attached to its
 * package, since it compares against that package's EClasses.
 */
package com.ibm.team.filesystem.common.internal.rest.client.corruption.impl;

import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionFactory;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionPackage;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.MetadataValidationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.RebuildCopyFileAreaDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOcorruptionFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOcorruptionFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOcorruptionFactory init() {
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOcorruptionPackage.eNS_URI);
		// instanceof also rejects null, so with nothing registered, or with a factory of another
		// type, a new one is built.
		if (registered instanceof FilesystemRestClientDTOcorruptionFactory) {
			return (FilesystemRestClientDTOcorruptionFactory) registered;
		}
		return new FilesystemRestClientDTOcorruptionFactoryImpl();
	}

	public FilesystemRestClientDTOcorruptionFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		FilesystemRestClientDTOcorruptionPackage pkg = getFilesystemRestClientDTOcorruptionPackage();
		// EClasses are matched by identity, so an EClass of the same name from another package
		// instance falls through to the exception.
		if (eClass == pkg.getMetadataValidationResultDTO()) {
			return createMetadataValidationResultDTO();
		}
		if (eClass == pkg.getRebuildCopyFileAreaDTO()) {
			return createRebuildCopyFileAreaDTO();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public MetadataValidationResultDTO createMetadataValidationResultDTO() {
		return new MetadataValidationResultDTOImpl();
	}

	public RebuildCopyFileAreaDTO createRebuildCopyFileAreaDTO() {
		return new RebuildCopyFileAreaDTOImpl();
	}

	public FilesystemRestClientDTOcorruptionPackage getFilesystemRestClientDTOcorruptionPackage() {
		// The cast assumes the attached package is the corruption package; with no package
		// attached this returns null, and create then fails on its first comparison.
		return (FilesystemRestClientDTOcorruptionPackage) getEPackage();
	}
}
