/*
 * Describes the core DTOs as an EMF package: one getter per EClass, followed by getters for that
 * class's features, with EAttribute for plain values and EReference for links to other DTOs. The
 * DTO implementations fetch a feature from eINSTANCE on each accessor call and pass it to eGet or
 * eSet, so these getters are the only link between a DTO's Java methods and its stored values. The
 * name, namespace URI and prefix identify the package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the core DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOcorePackage extends EPackage {

	public static final String eNAME = "core"; //$NON-NLS-1$

	/**
	 * EMF looks packages up by their namespace URI, so changing this value separates this model
	 * from anything that still refers to the old URI.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.core.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOcore"; //$NON-NLS-1$

	/**
	 * Set once by the implementation's init when this interface is first initialized. The DTO
	 * implementations read it on every call, so the first accessor call triggers that
	 * initialization if nothing else has.
	 */
	public static final FilesystemRestClientDTOcorePackage eINSTANCE = FilesystemRestClientDTOcorePackageImpl.init();

	public EClass getBaselineDTO();

	public EAttribute getBaselineDTO_Comment();

	public EAttribute getBaselineDTO_ComponentItemId();

	public EAttribute getBaselineDTO_CreationDate();

	public EAttribute getBaselineDTO_CreatorContributorItemId();

	public EAttribute getBaselineDTO_CreatorContributorName();

	public EAttribute getBaselineDTO_Id();

	public EAttribute getBaselineDTO_ItemId();

	public EAttribute getBaselineDTO_ModifiedDate();

	public EAttribute getBaselineDTO_ModifierContributorItemId();

	public EAttribute getBaselineDTO_ModifierContributorName();

	public EAttribute getBaselineDTO_Name();

	public EAttribute getBaselineDTO_RepositoryURL();

	public EClass getBaselineSetDTO();

	/**
	 * Holds many string values, which is why BaselineSetDTO returns a List<String> for it rather
	 * than a setter pair.
	 */
	public EAttribute getBaselineSetDTO_BaselineItemIds();

	public EAttribute getBaselineSetDTO_Comment();

	public EAttribute getBaselineSetDTO_CreationDate();

	public EAttribute getBaselineSetDTO_CreatorContributorItemId();

	public EAttribute getBaselineSetDTO_ItemId();

	public EAttribute getBaselineSetDTO_ModifiedDate();

	public EAttribute getBaselineSetDTO_ModifierContributorItemId();

	public EAttribute getBaselineSetDTO_Name();

	public EAttribute getBaselineSetDTO_OwnerWorkspaceItemId();

	public EAttribute getBaselineSetDTO_RepositoryURL();

	public EClass getChangeSetDTO();

	public EAttribute getChangeSetDTO_ItemId();

	public EClass getComponentHierarchyDTO();

	public EClass getConfigurationDescriptorDTO();

	public EAttribute getConfigurationDescriptorDTO_ComponentItemId();

	/**
	 * An EReference rather than an EAttribute because its value is another DTO, a
	 * ConnectionDescriptorDTO.
	 */
	public EReference getConfigurationDescriptorDTO_Connection();

	public EClass getConnectionDescriptorDTO();

	public EAttribute getConnectionDescriptorDTO_ContextItemId();

	/**
	 * Declared here even though ConnectionDescriptorDTO offers only a setter for it.
	 */
	public EAttribute getConnectionDescriptorDTO_IsWorkspaceContext();

	public EAttribute getConnectionDescriptorDTO_RepositoryURL();

	public EClass getContributorDTO();

	public EAttribute getContributorDTO_ContributorItemId();

	public EAttribute getContributorDTO_EmailAddress();

	public EAttribute getContributorDTO_FullName();

	public EAttribute getContributorDTO_UserId();

	public EClass getPathDTO();

	public EAttribute getPathDTO_Segments();

	public EClass getSandboxDTO();

	/**
	 * References a list of ShareDTO, returned through SandboxDTO.getAllShares.
	 */
	public EReference getSandboxDTO_AllShares();

	public EAttribute getSandboxDTO_CaseSensitive();

	public EAttribute getSandboxDTO_Corrupted();

	public EAttribute getSandboxDTO_SandboxPath();

	public EClass getShareDTO();

	public EAttribute getShareDTO_ComponentItemId();

	public EAttribute getShareDTO_ComponentName();

	public EAttribute getShareDTO_ContextItemId();

	public EAttribute getShareDTO_ContextName();

	public EAttribute getShareDTO_IsWorkspaceContext();

	/**
	 * Points to a PathDTO, whose segments feature holds the path parts as strings.
	 */
	public EReference getShareDTO_Path();

	public EAttribute getShareDTO_RepositoryId();

	public EAttribute getShareDTO_RepositoryURL();

	public EAttribute getShareDTO_RootVersionableItemId();

	public EAttribute getShareDTO_RootVersionableItemType();

	public EAttribute getShareDTO_SandboxPath();

	public EClass getShareableDTO();

	public EAttribute getShareableDTO_SandboxPath();

	public EClass getSubComponentInfoDTO();

	public EClass getTeamRepositoriesDTO();

	/**
	 * Many-valued reference to TeamRepositoryDTO objects.
	 */
	public EReference getTeamRepositoriesDTO_Repositories();

	public EClass getTeamRepositoryDTO();

	public EAttribute getTeamRepositoryDTO_ConnectionTimeout();

	public EAttribute getTeamRepositoryDTO_ContributorItemIdLoggedInContributor();

	/**
	 * The error state is split into three boolean attributes, Auth, IO and None, rather than one
	 * value. Nothing here ties them together, so keeping only one of them true is up to whoever
	 * sets them.
	 */
	public EAttribute getTeamRepositoryDTO_ErrorStateAuth();

	public EAttribute getTeamRepositoryDTO_ErrorStateIO();

	public EAttribute getTeamRepositoryDTO_ErrorStateNone();

	public EAttribute getTeamRepositoryDTO_LastError();

	public EAttribute getTeamRepositoryDTO_Name();

	public EAttribute getTeamRepositoryDTO_RepositoryItemIdId();

	public EAttribute getTeamRepositoryDTO_RepositoryURI();

	/**
	 * Login state likewise uses four separate booleans.
	 */
	public EAttribute getTeamRepositoryDTO_StateLoggedIn();

	public EAttribute getTeamRepositoryDTO_StateLoggedOut();

	public EAttribute getTeamRepositoryDTO_StateLoggingIn();

	public EAttribute getTeamRepositoryDTO_StateLoggingOut();

	public EAttribute getTeamRepositoryDTO_UserId();

	public EClass getWorkspaceFlowEntryDTO();

	public EAttribute getWorkspaceFlowEntryDTO_CurrentFlow();

	public EAttribute getWorkspaceFlowEntryDTO_CurrentIncomingFlow();

	public EAttribute getWorkspaceFlowEntryDTO_CurrentOutgoingFlow();

	public EAttribute getWorkspaceFlowEntryDTO_DefaultFlow();

	public EAttribute getWorkspaceFlowEntryDTO_DefaultIncomingFlow();

	public EAttribute getWorkspaceFlowEntryDTO_DefaultOutgoingFlow();

	public EAttribute getWorkspaceFlowEntryDTO_RepositoryURL();

	/**
	 * A list of component item ids, surfaced by WorkspaceFlowEntryDTO.getScopedComponentItemIds.
	 */
	public EAttribute getWorkspaceFlowEntryDTO_ScopedComponentItemIds();

	public EAttribute getWorkspaceFlowEntryDTO_WorkspaceItemId();
}
