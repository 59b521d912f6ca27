/*
 * Declares one creator for each of the eleven load DTOs, from collisions and load locations to
 * load and unload results, plus access to the load package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load;

import com.ibm.team.filesystem.common.internal.rest.client.load.impl.FilesystemRestClientDTOloadFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the load DTOs.
 */
public interface FilesystemRestClientDTOloadFactory extends EFactory {

	/**
	 * Initialised once, when the interface is first used, by calling
	 * FilesystemRestClientDTOloadFactoryImpl.init(); every caller shares that value.
	 */
	public static final FilesystemRestClientDTOloadFactory eINSTANCE = FilesystemRestClientDTOloadFactoryImpl.init();

	public CollisionDTO createCollisionDTO();

	public InvalidLoadRequestDTO createInvalidLoadRequestDTO();

	public LoadFileOperationResultDTO createLoadFileOperationResultDTO();

	public LoadFileResultDTO createLoadFileResultDTO();

	public LoadLocationDTO createLoadLocationDTO();

	public LoadResultDTO createLoadResultDTO();

	public MultipleSandboxLoadDTO createMultipleSandboxLoadDTO();

	public RemovedShareDTO createRemovedShareDTO();

	public SandboxLoadRulesResultDTO createSandboxLoadRulesResultDTO();

	public ShareToLoadDTO createShareToLoadDTO();

	public UnLoadResultDTO createUnLoadResultDTO();

	public FilesystemRestClientDTOloadPackage getFilesystemRestClientDTOloadPackage();
}
