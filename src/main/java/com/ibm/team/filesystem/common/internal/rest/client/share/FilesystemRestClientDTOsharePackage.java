/*
 * Declares the EMF model of the share DTOs. For each of the three EClasses, its getters return the
 * class together with its attributes and references, which the DTO implementations pass to eGet
 * and eSet. The constants identify the package, and eNS_URI is the key that the factory's init
 * uses to look for a registered factory.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share;

import com.ibm.team.filesystem.common.internal.rest.client.share.impl.FilesystemRestClientDTOsharePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the share DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOsharePackage extends EPackage {

	public static final String eNAME = "share"; //$NON-NLS-1$

	/**
	 * The factory's init looks up the registry by this string, so it must equal the URI the
	 * package is registered under for a registered factory to be found.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.share.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOshare"; //$NON-NLS-1$

	public static final FilesystemRestClientDTOsharePackage eINSTANCE = FilesystemRestClientDTOsharePackageImpl.init();

	public EClass getMultipleSandboxShareDTO();

	/**
	 * Roots is a reference while Sandboxes is an attribute, matching the ShareableDTO and String
	 * list types in MultipleSandboxShareDTO.
	 */
	public EReference getMultipleSandboxShareDTO_Roots();

	public EAttribute getMultipleSandboxShareDTO_Sandboxes();

	public EReference getMultipleSandboxShareDTO_Configuration();

	public EClass getShareOverlapDTO();

	public EAttribute getShareOverlapDTO_ComponentItemId();

	public EReference getShareOverlapDTO_OverlappingRoots();

	public EReference getShareOverlapDTO_OverlappingShares();

	public EAttribute getShareOverlapDTO_RepositoryURL();

	public EReference getShareOverlapDTO_Root();

	public EAttribute getShareOverlapDTO_WorkspaceItemId();

	public EClass getShareResultDTO();

	public EReference getShareResultDTO_BackedUpToShed();

	public EAttribute getShareResultDTO_Cancelled();

	public EAttribute getShareResultDTO_ChangeSetsCommitted();

	public EReference getShareResultDTO_EncodingFailures();

	public EReference getShareResultDTO_MultipleSandboxShares();

	public EReference getShareResultDTO_ShareOverlaps();
}
