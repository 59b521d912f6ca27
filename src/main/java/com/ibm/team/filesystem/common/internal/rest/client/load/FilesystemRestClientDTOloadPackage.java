/*
 * Declares the load model: for each load DTO there is an EClass getter, and for most there are
 * also getters for the attributes and references its accessors read and write. Callers reach these
 * through eINSTANCE, which FilesystemRestClientDTOloadPackageImpl.init() supplies when the
 * interface is initialised.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load;

import com.ibm.team.filesystem.common.internal.rest.client.load.impl.FilesystemRestClientDTOloadPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the load DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOloadPackage extends EPackage {

	/**
	 * eNAME, eNS_URI and eNS_PREFIX are compile-time constants, so code that uses them compiles
	 * them in, and reading them does not initialise the package.
	 */
	public static final String eNAME = "load"; //$NON-NLS-1$

	/**
	 * EMF's package registry is keyed by this URI, so it is the identity under which the load
	 * model is found.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.load.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOload"; //$NON-NLS-1$

	public static final FilesystemRestClientDTOloadPackage eINSTANCE = FilesystemRestClientDTOloadPackageImpl.init();

	public EClass getCollisionDTO();

	/**
	 * The CollisionDTO interface has only setters for its three attributes, so these feature
	 * objects are the way to read them back with eGet.
	 */
	public EAttribute getCollisionDTO_CollidedWithExistingContent();

	public EAttribute getCollisionDTO_CollidedWithExistingShare();

	public EAttribute getCollisionDTO_Detail();

	public EReference getCollisionDTO_LoadLocations();

	public EClass getInvalidLoadRequestDTO();

	public EReference getInvalidLoadRequestDTO_LoadLocation();

	public EAttribute getInvalidLoadRequestDTO_Reason();

	public EClass getLoadFileOperationResultDTO();

	public EReference getLoadFileOperationResultDTO_FileResults();

	public EClass getLoadFileResultDTO();

	public EAttribute getLoadFileResultDTO_Message();

	public EAttribute getLoadFileResultDTO_Severity();

	public EClass getLoadLocationDTO();

	public EAttribute getLoadLocationDTO_ComponentItemId();

	public EAttribute getLoadLocationDTO_ContextItemId();

	public EAttribute getLoadLocationDTO_IsWorkspaceContext();

	public EAttribute getLoadLocationDTO_RepositoryURL();

	public EAttribute getLoadLocationDTO_VersionableItemId();

	public EAttribute getLoadLocationDTO_VersionableItemType();

	public EClass getLoadResultDTO();

	public EReference getLoadResultDTO_BackedUpToShed();

	public EClass getMultipleSandboxLoadDTO();

	public EReference getMultipleSandboxLoadDTO_LoadLocations();

	public EAttribute getMultipleSandboxLoadDTO_Sandboxes();

	public EClass getRemovedShareDTO();

	public EReference getRemovedShareDTO_Share();

	public EAttribute getRemovedShareDTO_UncommittedChangeCount();

	/**
	 * SandboxLoadRulesResultDTO and UnLoadResultDTO expose only their EClass here, with no feature
	 * getters.
	 */
	public EClass getSandboxLoadRulesResultDTO();

	public EClass getShareToLoadDTO();

	public EReference getShareToLoadDTO_LoadLocation();

	public EClass getUnLoadResultDTO();
}
