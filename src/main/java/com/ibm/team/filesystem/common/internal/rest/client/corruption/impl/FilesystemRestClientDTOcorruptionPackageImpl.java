/*
 * Defines the corruption model: two EClasses, one of them with two boolean attributes, created
 * once and reused. init returns a cached or registered package before building a new one, and
 * createPackageContents fills the EClass fields that the getters return. Attribute getters look
 * features up by name, so the names in createPackageContents and in the getters must stay equal.
 */
package com.ibm.team.filesystem.common.internal.rest.client.corruption.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionFactory;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionPackage;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.MetadataValidationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.RebuildCopyFileAreaDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the corruption DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOcorruptionPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOcorruptionPackage {

	private EClass metadataValidationResultDTOEClass;

	private EClass rebuildCopyFileAreaDTOEClass;

	private FilesystemRestClientDTOcorruptionPackageImpl() {
		// The factory is fetched here, so building the package first initialises the factory
		// interface, whose init asks the registry for a factory under the same URI.
		super(eNS_URI, FilesystemRestClientDTOcorruptionFactory.eINSTANCE);
	}

	private static FilesystemRestClientDTOcorruptionPackage instance;

	public static synchronized FilesystemRestClientDTOcorruptionPackage init() {
		if (instance != null) {
			return instance;
		}
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOcorruptionPackage) {
			instance = (FilesystemRestClientDTOcorruptionPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOcorruptionPackageImpl thePackage = new FilesystemRestClientDTOcorruptionPackageImpl();
		// instance is set before build runs, so a call to init made during building, on the same
		// thread holding the reentrant lock, returns this package rather than creating a second
		// one.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		metadataValidationResultDTOEClass = newClass("MetadataValidationResultDTO", MetadataValidationResultDTO.class, false); //$NON-NLS-1$
		rebuildCopyFileAreaDTOEClass = newClass("RebuildCopyFileAreaDTO", RebuildCopyFileAreaDTO.class, false); //$NON-NLS-1$
		// getRebuildCopyFileAreaDTO_IgnoredErrors finds this attribute by its string name;
		// renaming it here without changing that getter makes the getter return null.
		newAttribute(rebuildCopyFileAreaDTOEClass, "ignoredErrors", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(rebuildCopyFileAreaDTOEClass, "noDescriptorsFound", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
	}

	public EClass getMetadataValidationResultDTO() {
		// Null until createPackageContents has run.
		return metadataValidationResultDTOEClass;
	}

	public EClass getRebuildCopyFileAreaDTO() {
		return rebuildCopyFileAreaDTOEClass;
	}

	public EAttribute getRebuildCopyFileAreaDTO_IgnoredErrors() {
		return (EAttribute) rebuildCopyFileAreaDTOEClass.getEStructuralFeature("ignoredErrors"); //$NON-NLS-1$
	}

	public EAttribute getRebuildCopyFileAreaDTO_NoDescriptorsFound() {
		return (EAttribute) rebuildCopyFileAreaDTOEClass.getEStructuralFeature("noDescriptorsFound"); //$NON-NLS-1$
	}
}
