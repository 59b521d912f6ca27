package com.ibm.team.filesystem.common.internal.rest.client.corruption;

import com.ibm.team.filesystem.common.internal.rest.client.corruption.impl.FilesystemRestClientDTOcorruptionPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The model of the corruption DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOcorruptionPackage extends EPackage {

	public static final String eNAME = "corruption"; //$NON-NLS-1$

	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.corruption.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOcorruption"; //$NON-NLS-1$

	public static final FilesystemRestClientDTOcorruptionPackage eINSTANCE = FilesystemRestClientDTOcorruptionPackageImpl.init();

	public EClass getMetadataValidationResultDTO();

	public EClass getRebuildCopyFileAreaDTO();

	public EAttribute getRebuildCopyFileAreaDTO_IgnoredErrors();

	public EAttribute getRebuildCopyFileAreaDTO_NoDescriptorsFound();
}
