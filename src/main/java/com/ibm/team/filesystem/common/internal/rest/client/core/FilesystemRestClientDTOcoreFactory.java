/*
 * Declares one create method per core DTO and a getter for the core package those DTOs are
 * modelled in; callers obtain instances through eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcoreFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the core DTOs.
 */
public interface FilesystemRestClientDTOcoreFactory extends EFactory {

	/**
	 * Created once, when this interface is first initialized, by the implementation class's init
	 * method; every caller shares that instance.
	 */
	public static final FilesystemRestClientDTOcoreFactory eINSTANCE = FilesystemRestClientDTOcoreFactoryImpl.init();

	public BaselineDTO createBaselineDTO();

	public BaselineSetDTO createBaselineSetDTO();

	public ChangeSetDTO createChangeSetDTO();

	public ComponentHierarchyDTO createComponentHierarchyDTO();

	public ConfigurationDescriptorDTO createConfigurationDescriptorDTO();

	public ConnectionDescriptorDTO createConnectionDescriptorDTO();

	public ContributorDTO createContributorDTO();

	public PathDTO createPathDTO();

	public SandboxDTO createSandboxDTO();

	public ShareDTO createShareDTO();

	public ShareableDTO createShareableDTO();

	public SubComponentInfoDTO createSubComponentInfoDTO();

	public TeamRepositoriesDTO createTeamRepositoriesDTO();

	public TeamRepositoryDTO createTeamRepositoryDTO();

	public WorkspaceFlowEntryDTO createWorkspaceFlowEntryDTO();

	/**
	 * Returns the package whose EClasses describe the DTOs this factory makes.
	 */
	public FilesystemRestClientDTOcorePackage getFilesystemRestClientDTOcorePackage();
}
