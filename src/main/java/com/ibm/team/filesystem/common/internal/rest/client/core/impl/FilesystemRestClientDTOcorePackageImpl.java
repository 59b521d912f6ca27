/*
 * Builds and holds the metamodel of the core REST client DTOs: fifteen EClasses with their
 * attributes and references, which the DTO Impl classes read and write reflectively. init hands
 * out one shared package, preferring a cached or registered one and otherwise constructing this
 * class and calling build(). createPackageContents, an override of the superclass method, sets the
 * package's name, prefix and namespace URI and creates the classes and features through superclass
 * helpers, keeping the EClasses in fields. The feature getters keep no fields: each looks its
 * feature up by name on every call, so those names must match the ones passed to newAttribute and
 * newReference exactly.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ChangeSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ComponentHierarchyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConnectionDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SubComponentInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the core DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOcorePackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOcorePackage {

	/**
	 * The EClass fields are assigned only in createPackageContents and stay null until it runs, so
	 * the class getters return null on a package that has not been filled.
	 */
	private EClass baselineDTOEClass;

	private EClass baselineSetDTOEClass;

	private EClass changeSetDTOEClass;

	/**
	 * Gets no features in createPackageContents, which is why ComponentHierarchyDTOImpl has no
	 * accessors.
	 */
	private EClass componentHierarchyDTOEClass;

	private EClass configurationDescriptorDTOEClass;

	/**
	 * Target type of ConfigurationDescriptorDTO's connection reference.
	 */
	private EClass connectionDescriptorDTOEClass;

	private EClass contributorDTOEClass;

	/**
	 * Target type of ShareDTO's path reference.
	 */
	private EClass pathDTOEClass;

	private EClass sandboxDTOEClass;

	/**
	 * Target type of SandboxDTO's allShares reference.
	 */
	private EClass shareDTOEClass;

	private EClass shareableDTOEClass;

	/**
	 * Also gets no features, so only the EClass itself is exposed.
	 */
	private EClass subComponentInfoDTOEClass;

	private EClass teamRepositoriesDTOEClass;

	/**
	 * Target type of TeamRepositoriesDTO's repositories reference.
	 */
	private EClass teamRepositoryDTOEClass;

	private EClass workspaceFlowEntryDTOEClass;

	/**
	 * Private, so init is the only place in this class that constructs a package; the namespace
	 * URI and the factory singleton go to the superclass constructor.
	 */
	private FilesystemRestClientDTOcorePackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOcoreFactory.eINSTANCE);
	}

	/**
	 * Cached result of init; only the static synchronized init assigns it, so it is read and
	 * written under the class lock.
	 */
	private static FilesystemRestClientDTOcorePackage instance;

	/**
	 * Resolution order is the cached instance, then a package of this interface already registered
	 * under eNS_URI, then a newly built one; once any of these is cached, later calls skip the
	 * registry.
	 */
	public static synchronized FilesystemRestClientDTOcorePackage init() {
		if (instance != null) {
			return instance;
		}
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		// instanceof also rejects null and a package of another type registered under the same
		// URI; in either case a new package is built.
		if (registered instanceof FilesystemRestClientDTOcorePackage) {
			instance = (FilesystemRestClientDTOcorePackage) registered;
			return instance;
		}
		FilesystemRestClientDTOcorePackageImpl thePackage = new FilesystemRestClientDTOcorePackageImpl();
		// instance is set before build() runs, so if building calls init again on the same thread
		// (the lock is reentrant) it gets this package back instead of constructing a second one.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		// Setting the namespace URI to eNS_URI makes this package match the key that init here and
		// the factory's init look up in EPackage.Registry.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All fifteen EClasses are created before any feature, because the newReference calls
		// below take the target EClass field, such as connectionDescriptorDTOEClass, and would get
		// null if it were not set yet.
		baselineDTOEClass = newClass("BaselineDTO", BaselineDTO.class, false); //$NON-NLS-1$
		baselineSetDTOEClass = newClass("BaselineSetDTO", BaselineSetDTO.class, false); //$NON-NLS-1$
		changeSetDTOEClass = newClass("ChangeSetDTO", ChangeSetDTO.class, false); //$NON-NLS-1$
		componentHierarchyDTOEClass = newClass("ComponentHierarchyDTO", ComponentHierarchyDTO.class, false); //$NON-NLS-1$
		configurationDescriptorDTOEClass = newClass("ConfigurationDescriptorDTO", ConfigurationDescriptorDTO.class, false); //$NON-NLS-1$
		connectionDescriptorDTOEClass = newClass("ConnectionDescriptorDTO", ConnectionDescriptorDTO.class, false); //$NON-NLS-1$
		contributorDTOEClass = newClass("ContributorDTO", ContributorDTO.class, false); //$NON-NLS-1$
		pathDTOEClass = newClass("PathDTO", PathDTO.class, false); //$NON-NLS-1$
		sandboxDTOEClass = newClass("SandboxDTO", SandboxDTO.class, false); //$NON-NLS-1$
		shareDTOEClass = newClass("ShareDTO", ShareDTO.class, false); //$NON-NLS-1$
		shareableDTOEClass = newClass("ShareableDTO", ShareableDTO.class, false); //$NON-NLS-1$
		subComponentInfoDTOEClass = newClass("SubComponentInfoDTO", SubComponentInfoDTO.class, false); //$NON-NLS-1$
		teamRepositoriesDTOEClass = newClass("TeamRepositoriesDTO", TeamRepositoriesDTO.class, false); //$NON-NLS-1$
		teamRepositoryDTOEClass = newClass("TeamRepositoryDTO", TeamRepositoryDTO.class, false); //$NON-NLS-1$
		workspaceFlowEntryDTOEClass = newClass("WorkspaceFlowEntryDTO", WorkspaceFlowEntryDTO.class, false); //$NON-NLS-1$
		// Each feature name here has to equal the string the matching getter below passes to
		// getEStructuralFeature, otherwise that getter returns null for it.
		newAttribute(baselineDTOEClass, "comment", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "creationDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "creatorContributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "creatorContributorName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "id", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "itemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "modifiedDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "modifierContributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "modifierContributorName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// baselineItemIds is added with true as last argument and BaselineSetDTOImpl reads it as a
		// List<String>; the same flag appears on segments and scopedComponentItemIds and, among
		// references, on allShares and repositories.
		newAttribute(baselineSetDTOEClass, "baselineItemIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "comment", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// ELONG dates match the long getters and setters in BaselineSetDTOImpl, which box to and
		// unbox from Long.
		newAttribute(baselineSetDTOEClass, "creationDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "creatorContributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "itemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "modifiedDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "modifierContributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "ownerWorkspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(baselineSetDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetDTOEClass, "itemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(configurationDescriptorDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// connection is a reference rather than an attribute: its type is the
		// ConnectionDescriptorDTO EClass, so ConfigurationDescriptorDTOImpl stores a descriptor
		// object there.
		newReference(configurationDescriptorDTOEClass, "connection", connectionDescriptorDTOEClass, false); //$NON-NLS-1$
		newAttribute(connectionDescriptorDTOEClass, "contextItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// EBOOLEAN here is why ConnectionDescriptorDTOImpl.setIsWorkspaceContext boxes its
		// argument to Boolean.
		newAttribute(connectionDescriptorDTOEClass, "isWorkspaceContext", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(connectionDescriptorDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorDTOEClass, "contributorItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorDTOEClass, "emailAddress", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorDTOEClass, "fullName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(contributorDTOEClass, "userId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// PathDTO keeps its segments as a list of strings; ShareDTO points to one PathDTO through
		// its path reference further down.
		newAttribute(pathDTOEClass, "segments", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		// allShares links a sandbox to ShareDTO objects and is added with the list flag set to
		// true.
		newReference(sandboxDTOEClass, "allShares", shareDTOEClass, true); //$NON-NLS-1$
		newAttribute(sandboxDTOEClass, "caseSensitive", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(sandboxDTOEClass, "corrupted", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(sandboxDTOEClass, "sandboxPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "componentName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "contextItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "contextName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// ShareDTO repeats contextItemId, isWorkspaceContext and repositoryURL under the same
		// names as ConnectionDescriptorDTO; they are separate features of separate EClasses, each
		// reached only through its own class's getter.
		newAttribute(shareDTOEClass, "isWorkspaceContext", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(shareDTOEClass, "path", pathDTOEClass, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "repositoryId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "rootVersionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "rootVersionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareDTOEClass, "sandboxPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// sandboxPath is the only feature ShareableDTO gets.
		newAttribute(shareableDTOEClass, "sandboxPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// repositories holds TeamRepositoryDTO objects, which is why teamRepositoryDTOEClass has
		// to exist before this call.
		newReference(teamRepositoriesDTOEClass, "repositories", teamRepositoryDTOEClass, true); //$NON-NLS-1$
		// connectionTimeout is the only EINT attribute of TeamRepositoryDTO; each error state and
		// login state is its own boolean attribute rather than one enumerated value.
		newAttribute(teamRepositoryDTOEClass, "connectionTimeout", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "contributorItemIdLoggedInContributor", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "errorStateAuth", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "errorStateIO", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "errorStateNone", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "lastError", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// The name repositoryItemIdId has to stay exactly as written, since
		// getTeamRepositoryDTO_RepositoryItemIdId searches for that string.
		newAttribute(teamRepositoryDTOEClass, "repositoryItemIdId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "repositoryURI", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "stateLoggedIn", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "stateLoggedOut", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "stateLoggingIn", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "stateLoggingOut", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(teamRepositoryDTOEClass, "userId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "currentFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "currentIncomingFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "currentOutgoingFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "defaultFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "defaultIncomingFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "defaultOutgoingFlow", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// scopedComponentItemIds is the one list-valued attribute of WorkspaceFlowEntryDTO.
		newAttribute(workspaceFlowEntryDTOEClass, "scopedComponentItemIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(workspaceFlowEntryDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	/**
	 * Returns the field set in createPackageContents; before that runs the result is null, and the
	 * factory's create compares against these results by identity.
	 */
	public EClass getBaselineDTO() {
		return baselineDTOEClass;
	}

	/**
	 * Looks the feature up by name on each call; getEStructuralFeature returns null for a name
	 * that matches no feature, and the cast lets null through, so a mismatch shows up only when a
	 * DTO passes the result to eGet or eSet.
	 */
	public EAttribute getBaselineDTO_Comment() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("comment"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_ComponentItemId() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_CreationDate() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_CreatorContributorItemId() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("creatorContributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_CreatorContributorName() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("creatorContributorName"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_Id() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("id"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_ItemId() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("itemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_ModifiedDate() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("modifiedDate"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_ModifierContributorItemId() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("modifierContributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_ModifierContributorName() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("modifierContributorName"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_Name() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	public EAttribute getBaselineDTO_RepositoryURL() {
		return (EAttribute) baselineDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EClass getBaselineSetDTO() {
		return baselineSetDTOEClass;
	}

	/**
	 * This is the feature BaselineSetDTOImpl.getBaselineItemIds passes to eGet, which is why that
	 * getter receives a list.
	 */
	public EAttribute getBaselineSetDTO_BaselineItemIds() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("baselineItemIds"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_Comment() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("comment"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_CreationDate() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_CreatorContributorItemId() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("creatorContributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_ItemId() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("itemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_ModifiedDate() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("modifiedDate"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_ModifierContributorItemId() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("modifierContributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_Name() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_OwnerWorkspaceItemId() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("ownerWorkspaceItemId"); //$NON-NLS-1$
	}

	public EAttribute getBaselineSetDTO_RepositoryURL() {
		return (EAttribute) baselineSetDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EClass getChangeSetDTO() {
		return changeSetDTOEClass;
	}

	public EAttribute getChangeSetDTO_ItemId() {
		return (EAttribute) changeSetDTOEClass.getEStructuralFeature("itemId"); //$NON-NLS-1$
	}

	/**
	 * No feature getters follow, because createPackageContents adds nothing to this class.
	 */
	public EClass getComponentHierarchyDTO() {
		return componentHierarchyDTOEClass;
	}

	public EClass getConfigurationDescriptorDTO() {
		return configurationDescriptorDTOEClass;
	}

	public EAttribute getConfigurationDescriptorDTO_ComponentItemId() {
		return (EAttribute) configurationDescriptorDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	/**
	 * Cast to EReference because connection is created with newReference; a cast to EAttribute
	 * would throw ClassCastException.
	 */
	public EReference getConfigurationDescriptorDTO_Connection() {
		return (EReference) configurationDescriptorDTOEClass.getEStructuralFeature("connection"); //$NON-NLS-1$
	}

	public EClass getConnectionDescriptorDTO() {
		return connectionDescriptorDTOEClass;
	}

	public EAttribute getConnectionDescriptorDTO_ContextItemId() {
		return (EAttribute) connectionDescriptorDTOEClass.getEStructuralFeature("contextItemId"); //$NON-NLS-1$
	}

	/**
	 * Used by ConnectionDescriptorDTOImpl.setIsWorkspaceContext; that class has no getter for the
	 * flag, so reading it back goes through eGet with this feature.
	 */
	public EAttribute getConnectionDescriptorDTO_IsWorkspaceContext() {
		return (EAttribute) connectionDescriptorDTOEClass.getEStructuralFeature("isWorkspaceContext"); //$NON-NLS-1$
	}

	public EAttribute getConnectionDescriptorDTO_RepositoryURL() {
		return (EAttribute) connectionDescriptorDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EClass getContributorDTO() {
		return contributorDTOEClass;
	}

	public EAttribute getContributorDTO_ContributorItemId() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeature("contributorItemId"); //$NON-NLS-1$
	}

	public EAttribute getContributorDTO_EmailAddress() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeature("emailAddress"); //$NON-NLS-1$
	}

	public EAttribute getContributorDTO_FullName() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeature("fullName"); //$NON-NLS-1$
	}

	public EAttribute getContributorDTO_UserId() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeature("userId"); //$NON-NLS-1$
	}

	public EClass getPathDTO() {
		return pathDTOEClass;
	}

	public EAttribute getPathDTO_Segments() {
		return (EAttribute) pathDTOEClass.getEStructuralFeature("segments"); //$NON-NLS-1$
	}

	public EClass getSandboxDTO() {
		return sandboxDTOEClass;
	}

	/**
	 * allShares is a reference, so the lookup is cast to EReference like connection, path and
	 * repositories.
	 */
	public EReference getSandboxDTO_AllShares() {
		return (EReference) sandboxDTOEClass.getEStructuralFeature("allShares"); //$NON-NLS-1$
	}

	public EAttribute getSandboxDTO_CaseSensitive() {
		return (EAttribute) sandboxDTOEClass.getEStructuralFeature("caseSensitive"); //$NON-NLS-1$
	}

	public EAttribute getSandboxDTO_Corrupted() {
		return (EAttribute) sandboxDTOEClass.getEStructuralFeature("corrupted"); //$NON-NLS-1$
	}

	public EAttribute getSandboxDTO_SandboxPath() {
		return (EAttribute) sandboxDTOEClass.getEStructuralFeature("sandboxPath"); //$NON-NLS-1$
	}

	public EClass getShareDTO() {
		return shareDTOEClass;
	}

	public EAttribute getShareDTO_ComponentItemId() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_ComponentName() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("componentName"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_ContextItemId() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("contextItemId"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_ContextName() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("contextName"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_IsWorkspaceContext() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("isWorkspaceContext"); //$NON-NLS-1$
	}

	/**
	 * The path reference's value is a PathDTO object, not a string.
	 */
	public EReference getShareDTO_Path() {
		return (EReference) shareDTOEClass.getEStructuralFeature("path"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_RepositoryId() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("repositoryId"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_RepositoryURL() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_RootVersionableItemId() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("rootVersionableItemId"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_RootVersionableItemType() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("rootVersionableItemType"); //$NON-NLS-1$
	}

	public EAttribute getShareDTO_SandboxPath() {
		return (EAttribute) shareDTOEClass.getEStructuralFeature("sandboxPath"); //$NON-NLS-1$
	}

	public EClass getShareableDTO() {
		return shareableDTOEClass;
	}

	public EAttribute getShareableDTO_SandboxPath() {
		return (EAttribute) shareableDTOEClass.getEStructuralFeature("sandboxPath"); //$NON-NLS-1$
	}

	/**
	 * SubComponentInfoDTO has no features, so only its EClass is exposed.
	 */
	public EClass getSubComponentInfoDTO() {
		return subComponentInfoDTOEClass;
	}

	public EClass getTeamRepositoriesDTO() {
		return teamRepositoriesDTOEClass;
	}

	/**
	 * repositories is a reference to TeamRepositoryDTO objects, so the result is cast to
	 * EReference.
	 */
	public EReference getTeamRepositoriesDTO_Repositories() {
		return (EReference) teamRepositoriesDTOEClass.getEStructuralFeature("repositories"); //$NON-NLS-1$
	}

	public EClass getTeamRepositoryDTO() {
		return teamRepositoryDTOEClass;
	}

	public EAttribute getTeamRepositoryDTO_ConnectionTimeout() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("connectionTimeout"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_ContributorItemIdLoggedInContributor() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("contributorItemIdLoggedInContributor"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_ErrorStateAuth() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("errorStateAuth"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_ErrorStateIO() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("errorStateIO"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_ErrorStateNone() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("errorStateNone"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_LastError() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("lastError"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_Name() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	/**
	 * Searches for the name exactly as it was passed to newAttribute; renaming one side without
	 * the other makes this return null.
	 */
	public EAttribute getTeamRepositoryDTO_RepositoryItemIdId() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("repositoryItemIdId"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_RepositoryURI() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("repositoryURI"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_StateLoggedIn() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("stateLoggedIn"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_StateLoggedOut() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("stateLoggedOut"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_StateLoggingIn() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("stateLoggingIn"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_StateLoggingOut() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("stateLoggingOut"); //$NON-NLS-1$
	}

	public EAttribute getTeamRepositoryDTO_UserId() {
		return (EAttribute) teamRepositoryDTOEClass.getEStructuralFeature("userId"); //$NON-NLS-1$
	}

	public EClass getWorkspaceFlowEntryDTO() {
		return workspaceFlowEntryDTOEClass;
	}

	public EAttribute getWorkspaceFlowEntryDTO_CurrentFlow() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("currentFlow"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceFlowEntryDTO_CurrentIncomingFlow() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("currentIncomingFlow"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceFlowEntryDTO_CurrentOutgoingFlow() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("currentOutgoingFlow"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceFlowEntryDTO_DefaultFlow() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("defaultFlow"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceFlowEntryDTO_DefaultIncomingFlow() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("defaultIncomingFlow"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceFlowEntryDTO_DefaultOutgoingFlow() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("defaultOutgoingFlow"); //$NON-NLS-1$
	}

	public EAttribute getWorkspaceFlowEntryDTO_RepositoryURL() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	/**
	 * Returns the list-valued attribute; passing it to eGet yields the list stored in the DTO
	 * rather than a single string.
	 */
	public EAttribute getWorkspaceFlowEntryDTO_ScopedComponentItemIds() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("scopedComponentItemIds"); //$NON-NLS-1$
	}

	/**
	 * Like every feature getter here, this calls a method on the EClass field, so on a package
	 * whose createPackageContents has not run it throws NullPointerException instead of returning
	 * null.
	 */
	public EAttribute getWorkspaceFlowEntryDTO_WorkspaceItemId() {
		return (EAttribute) workspaceFlowEntryDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}
}
