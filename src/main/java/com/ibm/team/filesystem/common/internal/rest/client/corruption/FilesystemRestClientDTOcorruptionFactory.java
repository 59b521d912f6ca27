/*
 * Declares the creators of the two corruption DTOs; eINSTANCE comes from
 * FilesystemRestClientDTOcorruptionFactoryImpl.init, which reuses a factory registered for the
 * package namespace URI before making a new one.
 */
package com.ibm.team.filesystem.common.internal.rest.client.corruption;

import com.ibm.team.filesystem.common.internal.rest.client.corruption.impl.FilesystemRestClientDTOcorruptionFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the corruption DTOs.
 */
public interface FilesystemRestClientDTOcorruptionFactory extends EFactory {

	public static final FilesystemRestClientDTOcorruptionFactory eINSTANCE = FilesystemRestClientDTOcorruptionFactoryImpl.init();

	public MetadataValidationResultDTO createMetadataValidationResultDTO();

	public RebuildCopyFileAreaDTO createRebuildCopyFileAreaDTO();

	public FilesystemRestClientDTOcorruptionPackage getFilesystemRestClientDTOcorruptionPackage();
}
