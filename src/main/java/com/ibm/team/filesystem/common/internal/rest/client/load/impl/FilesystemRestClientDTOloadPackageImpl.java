/*
 * Describes the load DTO model in EMF terms: it creates one EClass per DTO and attaches attributes
 * and references by name. Its getters hand those EClass and feature objects to the DTO
 * implementations and the factory, which read and write every value through them. init() is the
 * way to obtain it: it caches the instance, reuses a package already registered under eNS_URI, or
 * otherwise constructs one and calls the inherited build(). Feature getters look features up by
 * string, so the names used in createPackageContents are the contract shared with every accessor.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.load.CollisionDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.InvalidLoadRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileOperationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.MultipleSandboxLoadDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.RemovedShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.SandboxLoadRulesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.ShareToLoadDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.UnLoadResultDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the load DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOloadPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOloadPackage {

	/**
	 * Each EClass field stays null until createPackageContents assigns it, so its getter returns
	 * null before then. Afterwards the field is the identity that the factory's create(EClass)
	 * compares against.
	 */
	private EClass collisionDTOEClass;

	private EClass invalidLoadRequestDTOEClass;

	private EClass loadFileOperationResultDTOEClass;

	private EClass loadFileResultDTOEClass;

	private EClass loadLocationDTOEClass;

	private EClass loadResultDTOEClass;

	private EClass multipleSandboxLoadDTOEClass;

	private EClass removedShareDTOEClass;

	private EClass sandboxLoadRulesResultDTOEClass;

	private EClass shareToLoadDTOEClass;

	private EClass unLoadResultDTOEClass;

	/**
	 * Private, so instances come only from init(). Passing
	 * FilesystemRestClientDTOloadFactory.eINSTANCE reads that static field, so the factory
	 * interface is initialized no later than the first package construction.
	 */
	private FilesystemRestClientDTOloadPackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOloadFactory.eINSTANCE);
	}

	/**
	 * Cached result of init(). It is only read and written inside the synchronized init(), so the
	 * class lock guards it.
	 */
	private static FilesystemRestClientDTOloadPackage instance;

	public static synchronized FilesystemRestClientDTOloadPackage init() {
		// Every call after the first returns here, whether the cached value came from the registry
		// or from construction below.
		if (instance != null) {
			return instance;
		}
		// A package registered earlier under the same URI is reused and cached without calling
		// build(), so its contents are whatever that registrant built.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOloadPackage) {
			instance = (FilesystemRestClientDTOloadPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOloadPackageImpl thePackage = new FilesystemRestClientDTOloadPackageImpl();
		// The instance is cached before build() runs. Because init() is synchronized and Java
		// locks are reentrant, a nested init() on the same thread during build() receives this
		// partly built package instead of constructing a second one. Other threads wait on the
		// lock until build() returns. If build() throws, instance still holds this package and
		// later calls return it.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		// The URI set here is the same eNS_URI that init() and the factory's init() look up in the
		// registry.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All eleven classes are created before any feature, because several features take another
		// class of this package as their type. For example, loadLocations on CollisionDTO needs
		// loadLocationDTOEClass, which is assigned here before it is used below.
		collisionDTOEClass = newClass("CollisionDTO", CollisionDTO.class, false); //$NON-NLS-1$
		invalidLoadRequestDTOEClass = newClass("InvalidLoadRequestDTO", InvalidLoadRequestDTO.class, false); //$NON-NLS-1$
		loadFileOperationResultDTOEClass = newClass("LoadFileOperationResultDTO", LoadFileOperationResultDTO.class, false); //$NON-NLS-1$
		loadFileResultDTOEClass = newClass("LoadFileResultDTO", LoadFileResultDTO.class, false); //$NON-NLS-1$
		loadLocationDTOEClass = newClass("LoadLocationDTO", LoadLocationDTO.class, false); //$NON-NLS-1$
		loadResultDTOEClass = newClass("LoadResultDTO", LoadResultDTO.class, false); //$NON-NLS-1$
		multipleSandboxLoadDTOEClass = newClass("MultipleSandboxLoadDTO", MultipleSandboxLoadDTO.class, false); //$NON-NLS-1$
		removedShareDTOEClass = newClass("RemovedShareDTO", RemovedShareDTO.class, false); //$NON-NLS-1$
		sandboxLoadRulesResultDTOEClass = newClass("SandboxLoadRulesResultDTO", SandboxLoadRulesResultDTO.class, false); //$NON-NLS-1$
		shareToLoadDTOEClass = newClass("ShareToLoadDTO", ShareToLoadDTO.class, false); //$NON-NLS-1$
		unLoadResultDTOEClass = newClass("UnLoadResultDTO", UnLoadResultDTO.class, false); //$NON-NLS-1$
		// The name strings below are the lookup keys of the feature getters further down, so a
		// renamed string needs the same change in its getter; otherwise getEStructuralFeature
		// returns null. The last argument is true only for the list-valued features loadLocations,
		// fileResults and sandboxes, matching the List getters in the impl classes.
		newAttribute(collisionDTOEClass, "collidedWithExistingContent", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(collisionDTOEClass, "collidedWithExistingShare", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(collisionDTOEClass, "detail", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(collisionDTOEClass, "loadLocations", loadLocationDTOEClass, true); //$NON-NLS-1$
		newReference(invalidLoadRequestDTOEClass, "loadLocation", loadLocationDTOEClass, false); //$NON-NLS-1$
		newAttribute(invalidLoadRequestDTOEClass, "reason", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(loadFileOperationResultDTOEClass, "fileResults", loadFileResultDTOEClass, true); //$NON-NLS-1$
		newAttribute(loadFileResultDTOEClass, "message", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(loadFileResultDTOEClass, "severity", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(loadLocationDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(loadLocationDTOEClass, "contextItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(loadLocationDTOEClass, "isWorkspaceContext", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(loadLocationDTOEClass, "repositoryURL", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(loadLocationDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(loadLocationDTOEClass, "versionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(multipleSandboxLoadDTOEClass, "loadLocations", loadLocationDTOEClass, true); //$NON-NLS-1$
		// sandboxes is a many-valued attribute of plain strings, not a reference, which is why
		// MultipleSandboxLoadDTOImpl exposes it as List<String>.
		newAttribute(multipleSandboxLoadDTOEClass, "sandboxes", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(removedShareDTOEClass, "uncommittedChangeCount", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newReference(shareToLoadDTOEClass, "loadLocation", loadLocationDTOEClass, false); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// These two references point at EClasses owned by the changeset and core packages, so
		// calling their init() builds or fetches those packages. This method also uses
		// loadResultDTOEClass and removedShareDTOEClass, so it only works once
		// createPackageContents has assigned them. backedUpToShed is list-valued and share is
		// single-valued.
		newReference(loadResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(removedShareDTOEClass, "share", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), false); //$NON-NLS-1$
	}

	public EClass getCollisionDTO() {
		return collisionDTOEClass;
	}

	public EAttribute getCollisionDTO_CollidedWithExistingContent() {
		// Every feature getter searches its EClass by name on each call, with no caching. The cast
		// to EAttribute or EReference matches how the feature was created above.
		return (EAttribute) collisionDTOEClass.getEStructuralFeature("collidedWithExistingContent"); //$NON-NLS-1$
	}

	public EAttribute getCollisionDTO_CollidedWithExistingShare() {
		return (EAttribute) collisionDTOEClass.getEStructuralFeature("collidedWithExistingShare"); //$NON-NLS-1$
	}

	public EAttribute getCollisionDTO_Detail() {
		return (EAttribute) collisionDTOEClass.getEStructuralFeature("detail"); //$NON-NLS-1$
	}

	public EReference getCollisionDTO_LoadLocations() {
		return (EReference) collisionDTOEClass.getEStructuralFeature("loadLocations"); //$NON-NLS-1$
	}

	public EClass getInvalidLoadRequestDTO() {
		return invalidLoadRequestDTOEClass;
	}

	public EReference getInvalidLoadRequestDTO_LoadLocation() {
		return (EReference) invalidLoadRequestDTOEClass.getEStructuralFeature("loadLocation"); //$NON-NLS-1$
	}

	public EAttribute getInvalidLoadRequestDTO_Reason() {
		return (EAttribute) invalidLoadRequestDTOEClass.getEStructuralFeature("reason"); //$NON-NLS-1$
	}

	public EClass getLoadFileOperationResultDTO() {
		return loadFileOperationResultDTOEClass;
	}

	public EReference getLoadFileOperationResultDTO_FileResults() {
		return (EReference) loadFileOperationResultDTOEClass.getEStructuralFeature("fileResults"); //$NON-NLS-1$
	}

	public EClass getLoadFileResultDTO() {
		return loadFileResultDTOEClass;
	}

	public EAttribute getLoadFileResultDTO_Message() {
		return (EAttribute) loadFileResultDTOEClass.getEStructuralFeature("message"); //$NON-NLS-1$
	}

	public EAttribute getLoadFileResultDTO_Severity() {
		return (EAttribute) loadFileResultDTOEClass.getEStructuralFeature("severity"); //$NON-NLS-1$
	}

	public EClass getLoadLocationDTO() {
		return loadLocationDTOEClass;
	}

	public EAttribute getLoadLocationDTO_ComponentItemId() {
		return (EAttribute) loadLocationDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getLoadLocationDTO_ContextItemId() {
		return (EAttribute) loadLocationDTOEClass.getEStructuralFeature("contextItemId"); //$NON-NLS-1$
	}

	public EAttribute getLoadLocationDTO_IsWorkspaceContext() {
		return (EAttribute) loadLocationDTOEClass.getEStructuralFeature("isWorkspaceContext"); //$NON-NLS-1$
	}

	public EAttribute getLoadLocationDTO_RepositoryURL() {
		return (EAttribute) loadLocationDTOEClass.getEStructuralFeature("repositoryURL"); //$NON-NLS-1$
	}

	public EAttribute getLoadLocationDTO_VersionableItemId() {
		return (EAttribute) loadLocationDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}

	public EAttribute getLoadLocationDTO_VersionableItemType() {
		return (EAttribute) loadLocationDTOEClass.getEStructuralFeature("versionableItemType"); //$NON-NLS-1$
	}

	public EClass getLoadResultDTO() {
		return loadResultDTOEClass;
	}

	/**
	 * This feature exists only after createReferencesToOtherPackages has run, unlike the features
	 * added in createPackageContents.
	 */
	public EReference getLoadResultDTO_BackedUpToShed() {
		return (EReference) loadResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EClass getMultipleSandboxLoadDTO() {
		return multipleSandboxLoadDTOEClass;
	}

	public EReference getMultipleSandboxLoadDTO_LoadLocations() {
		return (EReference) multipleSandboxLoadDTOEClass.getEStructuralFeature("loadLocations"); //$NON-NLS-1$
	}

	public EAttribute getMultipleSandboxLoadDTO_Sandboxes() {
		return (EAttribute) multipleSandboxLoadDTOEClass.getEStructuralFeature("sandboxes"); //$NON-NLS-1$
	}

	public EClass getRemovedShareDTO() {
		return removedShareDTOEClass;
	}

	public EReference getRemovedShareDTO_Share() {
		return (EReference) removedShareDTOEClass.getEStructuralFeature("share"); //$NON-NLS-1$
	}

	public EAttribute getRemovedShareDTO_UncommittedChangeCount() {
		return (EAttribute) removedShareDTOEClass.getEStructuralFeature("uncommittedChangeCount"); //$NON-NLS-1$
	}

	/**
	 * SandboxLoadRulesResultDTO and UnLoadResultDTO receive no features, so only their EClass
	 * getters exist.
	 */
	public EClass getSandboxLoadRulesResultDTO() {
		return sandboxLoadRulesResultDTOEClass;
	}

	public EClass getShareToLoadDTO() {
		return shareToLoadDTOEClass;
	}

	public EReference getShareToLoadDTO_LoadLocation() {
		return (EReference) shareToLoadDTOEClass.getEStructuralFeature("loadLocation"); //$NON-NLS-1$
	}

	public EClass getUnLoadResultDTO() {
		return unLoadResultDTOEClass;
	}
}
