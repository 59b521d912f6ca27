/*
 * Declares the factory that makes the three share DTOs. Its eINSTANCE is bound at class load to
 * the factory that FilesystemRestClientDTOshareFactoryImpl.init() returns.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share;

import com.ibm.team.filesystem.common.internal.rest.client.share.impl.FilesystemRestClientDTOshareFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the share DTOs.
 */
public interface FilesystemRestClientDTOshareFactory extends EFactory {

	/**
	 * Holds the factory found in the EMF package registry when one is registered, or else a newly
	 * made one.
	 */
	public static final FilesystemRestClientDTOshareFactory eINSTANCE = FilesystemRestClientDTOshareFactoryImpl.init();

	public MultipleSandboxShareDTO createMultipleSandboxShareDTO();

	public ShareOverlapDTO createShareOverlapDTO();

	public ShareResultDTO createShareResultDTO();

	public FilesystemRestClientDTOsharePackage getFilesystemRestClientDTOsharePackage();
}
