/*
 * Declares the factory for the workspace DTOs, with one create method per DTO type plus access to
 * the package that describes them.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.impl.FilesystemRestClientDTOworkspaceFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the workspace DTOs.
 */
public interface FilesystemRestClientDTOworkspaceFactory extends EFactory {

	/**
	 * Set once, when the interface is first initialized, from the implementation's init(). Callers
	 * share this instance rather than constructing a factory.
	 */
	public static final FilesystemRestClientDTOworkspaceFactory eINSTANCE = FilesystemRestClientDTOworkspaceFactoryImpl.init();

	public BaselineCustomAttributesDTO createBaselineCustomAttributesDTO();

	public ChangeSetCustomAttributesDTO createChangeSetCustomAttributesDTO();

	public ComponentCustomAttributesDTO createComponentCustomAttributesDTO();

	public CreateBaselineResultDTO createCreateBaselineResultDTO();

	public CreateBaselineSetResultDTO createCreateBaselineSetResultDTO();

	public DeleteFoldersInWorkspaceResultDTO createDeleteFoldersInWorkspaceResultDTO();

	public GetWorkspaceDetailsErrorDTO createGetWorkspaceDetailsErrorDTO();

	public MoveFoldersInWorkspaceResultDTO createMoveFoldersInWorkspaceResultDTO();

	public WorkspaceCustomAttributesDTO createWorkspaceCustomAttributesDTO();

	/**
	 * Links the factory back to the package whose EClasses describe the objects it creates.
	 */
	public FilesystemRestClientDTOworkspacePackage getFilesystemRestClientDTOworkspacePackage();
}
