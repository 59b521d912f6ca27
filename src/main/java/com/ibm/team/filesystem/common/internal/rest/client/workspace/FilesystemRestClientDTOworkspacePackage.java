/*
 * Declares the EMF model of the workspace DTOs: one EClass getter per DTO and one getter per
 * feature. Each feature getter returns an EAttribute for a plain value or an EReference for a
 * linked DTO or list. These feature objects are what eGet and eSet take, so the names and types
 * here fix what each DTO can store. The name, namespace URI and prefix constants identify the
 * package to EMF.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.impl.FilesystemRestClientDTOworkspacePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the workspace DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOworkspacePackage extends EPackage {

	public static final String eNAME = "workspace"; //$NON-NLS-1$

	/**
	 * EMF's package registry is keyed by namespace URI, so this string must stay unique among
	 * registered packages.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.workspace.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOworkspace"; //$NON-NLS-1$

	/**
	 * Set from the implementation's init() when the interface is first initialized; the getters
	 * below are called on this shared instance.
	 */
	public static final FilesystemRestClientDTOworkspacePackage eINSTANCE = FilesystemRestClientDTOworkspacePackageImpl.init();

	public EClass getBaselineCustomAttributesDTO();

	public EClass getChangeSetCustomAttributesDTO();

	public EClass getComponentCustomAttributesDTO();

	public EClass getCreateBaselineResultDTO();

	/**
	 * In a getter with an underscore, the part before it names the class and the part after names
	 * one of its features. For example, getCreateBaselineResultDTO_Cancelled is the cancelled
	 * attribute of the create baseline result class.
	 */
	public EReference getCreateBaselineResultDTO_BackedUpToShed();

	public EReference getCreateBaselineResultDTO_Baselines();

	/**
	 * Cancelled is an EAttribute holding a plain value, unlike the surrounding EReferences, which
	 * point to other DTOs.
	 */
	public EAttribute getCreateBaselineResultDTO_Cancelled();

	public EReference getCreateBaselineResultDTO_ConfigurationsWithConflicts();

	public EReference getCreateBaselineResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getCreateBaselineResultDTO_EncodingFailures();

	public EReference getCreateBaselineResultDTO_LineDelimiterFailures();

	public EReference getCreateBaselineResultDTO_NonAtomicCheckInOffers();

	public EReference getCreateBaselineResultDTO_OutOfSyncShares();

	public EClass getCreateBaselineSetResultDTO();

	public EReference getCreateBaselineSetResultDTO_BaselineSet();

	public EClass getDeleteFoldersInWorkspaceResultDTO();

	public EReference getDeleteFoldersInWorkspaceResultDTO_BackedUpToShed();

	public EAttribute getDeleteFoldersInWorkspaceResultDTO_Cancelled();

	public EReference getDeleteFoldersInWorkspaceResultDTO_OutOfSyncShares();

	public EClass getGetWorkspaceDetailsErrorDTO();

	public EAttribute getGetWorkspaceDetailsErrorDTO_Message();

	public EClass getMoveFoldersInWorkspaceResultDTO();

	public EReference getMoveFoldersInWorkspaceResultDTO_BackedUpToShed();

	public EAttribute getMoveFoldersInWorkspaceResultDTO_Cancelled();

	public EReference getMoveFoldersInWorkspaceResultDTO_ConfigurationsWithUnCheckedInChanges();

	public EReference getMoveFoldersInWorkspaceResultDTO_EncodingFailures();

	public EReference getMoveFoldersInWorkspaceResultDTO_LineDelimiterFailures();

	public EReference getMoveFoldersInWorkspaceResultDTO_NonAtomicCheckInOffers();

	public EReference getMoveFoldersInWorkspaceResultDTO_OutOfSyncShares();

	public EClass getWorkspaceCustomAttributesDTO();
}
