/*
 * Defines at runtime the EMF model for the three share DTOs. A ShareResultDTO holds lists of
 * MultipleSandboxShareDTO and ShareOverlapDTO, plus string, boolean and cross-package features.
 * init() returns one package object: it takes it from a static cache, then from the global
 * EPackage registry, and only otherwise constructs and builds one. The two overridden hooks supply
 * the in-package classes and features, and the features typed by core, changeset and resource DTO
 * classes. The getters look those features up again by name, and the share DTO impl classes hand
 * the result to eGet and eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.resource.impl.FilesystemRestClientDTOresourcePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOshareFactory;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOsharePackage;
import com.ibm.team.filesystem.common.internal.rest.client.share.MultipleSandboxShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the share DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOsharePackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOsharePackage {

	/**
	 * Assigned in createPackageContents and null before that, so every feature getter below
	 * depends on the package having been built.
	 */
	private EClass multipleSandboxShareDTOEClass;

	private EClass shareOverlapDTOEClass;

	private EClass shareResultDTOEClass;

	/**
	 * Private, so instances come only through init(). It hands the namespace URI and the share
	 * factory's eINSTANCE to DTOPackageSupport.
	 */
	private FilesystemRestClientDTOsharePackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOshareFactory.eINSTANCE);
	}

	/**
	 * Cache read and written only inside the static synchronized init(), so the class lock guards
	 * it.
	 */
	private static FilesystemRestClientDTOsharePackage instance;

	public static synchronized FilesystemRestClientDTOsharePackage init() {
		if (instance != null) {
			return instance;
		}
		// A package already registered under eNS_URI is adopted rather than building a second
		// copy, so every user of that URI sees the same EClass objects. An object of another type
		// under the URI is ignored, and a new package is built.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOsharePackage) {
			instance = (FilesystemRestClientDTOsharePackage) registered;
			return instance;
		}
		FilesystemRestClientDTOsharePackageImpl thePackage = new FilesystemRestClientDTOsharePackageImpl();
		// Cached before build(). If building reaches init() again on this thread, the reentrant
		// lock lets it through and it gets this same object back instead of constructing another
		// package.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// The classes are created before any feature because the two in-package references at the
		// end of this method take these EClass fields as their types.
		multipleSandboxShareDTOEClass = newClass("MultipleSandboxShareDTO", MultipleSandboxShareDTO.class, false); //$NON-NLS-1$
		shareOverlapDTOEClass = newClass("ShareOverlapDTO", ShareOverlapDTO.class, false); //$NON-NLS-1$
		shareResultDTOEClass = newClass("ShareResultDTO", ShareResultDTO.class, false); //$NON-NLS-1$
		// The final flag is set exactly for the features whose impl getters return a List
		// (sandboxes, changeSetsCommitted and the list references). It is unset for the
		// single-valued ones, such as cancelled and componentItemId, which have setters.
		newAttribute(multipleSandboxShareDTOEClass, "sandboxes", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(shareOverlapDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareOverlapDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareOverlapDTOEClass, "workspaceItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(shareResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(shareResultDTOEClass, "changeSetsCommitted", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newReference(shareResultDTOEClass, "multipleSandboxShares", multipleSandboxShareDTOEClass, true); //$NON-NLS-1$
		newReference(shareResultDTOEClass, "shareOverlaps", shareOverlapDTOEClass, true); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// Features typed by EClasses of the core, changeset and resource DTO packages, obtained
		// through those packages' init() methods. The same ShareableDTO class types roots,
		// overlappingRoots and root. Here only root and configuration are single-valued.
		newReference(multipleSandboxShareDTOEClass, "roots", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), true); //$NON-NLS-1$
		newReference(multipleSandboxShareDTOEClass, "configuration", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), false); //$NON-NLS-1$
		newReference(shareOverlapDTOEClass, "overlappingRoots", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), true); //$NON-NLS-1$
		newReference(shareOverlapDTOEClass, "overlappingShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(shareOverlapDTOEClass, "root", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), false); //$NON-NLS-1$
		newReference(shareResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(shareResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
	}

	public EClass getMultipleSandboxShareDTO() {
		return multipleSandboxShareDTOEClass;
	}

	public EReference getMultipleSandboxShareDTO_Roots() {
		// Looks the feature up by name on every call. The string must match the name given to
		// newAttribute or newReference exactly, because EClass.getEStructuralFeature returns null
		// for an unknown name and the cast passes that null straight on to the DTO impl.
		return (EReference) multipleSandboxShareDTOEClass.getEStructuralFeature("roots"); //$NON-NLS-1$
	}

	public EAttribute getMultipleSandboxShareDTO_Sandboxes() {
		return (EAttribute) multipleSandboxShareDTOEClass.getEStructuralFeature("sandboxes"); //$NON-NLS-1$
	}

	public EReference getMultipleSandboxShareDTO_Configuration() {
		// configuration is added by createReferencesToOtherPackages, so this lookup finds it only
		// after that hook has run.
		return (EReference) multipleSandboxShareDTOEClass.getEStructuralFeature("configuration"); //$NON-NLS-1$
	}

	public EClass getShareOverlapDTO() {
		return shareOverlapDTOEClass;
	}

	public EAttribute getShareOverlapDTO_ComponentItemId() {
		return (EAttribute) shareOverlapDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EReference getShareOverlapDTO_OverlappingRoots() {
		return (EReference) shareOverlapDTOEClass.getEStructuralFeature("overlappingRoots"); //$NON-NLS-1$
	}

	public EReference getShareOverlapDTO_OverlappingShares() {
		return (EReference) shareOverlapDTOEClass.getEStructuralFeature("overlappingShares"); //$NON-NLS-1$
	}

	public EAttribute getShareOverlapDTO_RepositoryURL() {
		return (EAttribute) shareOverlapDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EReference getShareOverlapDTO_Root() {
		return (EReference) shareOverlapDTOEClass.getEStructuralFeature("root"); //$NON-NLS-1$
	}

	public EAttribute getShareOverlapDTO_WorkspaceItemId() {
		return (EAttribute) shareOverlapDTOEClass.getEStructuralFeature("workspaceItemId"); //$NON-NLS-1$
	}

	public EClass getShareResultDTO() {
		return shareResultDTOEClass;
	}

	public EReference getShareResultDTO_BackedUpToShed() {
		return (EReference) shareResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getShareResultDTO_Cancelled() {
		// Backs ShareResultDTOImpl.isCancelled, which unboxes whatever eGet returns for this
		// EBOOLEAN attribute.
		return (EAttribute) shareResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EAttribute getShareResultDTO_ChangeSetsCommitted() {
		return (EAttribute) shareResultDTOEClass.getEStructuralFeature("changeSetsCommitted"); //$NON-NLS-1$
	}

	public EReference getShareResultDTO_EncodingFailures() {
		return (EReference) shareResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EReference getShareResultDTO_MultipleSandboxShares() {
		return (EReference) shareResultDTOEClass.getEStructuralFeature("multipleSandboxShares"); //$NON-NLS-1$
	}

	public EReference getShareResultDTO_ShareOverlaps() {
		return (EReference) shareResultDTOEClass.getEStructuralFeature("shareOverlaps"); //$NON-NLS-1$
	}
}
