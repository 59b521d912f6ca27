/*
 * Declares the Ecore metadata of the resource DTOs: for each DTO an EClass getter, followed by one
 * getter per feature, an EAttribute for a plain value such as a string, boolean or int, and an
 * EReference for another DTO or a list of them. DTO implementations read and write their values by
 * passing these feature objects to eGet and eSet, so each DTO accessor depends on its matching
 * feature getter here, and renaming or removing one breaks the accessor that uses it.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.resource.impl.FilesystemRestClientDTOresourcePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the resource DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOresourcePackage extends EPackage {

	/**
	 * eNAME and eNS_PREFIX name the package; eNS_URI identifies it to EMF, which keys its package
	 * registry and serialized data on it, so changing the URI stops existing data from resolving
	 * to this package.
	 */
	public static final String eNAME = "resource"; //$NON-NLS-1$

	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.resource.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOresource"; //$NON-NLS-1$

	/**
	 * Reading eINSTANCE runs the implementation's init(), so the EClasses and features are ready
	 * before any DTO uses them.
	 */
	public static final FilesystemRestClientDTOresourcePackage eINSTANCE = FilesystemRestClientDTOresourcePackageImpl.init();

	public EClass getChangeSummaryDTO();

	/**
	 * Feature getters follow the pattern getX_Y for feature Y of the EClass returned by getX;
	 * implementations pass them to eGet and eSet.
	 */
	public EAttribute getChangeSummaryDTO_AfterStateId();

	public EAttribute getChangeSummaryDTO_BeforeStateId();

	public EAttribute getChangeSummaryDTO_LastMergeState();

	public EClass getCheckinPolicyDTO();

	public EAttribute getCheckinPolicyDTO_AutoCheckin();

	public EAttribute getCheckinPolicyDTO_AutoCheckinDefault();

	public EClass getContentTransferDTO();

	public EAttribute getContentTransferDTO_MaxThreads();

	public EAttribute getContentTransferDTO_MaxThreadsDefault();

	public EAttribute getContentTransferDTO_MaxThreadsLimit();

	public EClass getCustomAttributesDTO();

	public EClass getEclipseWorkspacePathsResultDTO();

	public EClass getEncodingErrorDTO();

	public EAttribute getEncodingErrorDTO_AtomicCommit();

	public EAttribute getEncodingErrorDTO_DirectionProvided();

	public EAttribute getEncodingErrorDTO_Encoding();

	public EAttribute getEncodingErrorDTO_MalformedContent();

	public EAttribute getEncodingErrorDTO_PredecessorEncoding();

	/**
	 * Shareable is an EReference because its value is a ShareableDTO object rather than a plain
	 * value.
	 */
	public EReference getEncodingErrorDTO_Shareable();

	public EAttribute getEncodingErrorDTO_UnknownEncoding();

	public EClass getFileLinkTypeDTO();

	public EClass getFilePropertiesDTO();

	public EAttribute getFilePropertiesDTO_Executable();

	public EClass getFindShareableDTO();

	/**
	 * A many-valued reference; FindShareableDTO.getShareables exposes it as a List.
	 */
	public EReference getFindShareableDTO_Shareables();

	public EClass getFindShareablesDTO();

	public EReference getFindShareablesDTO_Results();

	public EClass getIgnoreReasonDTO();

	public EReference getIgnoreReasonDTO_InheritsFrom();

	public EReference getIgnoreReasonDTO_Rules();

	public EClass getLineDelimiterErrorDTO();

	public EAttribute getLineDelimiterErrorDTO_LineDelimiter();

	public EReference getLineDelimiterErrorDTO_Share();

	public EClass getMagicDTO();

	public EClass getOSPathsResultDTO();

	public EClass getRelatedArtifactsDTO();

	public EClass getResourcePropertiesDTO();

	public EAttribute getResourcePropertiesDTO_Dirty();

	public EReference getResourcePropertiesDTO_FileProperties();

	public EAttribute getResourcePropertiesDTO_FullPath();

	public EReference getResourcePropertiesDTO_IgnoreReason();

	public EAttribute getResourcePropertiesDTO_Ignored();

	public EAttribute getResourcePropertiesDTO_ItemId();

	public EAttribute getResourcePropertiesDTO_Local();

	public EReference getResourcePropertiesDTO_Path();

	public EAttribute getResourcePropertiesDTO_Remote();

	public EReference getResourcePropertiesDTO_RemotePath();

	public EReference getResourcePropertiesDTO_Share();

	public EAttribute getResourcePropertiesDTO_Shared();

	public EAttribute getResourcePropertiesDTO_StateId();

	public EAttribute getResourcePropertiesDTO_VersionableItemType();

	public EClass getResourcePropertyChangeResultDTO();

	public EReference getResourcePropertyChangeResultDTO_BackedUpToShed();

	public EAttribute getResourcePropertyChangeResultDTO_Cancelled();

	public EReference getResourcePropertyChangeResultDTO_LineDelimiterFailures();

	public EReference getResourcePropertyChangeResultDTO_OutOfSyncShares();

	public EClass getResourcesDTO();

	public EReference getResourcesDTO_ResourceProperties();

	public EClass getSandboxPathsResultDTO();

	/**
	 * Paths is an EReference, so its values are EMF objects, not strings.
	 */
	public EReference getSandboxPathsResultDTO_Paths();
}
